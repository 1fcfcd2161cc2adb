/*
 * Holds one training session: an int ID, the subject name and the time spent, kept as text, each
 * read and written through its getter and setter.
 */
package com.calmezo.demo;

//  一次考试训练：科目和用时
public class AboutTrain {
    private int trainID;
    private String trainClass;
    private String trainTime;

    public int getTrainID() {
        return trainID;
    }

    public void setTrainID(int trainID) {
        this.trainID = trainID;
    }

    public String getTrainClass() {
        return trainClass;
    }

    public void setTrainClass(String trainClass) {
        this.trainClass = trainClass;
    }

    public String getTrainTime() {
        return trainTime;
    }

    public void setTrainTime(String trainTime) {
        this.trainTime = trainTime;
    }
}
