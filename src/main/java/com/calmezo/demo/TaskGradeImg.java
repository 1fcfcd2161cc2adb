package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * The picture the Bmob cloud holds for each points grade (FinishedTask).
 */
public class TaskGradeImg extends BmobObject {
    private Integer grade;
    private String gradeUrl;

    public String getGradeUrl() {
        return gradeUrl;
    }
}
