/*
 * Static access layer over the app's DataBase: one lazily built instance opens a readable and a
 * writable SQLiteDatabase into static fields, and every static query, count, insert, update and
 * delete goes through those two handles. getInstance must be called before any other method, since
 * the handles are set only when the holder class creates the instance. List methods copy cursor
 * rows into AboutNotes, AboutTrain or AboutClass objects and close the cursor, while getDataWhere
 * hands its open cursor to the caller.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UseDatabase {      //  单例，专门查询数据库
    private static SQLiteDatabase rSQLiteDatabase;     //  读取数据库
    private static SQLiteDatabase wSQLiteDatabase;
    private static DataBase dataBase;
    /**
     * Only the most recent getDataWhere cursor is held, so closeDatabase can close that one but
     * not earlier ones.
     */
    private static Cursor cursor;       //  getDataWhere返回的游标
    private static Context theContext;  //  对应的context

    /**
     * The application context is passed on, so the helper does not keep the Activity or Service
     * that first called getInstance.
     */
    private UseDatabase (Context context) {  //  利用context来进行数据库的实例化
        dataBase = new DataBase(context.getApplicationContext());        //  数据库
        rSQLiteDatabase = dataBase.getReadableDatabase();  //  得到数据库
        wSQLiteDatabase = dataBase.getWritableDatabase();
    }

    /**
     * Holder class: USE_DATABASE is built the first time getInstance touches it, using the context
     * stored just before; later calls only overwrite theContext and get the same instance back.
     */
    private static class getContext{    //  静态内部类，用于创建对象
        static final UseDatabase USE_DATABASE = new UseDatabase(theContext);
    }

    public static UseDatabase getInstance(Context context){      //  返回UseDatabase
        theContext = context;
        return getContext.USE_DATABASE;
    }

    /**
     * After this the static handles stay closed, because a later getInstance returns the existing
     * instance without running the constructor again; dataBase.close runs only when the write
     * handle was still open.
     */
    public static void closeDatabase(){    //  关闭所有数据库，程序结束时
        if ((cursor != null)&&(!cursor.isClosed())){
            cursor.close();
        }
        if (rSQLiteDatabase.isOpen()){
            rSQLiteDatabase.close();
        }
        if (wSQLiteDatabase.isOpen()){
            wSQLiteDatabase.close();
            dataBase.close();
        }
    }

    /**
     * starLevel 1 keeps notes with starNum above 3, starLevel 2 keeps starNum 2 or 3, and any
     * other value applies no star filter; finish is passed as text, so 0 becomes "0". Rows come
     * newest _noteId first and are copied without reason, userTag or answer picture.
     */
    public static ArrayList<AboutNotes> getNoteList(String className, int starLevel, int finish){       //   得到MainNote
        Cursor cursor;
        switch (starLevel){         //  按星级筛选
            case 1:
                cursor = rSQLiteDatabase.query("note", null, "tag=? and finish=? and starNum>?", new String[]{className, finish + "", "3"}, null, null, "_noteId DESC", null);
                break;
            case 2:
                cursor = rSQLiteDatabase.query("note", null, "tag=? and finish=? and starNum<? and starNum>?", new String[]{className, finish + "", "4", "1"}, null, null, "_noteId DESC", null);
                break;
            default:
                cursor = rSQLiteDatabase.query("note", null, "tag=? and finish=?", new String[]{className, finish + ""}, null, null, "_noteId DESC", null);
        }
        ArrayList<AboutNotes> aboutNotes = new ArrayList<>();
        AboutNotes aboutNote;
        if (cursor.getCount() > 0){
            for (int i=0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                aboutNote = new AboutNotes();
                aboutNote.setNotePic(cursor.getString(cursor.getColumnIndex("pic")));
                aboutNote.setNoteContent(cursor.getString(cursor.getColumnIndex("content")));
                aboutNote.setNoteTime(cursor.getString(cursor.getColumnIndex("time")));
                aboutNote.setNoteTag(cursor.getString(cursor.getColumnIndex("tag")));
                aboutNote.setNoteRating(cursor.getInt(cursor.getColumnIndex("starNum")));
                aboutNote.setNoteUpdate(cursor.getInt(cursor.getColumnIndex("upload")));
                aboutNote.setNoteID(cursor.getInt(cursor.getColumnIndex("_noteId")));
                aboutNotes.add(aboutNote);
            }
        }
        cursor.close();
        return aboutNotes;
    }

    /**
     * Runs the same filtered, ordered query as getNoteList and reads the row at position
     * theNumber, which must lie between 0 and the count minus 1. The answer picture comes from the
     * first answer row with the same time value, so such a row must exist. Passing an earlier
     * AboutNotes fills it in place instead of creating a new one.
     */
    public static AboutNotes getNote(String className, int starLevel, int finish, int theNumber, AboutNotes alreadyAboutNotes){    //  得到具体的笔记内容
        Cursor cursor;
        switch (starLevel){                                 //  按星级筛选
            case 1:
                cursor = rSQLiteDatabase.query("note", null, "tag=? and finish=? and starNum>?", new String[]{className, finish + "", "3"}, null, null, "_noteId DESC", null);
                break;
            case 2:
                cursor = rSQLiteDatabase.query("note", null, "tag=? and finish=? and starNum<? and starNum>?", new String[]{className, finish + "", "4", "1"}, null, null, "_noteId DESC", null);
                break;
            default :                                   //  该科目的所有笔记
                cursor = rSQLiteDatabase.query("note", null, "tag=? and finish=?", new String[]{className, finish + ""}, null, null, "_noteId DESC", null);
        }
        cursor.moveToPosition(theNumber);  //  移到第theNumber条，读取笔记的数据
        // The list size goes into setAllNum so callers can step through it; for example, with 6
        // matching notes, theNumber 0 gives the newest one and allNum is 6.
        int allNum = cursor.getCount();
        int noteID = cursor.getInt(cursor.getColumnIndex("_noteId"));
        String noteContent = cursor.getString(cursor.getColumnIndex("content"));
        String noteTime = cursor.getString(cursor.getColumnIndex("time"));
        String noteReason = cursor.getString(cursor.getColumnIndex("reason"));
        String noteTag = cursor.getString(cursor.getColumnIndex("tag"));
        String userTag = cursor.getString(cursor.getColumnIndex("userTag"));
        String notePic = cursor.getString(cursor.getColumnIndex("pic"));
        int noteRating = cursor.getInt(cursor.getColumnIndex("starNum"));
        cursor.close();
        Cursor cursor2 = rSQLiteDatabase.query("answer", new String[]{"pic"}, "noteTime=?", new String[]{noteTime}, null, null, null, null);
        cursor2.moveToPosition(0);      //  得到答案
        String noteAnswerPic = cursor2.getString((cursor2.getColumnIndex("pic")));
        cursor2.close();
        if (alreadyAboutNotes == null){   //  若为null，直接new一个，否则直接复用
            alreadyAboutNotes = new AboutNotes();
        }
        alreadyAboutNotes.setAllNum(allNum);
        alreadyAboutNotes.setNoteID(noteID);
        alreadyAboutNotes.setNoteContent(noteContent);
        alreadyAboutNotes.setNoteTime(noteTime);
        alreadyAboutNotes.setNoteReason(noteReason);
        alreadyAboutNotes.setNoteTag(noteTag);
        alreadyAboutNotes.setUserTags(userTag);
        alreadyAboutNotes.setNotePic(notePic);
        alreadyAboutNotes.setNoteRating(noteRating);
        alreadyAboutNotes.setNoteAnswerPic(noteAnswerPic);
        return alreadyAboutNotes;
    }

    /**
     * Newest training first, ordered by _trainId descending.
     */
    public static ArrayList<AboutTrain> getAllTrain(){      //  得到所有的训练
        Cursor cursor = rSQLiteDatabase.query("train", null, null, null, null, null, "_trainId DESC", null);
        ArrayList<AboutTrain> aboutTrains = new ArrayList<>();
        AboutTrain aboutTrain;
        if (cursor.getCount() > 0){
            for (int i=0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                aboutTrain = new AboutTrain();
                aboutTrain.setTrainClass(cursor.getString(cursor.getColumnIndex("trainClass")));
                aboutTrain.setTrainID(cursor.getInt(cursor.getColumnIndex("_trainId")));
                aboutTrain.setTrainTime(cursor.getString(cursor.getColumnIndex("trainTime")));
                aboutTrains.add(aboutTrain);
            }
        }
        cursor.close();
        return aboutTrains;
    }

    /**
     * No orderBy is given, so classes come back in the table's default order.
     */
    public static ArrayList<AboutClass> getAllClass(){                  //  得到所有的科目
        Cursor cursor = rSQLiteDatabase.query("class", null, null, null, null, null, null);
        ArrayList<AboutClass> classes = new ArrayList<>();
        AboutClass aboutClass;
        if (cursor.getCount() > 0){
            for (int i=0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                aboutClass = new AboutClass();
                aboutClass.setClassColor(cursor.getInt(cursor.getColumnIndex("classColor")));
                aboutClass.setClassName(cursor.getString(cursor.getColumnIndex("className")));
                classes.add(aboutClass);
            }
        }
        cursor.close();
        return classes;
    }

    /**
     * Counts only notes with finish 0 in the given subject, while getNotesNum below counts all of
     * that subject's notes.
     */
    public static int getTheNoteNum(String className){                  //  得到某个科目未完成的笔记个数
        Cursor cursor = rSQLiteDatabase.query("note", null, "tag=? and finish=?", new String[]{className, "0"}, null, null, null, null);
        int num = cursor.getCount();
        cursor.close();
        return num;
    }

    public static int getNotesNum(String className){
        Cursor cursor = rSQLiteDatabase.query("note", null, "tag=?", new String[]{className}, null, null, null, null);
        int num = cursor.getCount();
        cursor.close();
        return num;
    }

    /**
     * Counts the addExam table, which is not the exam table that UpLoadClass reads.
     */
    public static int getExamNum(){
        Cursor cursor = rSQLiteDatabase.query("addExam", null, null, null, null, null, null);
        int num = cursor.getCount();
        cursor.close();
        return num;
    }

    public static int getTrainNum(){
        Cursor cursor = rSQLiteDatabase.query("train", null, null, null, null, null, null);
        int num = cursor.getCount();
        cursor.close();
        return num;
    }

    /**
     * Returns how many classes already use this name, so 0 means the name is still free.
     */
    public static int getClassName(String className){   //  发现是否有重名的
        Cursor cursor = rSQLiteDatabase.query("class", null, "className=?", new String[]{className}, null, null, null);
        int num = cursor.getCount();
        cursor.close();
        return num;
    }

    /**
     * The column name is joined into the selection text while the value is bound as an argument;
     * the cursor stays open for the caller and also replaces the one held in the static field.
     */
    public static Cursor getDataWhere(String dataBase, String column, String theIndex, String orderBy){    //  得到某个表的某个数据，并排列，注意要关闭游标！
        cursor = rSQLiteDatabase.query(dataBase, null, column + "=?", new String[]{theIndex}, null, null, orderBy, null);
        return cursor;
    }

    /**
     * Matches notes whose userTag contains searchContent anywhere through LIKE with % on both
     * sides, so a % or _ in the search text acts as a wildcard; finish narrows the match to done
     * or open notes, newest first.
     */
    public static ArrayList<AboutNotes> searchData(String searchContent, int noteFinish){    //  搜索笔记
        Cursor cursor = rSQLiteDatabase.query("note", new String[]{"_noteId", "content", "pic", "time", "tag", "upload", "starNum"}, "userTag LIKE? and finish=?", new String[]{"%" + searchContent + "%",noteFinish + ""}, null, null, "_noteId DESC", null);
        ArrayList<AboutNotes> notes = new ArrayList<>();
        AboutNotes aboutNotes;
        if (cursor.getCount() > 0){
            for (int i=0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                aboutNotes = new AboutNotes();
                aboutNotes.setNotePic(cursor.getString(cursor.getColumnIndex("pic")));
                aboutNotes.setNoteContent(cursor.getString(cursor.getColumnIndex("content")));
                aboutNotes.setNoteTime(cursor.getString(cursor.getColumnIndex("time")));
                aboutNotes.setNoteTag(cursor.getString(cursor.getColumnIndex("tag")));
                aboutNotes.setNoteRating(cursor.getInt(cursor.getColumnIndex("starNum")));
                aboutNotes.setNoteUpdate(cursor.getInt(cursor.getColumnIndex("upload")));
                aboutNotes.setNoteID(cursor.getInt(cursor.getColumnIndex("_noteId")));
                notes.add(aboutNotes);
            }
        }
        cursor.close();
        return notes;
    }

    /**
     * Removes every row of the named table whose column equals indexColumn.
     */
    public static void delete(String dataBase, String column, String indexColumn){
        wSQLiteDatabase.delete(dataBase, column + "=?", new String[]{indexColumn});
    }

    /**
     * Deletes the class row and then every note tagged with that class; the count check only skips
     * a note delete that would match nothing.
     */
    public static void deleteClass(String className){
        wSQLiteDatabase.delete("class", "className=?", new String[]{className});
        Cursor cursor2 = rSQLiteDatabase.query("note", null, "tag=?", new String[]{className},null,null,null);
        if (cursor2.getCount() != 0){
            wSQLiteDatabase.delete("note", "tag=?", new String[]{className});
        }
        cursor2.close();
    }

    /**
     * Applies contentValues to every row of the named table whose column equals indexColumn.
     */
    public static void update(ContentValues contentValues, String dataBase, String column, String indexColumn){
        wSQLiteDatabase.update(dataBase, contentValues, column + "=?", new String[]{indexColumn});
    }

    /**
     * Inserts the note and its answer row together; a non-null color adds a class row as well.
     */
    public static void AddNewNote(ContentValues values1, ContentValues values2, ContentValues color){
        wSQLiteDatabase.insert("note",null,values1);
        wSQLiteDatabase.insert("answer",null,values2);
        if (color != null){
            wSQLiteDatabase.insert("class", null, color);
        }
    }

    public static void insert(ContentValues contentValues, String dataBase){
        wSQLiteDatabase.insert(dataBase,null,contentValues);
    }
}
