/*
 * Holds one exam record as a Bmob cloud object, with getters and setters for every field except
 * userID, which can only be set. examID and examPoint are Integer objects, so an unset value is
 * null, and unboxing it into an int would throw.
 */
package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * An exam score backed up to the Bmob cloud (UpLoadClass) and restored from it (DownLoadClass).
 */
public class ExamBmob extends BmobObject {
    private String userID;
    private Integer examID;
    private String examClass;
    private String examTime;
    private String examDate;
    private Integer examPoint;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Integer getExamID() {
        return examID;
    }

    public void setExamID(Integer examID) {
        this.examID = examID;
    }

    public String getExamClass() {
        return examClass;
    }

    public void setExamClass(String examClass) {
        this.examClass = examClass;
    }

    public String getExamTime() {
        return examTime;
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public Integer getExamPoint() {
        return examPoint;
    }

    public void setExamPoint(Integer examPoint) {
        this.examPoint = examPoint;
    }
}
