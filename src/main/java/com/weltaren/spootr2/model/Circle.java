/*
 * Holds one circle shown in the menus and popups, or a section header row, along with the user
 * count and joined state that the lists display and update.
 */
package com.weltaren.spootr2.model;

public class Circle {
    private int nId;
    private String strName;
    private int nUserCount;
    private boolean isHeader;
    private boolean isJoined;
    private boolean isTrending;

    /**
     * Header rows carry only a label, so their id and user count stay 0 and their flags stay
     * false.
     */
    public Circle(String _name, boolean _isHeader) {
        this.strName = _name;
        this.isHeader = _isHeader;
    }

    public Circle(int _id, String _name, int _userCount, boolean _isJoined, boolean _isTrending) {
        this.nId = _id;
        this.strName = _name;
        this.nUserCount = _userCount;
        this.isJoined = _isJoined;
        this.isTrending = _isTrending;
    }

    public int getnId() {
        return nId;
    }

    public String getStrName() {
        return strName;
    }

    public int getnUserCount() {
        return nUserCount;
    }

    public void setnUserCount(int _userCount) {
        this.nUserCount = _userCount;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public void setIsJoined(boolean _isJoined) {
        this.isJoined = _isJoined;
    }

    public boolean isTrending() {
        return isTrending;
    }
}
