/*
 * Holds app-wide state in one lazily created instance: a single AsyncHttpClient that the
 * activities send their requests through, a notification count, and the user's own circle plus the
 * suggested and trending circles.
 */
package com.weltaren.spootr2.common;

import com.loopj.android.http.AsyncHttpClient;
import com.weltaren.spootr2.model.Circle;

import java.util.ArrayList;

public class SharedData {
    private static SharedData instance;

    public AsyncHttpClient httpClient = new AsyncHttpClient();
    public int notificationCount;

    private Circle myCircle;
    private ArrayList<Circle> suggestCircles = new ArrayList<Circle>();
    private ArrayList<Circle> trendingCircles = new ArrayList<Circle>();

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized SharedData getInstance() {
        if (instance == null) {
            instance = new SharedData();
        }
        return instance;
    }

    public Circle getMyCircle() {
        return myCircle;
    }

    public void setMyCircle(Circle _circle) {
        this.myCircle = _circle;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes the shared state.
     */
    public ArrayList<Circle> getSuggestCircles() {
        return suggestCircles;
    }

    public void setSuggestCircles(ArrayList<Circle> _circles) {
        this.suggestCircles = _circles;
    }

    public ArrayList<Circle> getTrendingCircles() {
        return trendingCircles;
    }

    public void setTrendingCircles(ArrayList<Circle> _circles) {
        this.trendingCircles = _circles;
    }
}
