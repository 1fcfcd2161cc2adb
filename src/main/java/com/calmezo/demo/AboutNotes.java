package com.calmezo.demo;

//  一条错题笔记，由UseDatabase填入
public class AboutNotes {
    /**
     * Stays 0 until setNoteID runs, since an unset int field defaults to zero.
     */
    private int noteID;
    private String noteContent;
    private String noteTime;
    private String noteTag;         //  科目
    private String noteReason;
    private String userTags;        //  用户标签
    private String notePic;
    private String noteAnswerPic;
    private int noteRating;         //  星级
    private int noteUpdate;         //  是否已上传
    private int allNum;             //  同一筛选下的笔记总数

    /**
     * Fills one wrong-answer note through setters, one field at a time. userTags, noteAnswerPic
     * and allNum have setters but no getters in this class, so they can be written here but not
     * read back from it. The remaining fields can be both set and read.
     */
    public int getNoteID() {
        return noteID;
    }

    public void setNoteID(int noteID) {
        this.noteID = noteID;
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

    public void setUserTags(String userTags) {
        this.userTags = userTags;
    }

    public String getNotePic() {
        return notePic;
    }

    public void setNotePic(String notePic) {
        this.notePic = notePic;
    }

    public void setNoteAnswerPic(String noteAnswerPic) {
        this.noteAnswerPic = noteAnswerPic;
    }

    /**
     * Returns the star rating as an int, so any fraction was dropped before it was stored here.
     */
    public int getNoteRating() {
        return noteRating;
    }

    public void setNoteRating(int noteRating) {
        this.noteRating = noteRating;
    }

    /**
     * Returns the upload state as an int flag rather than a boolean.
     */
    public int getNoteUpdate() {
        return noteUpdate;
    }

    public void setNoteUpdate(int noteUpdate) {
        this.noteUpdate = noteUpdate;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }
}
