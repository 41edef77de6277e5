/*
 * Holds one post as the activities and PostListAdapter see it. Because it is Serializable, it can
 * travel under the "post" Intent extra to CommentActivity and PostActivity and come back as their
 * result. Those screens change the content, comment count and commented flag on the copy they
 * return.
 */
package com.weltaren.spootr2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Post implements Serializable {
    private int nId;
    private int nUserId;
    private int nCircleId;
    private String strContent;
    private String strCircleName;
    private Date postTime;
    private int nLikeCount;
    private int nCommentCount;
    /**
     * The user's own like type, 1-based against likeArray. PostListAdapter turns button i+1 red
     * when this equals i+1, so 0 highlights none.
     */
    private int nLikeType;
    private boolean isCommented;
    /**
     * True for the user's own posts; PostListAdapter then offers Edit and Delete instead of Report
     * and Not show.
     */
    private boolean isWrite;
    private String strImageName;
    /**
     * Per-type like counts; PostListAdapter reads the first six entries, with index i holding like
     * type i+1.
     */
    private ArrayList<Integer> likeArray;

    public Post(int _id, int _userId, int _circleId, String _content, String _circleName, Date _postTime, int _likeCount,
                int _commentCount, int _likeType, boolean _isCommented, boolean _isWrite, String _imageName, ArrayList<Integer> _likeArray) {
        this.nId = _id;
        this.nUserId = _userId;
        this.nCircleId = _circleId;
        this.strContent = _content;
        this.strCircleName = _circleName;
        this.postTime = _postTime;
        this.nLikeCount = _likeCount;
        this.nCommentCount = _commentCount;
        this.nLikeType = _likeType;
        this.isCommented = _isCommented;
        this.isWrite = _isWrite;
        this.strImageName = _imageName;
        this.likeArray = _likeArray;
    }

    public int getnId() {
        return nId;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String _content) {
        this.strContent = _content;
    }

    public String getStrCircleName() {
        return strCircleName;
    }

    public Date getPostTime() {
        return postTime;
    }

    public int getnLikeCount() {
        return nLikeCount;
    }

    public void setnLikeCount(int _likeCount) {
        this.nLikeCount = _likeCount;
    }

    public int getnCommentCount() {
        return nCommentCount;
    }

    public void setnCommentCount(int _commentCount) {
        this.nCommentCount = _commentCount;
    }

    public int getnLikeType() {
        return nLikeType;
    }

    public void setnLikeType(int _likeType) {
        this.nLikeType = _likeType;
    }

    public boolean isCommented() {
        return isCommented;
    }

    public void setIsCommented(boolean _isCommented) {
        this.isCommented = _isCommented;
    }

    public boolean isWrite() {
        return isWrite;
    }

    public ArrayList<Integer> getLikeArray() {
        return likeArray;
    }
}
