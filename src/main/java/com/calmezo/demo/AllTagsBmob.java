package com.calmezo.demo;

import java.util.List;

import cn.bmob.v3.BmobObject;

/**
 * A user's note tags on the Bmob cloud (AllTags, SearchTags).
 */
public class AllTagsBmob extends BmobObject {
    private String userID;
    private List<String> allTags;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public List<String> getAllTags() {
        return allTags;
    }

    public void setAllTags(List<String> allTags) {
        this.allTags = allTags;
    }
}
