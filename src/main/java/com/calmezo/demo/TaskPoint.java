/*
 * Holds one ranking entry as a Bmob cloud object. Setters fill the user id, points, name and
 * motto, and RankingAdapter reads the getters for points, name and motto to draw each row.
 */
package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * A user's task points on the Bmob cloud (the ranking).
 */
public class TaskPoint extends BmobObject {
    private String userID;
    private Integer userPoint;
    private String userName;
    private String userBlood;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Integer getUserPoint() {
        return userPoint;
    }

    public void setUserPoint(Integer userPoint) {
        this.userPoint = userPoint;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserBlood() {
        return userBlood;
    }

    public void setUserBlood(String userBlood) {
        this.userBlood = userBlood;
    }
}
