package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * A comment on an article, on the Bmob cloud; GoodNoteUrl counts them by articleID and
 * StudyManComment lists and adds them.
 */
public class CommentBmob extends BmobObject {
    private Integer articleID;
    private String userID;
    private String userName;
    private String comment;
    private String commentTime;

    public void setArticleID(Integer articleID) {
        this.articleID = articleID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }
}
