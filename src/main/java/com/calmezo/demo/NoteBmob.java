/*
 * Plain data object for the Bmob cloud. Its private fields hold a note's text, time, tag, reason,
 * all-tags string, finish flag, owner id, and the names and URLs of its picture and answer
 * picture. The accessors let code set the fields before saving and read them after fetching. The
 * owner id and both URLs have only setters, while allTags and ifFinish have only getters, so
 * within this class those fields are only written or only read.
 */
package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * A note backed up to the Bmob cloud (UpLoadClass) and restored from it (DownLoadClass, DownloadNote).
 */
public class NoteBmob extends BmobObject {
    private String userID;
    private String noteContent;
    private String noteTime;
    private String notePicName;
    private String notePicUrl;
    private String noteAnswerPicName;
    private String noteAnswerPicUrl;
    private String noteTag;
    private String noteReason;
    private String allTags;
    /**
     * Integer rather than int, so an object whose field was never set holds null, and a caller
     * unboxing it must check for that first.
     */
    private Integer ifFinish;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getNoteTime() {
        return noteTime;
    }

    public void setNoteTime(String noteTime) {
        this.noteTime = noteTime;
    }

    public String getNotePicName() {
        return notePicName;
    }

    public void setNotePicName(String notePicName) {
        this.notePicName = notePicName;
    }

    public void setNotePicUrl(String notePicUrl) {
        this.notePicUrl = notePicUrl;
    }

    public String getNoteAnswerPicName() {
        return noteAnswerPicName;
    }

    public void setNoteAnswerPicName(String noteAnswerPicName) {
        this.noteAnswerPicName = noteAnswerPicName;
    }

    public void setNoteAnswerPicUrl(String noteAnswerPicUrl) {
        this.noteAnswerPicUrl = noteAnswerPicUrl;
    }

    public String getNoteTag() {
        return noteTag;
    }

    public void setNoteTag(String noteTag) {
        this.noteTag = noteTag;
    }

    public String getNoteReason() {
        return noteReason;
    }

    public void setNoteReason(String noteReason) {
        this.noteReason = noteReason;
    }

    public String getAllTags() {
        return allTags;
    }

    public Integer getIfFinish() {
        return ifFinish;
    }
}
