/*
 * Data class that the Bmob SDK saves and reads as one cloud row, each field becoming a column of
 * the same name. It only carries values. userID, otherTaskID and completed have setters but no
 * getters, so they can be written through this class but not read back through it.
 */
package com.calmezo.demo;

import java.util.List;

import cn.bmob.v3.BmobObject;

/**
 * A task chain of one user on the Bmob cloud: the stages with their start and end times, and how many are done.
 */
public class TasksBmob extends BmobObject {
    private String userID;
    private String taskName;
    /**
     * One string per stage. The start and end times are also kept as strings, not as dates.
     */
    private List<String> taskDetail;
    private List<String> startTime;
    private List<String> endTime;
    private Integer taskShare;
    /**
     * Boxed Integer fields stay null until they are set, unlike int, so a row can leave a count
     * unset.
     */
    private Integer taskAllNum;
    private Integer taskCompleteNum;
    private String otherTaskID;
    private Integer completed;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<String> getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(List<String> taskDetail) {
        this.taskDetail = taskDetail;
    }

    public List<String> getStartTime() {
        return startTime;
    }

    public void setStartTime(List<String> startTime) {
        this.startTime = startTime;
    }

    public List<String> getEndTime() {
        return endTime;
    }

    public void setEndTime(List<String> endTime) {
        this.endTime = endTime;
    }

    public Integer getTaskShare() {
        return taskShare;
    }

    public void setTaskShare(Integer taskShare) {
        this.taskShare = taskShare;
    }

    public Integer getTaskAllNum() {
        return taskAllNum;
    }

    public void setTaskAllNum(Integer taskAllNum) {
        this.taskAllNum = taskAllNum;
    }

    public Integer getTaskCompleteNum() {
        return taskCompleteNum;
    }

    public void setTaskCompleteNum(Integer taskCompleteNum) {
        this.taskCompleteNum = taskCompleteNum;
    }

    public void setOtherTaskID(String otherTaskID) {
        this.otherTaskID = otherTaskID;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }
}
