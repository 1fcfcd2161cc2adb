/*
 * Carries one shared task chain: a name, an image, and three string lists for details, start times
 * and end times, all read through getters. The participant count is the only field this class lets
 * callers change.
 */
package com.calmezo.demo;

import java.util.List;

import cn.bmob.v3.BmobObject;

/**
 * A task chain shared on the Bmob cloud for others to join (OthersTasks, MyTaskDetail).
 */
public class TaskShared extends BmobObject {
    private String taskName;
    private List<String> taskDetail;
    private List<String> startTime;
    private List<String> endTime;
    private String taskImg;
    private Integer taskAllPeople;

    public String getTaskName() {
        return taskName;
    }

    public List<String> getTaskDetail() {
        return taskDetail;
    }

    public List<String> getStartTime() {
        return startTime;
    }

    public List<String> getEndTime() {
        return endTime;
    }

    public String getTaskImg() {
        return taskImg;
    }

    public Integer getTaskAllPeople() {
        return taskAllPeople;
    }

    public void setTaskAllPeople(Integer taskAllPeople) {
        this.taskAllPeople = taskAllPeople;
    }
}
