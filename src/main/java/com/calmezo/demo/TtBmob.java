/*
 * Read-only article record with getters but no setters. Its fields are only filled when the Bmob
 * SDK turns a fetched row into this object, each column going to the field of the same name. The
 * title is read through getArticleTiele.
 */
package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * An article on the Bmob cloud (the article tabs and HeadBanner).
 */
public class TtBmob extends BmobObject {
    private Integer articleID;
    private String articleTag;
    private String articleTitle;
    private String articleAuthor;
    private String articleSummary;
    private String articleDate;
    private String articleUrl;

    public Integer getArticleID() {
        return articleID;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public String getArticleTiele() {
        return articleTitle;
    }

    public String getArticleAuthor() {
        return articleAuthor;
    }

    public String getArticleSummary() {
        return articleSummary;
    }

    public String getArticleDate() {
        return articleDate;
    }

    public String getArticleUrl() {
        return articleUrl;
    }
}
