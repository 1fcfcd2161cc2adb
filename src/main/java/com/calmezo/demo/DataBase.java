/*
 * Creates the local SQLite schema for notes, answers, review counts, subjects, exams, training
 * records, review alerts, countdowns and favourites. Tables without a generated id use matching
 * values instead of keys: answer and repeat rows point at a note by its time text, and love rows
 * point at one by note id.
 */
package com.calmezo.demo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database. Numeric columns are declared INTEGER, so values bound as text
 * ("1", "3") compare as numbers.
 */
public class DataBase extends SQLiteOpenHelper {    //  本地数据库
    private static final String NAME = "studyman.db";
    /**
     * onCreate runs only when the database file does not yet exist, and onUpgrade does nothing, so
     * a schema change here reaches only fresh installs.
     */
    private static final int VERSION = 1;

    public DataBase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //  错题笔记，time 连接 answer 和 repeat
        db.execSQL("CREATE TABLE note (_noteId INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, time TEXT, tag TEXT,"
                + " roundTime INTEGER, reason TEXT, pic TEXT, starNum INTEGER, upload INTEGER DEFAULT 0,"
                + " finish INTEGER DEFAULT 0, userTag TEXT)");
        // No constraint keeps noteTime unique, so several answer rows can share one note's time.
        // Deleting a note must also delete these rows by that time.
        db.execSQL("CREATE TABLE answer (noteTime TEXT, pic TEXT)");         //  答案图片
        db.execSQL("CREATE TABLE repeat (noteTime TEXT, num INTEGER)");      //  复习次数
        db.execSQL("CREATE TABLE class (className TEXT, classColor INTEGER)");   //  科目
        db.execSQL("CREATE TABLE exam (_examId INTEGER PRIMARY KEY AUTOINCREMENT, class TEXT, time TEXT, date TEXT,"
                + " point INTEGER, checkedWhich INTEGER)");
        db.execSQL("CREATE TABLE addExam (_examId INTEGER PRIMARY KEY AUTOINCREMENT, examClass TEXT, theExamName TEXT,"
                + " examTime TEXT, examPoint INTEGER)");                       //  考试成绩
        db.execSQL("CREATE TABLE train (_trainId INTEGER PRIMARY KEY AUTOINCREMENT, trainTime TEXT, trainClass TEXT)");
        db.execSQL("CREATE TABLE alertName (alertClass TEXT, alertTime TEXT, alertRepeat INTEGER)");  //  复习提醒
        db.execSQL("CREATE TABLE time (_timeId INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT)");   //  倒计时
        db.execSQL("CREATE TABLE love (noteID INTEGER)");                     //  收藏的笔记
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
