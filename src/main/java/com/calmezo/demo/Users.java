package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * A user's profile row on the Bmob cloud, found by userEmail (LogIn, HeadInfro; SettingUsers writes the name).
 */
public class Users extends BmobObject {
    private String userEmail;
    private String userName;
    private String headUrl;
    private String localUrl;
    private String userHeadName;

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getUserHeadName() {
        return userHeadName;
    }
}
