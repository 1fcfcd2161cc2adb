/*
 * Holds one chat message as a Bmob cloud object. Chat sets all four fields before saving and reads
 * the name, content and time back to fill list rows; userID has a setter but no getter.
 */
package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * A message of the chat room (Chat), on the Bmob cloud.
 */
public class ChatBmob extends BmobObject {
    private String userID;
    private String userName;
    private String chatContent;
    private String chatTime;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }
}
