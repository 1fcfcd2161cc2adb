/*
 * Record written when a user likes an article and read back by UserCollection, which needs only
 * the title, url, tag and articleID getters. userEmail and userID can only be written.
 */
package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * An article a user loved, on the Bmob cloud (GoodNoteUrl, GoodNoteDetail; listed by UserCollection).
 */
public class UsersLove extends BmobObject {
    private String userEmail;
    private String userID;
    private String userTitle;
    private String userUrl;
    private String userTag;
    /**
     * May be null on rows saved without it; UserCollection passes 0 in that case.
     */
    private Integer articleID;

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setArticleID(Integer articleID) {
        this.articleID = articleID;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getUserTag() {
        return userTag;
    }

    public Integer getArticleID() {
        return articleID;
    }
}
