/*
 * Uploads the locally stored notes and exams to the Bmob server one record at a time, resuming
 * from positions saved in the "upload" SharedPreferences. StartUpLoad opens cursors over the note
 * and exam tables and, for each table with rows left, starts a HandlerThread whose handler reads
 * the row at the current position and saves it. Save results come back to the handler created with
 * the object, which advances currentNum or currentExamNum and asks the matching worker for the
 * next row. The two chains run side by side, each handling one row at a time, and any failure, a
 * forced stop or completion of both ends in SendFinishBroadcast.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.bmob.v3.listener.SaveListener;

//  上传进度保存在 uploadWhere 和 uploadExamWhere 中
//  当allNum和allExamNum都不大于currentNum和currentExamNum时，没有可上传的（广播类型为3）
//  如果需要立即停止，则调用 HaveToStop()方法，广播类型为 2
//  停止后，可以调用 StartUpLoad()方法，来进行上传
//  UpLoadService会判断参数"start"为0的话，调用HaveToStop()，为1的话，调用StartUpLoad()
//  每条记录上传成功时，uploadWhere对应的currentNum就+1，即handler中的case1
//  uploadExamWhere对应的currentExamNum就+1是case2

public class UpLoadClass {    //  用于上传

    private HandlerThread handlerThread;           //  在thread里上传数据，否则主线程堵塞
    private HandlerThread handlerThread2;
    private Handler handler2;
    private Handler handler3;
    private Context context;
    /**
     * currentNum and currentExamNum are row positions in the note and exam cursors: set from
     * preferences in StartUpLoad, then advanced only by the main handler and read by the workers
     * to pick the next row.
     */
    private int currentNum;
    /**
     * allNum and allExamNum hold the row counts; they stay 0 when a table is empty, which
     * WheverFinish treats as that chain being done.
     */
    private int allNum;
    private int currentExamNum;
    private int allExamNum;
    private DataBase dataBase = null;
    private String userID = null;
    private SQLiteDatabase rSQLiteDatabase;
    private Cursor cursor;
    private Cursor cursor5;
    private SharedPreferences preferences;
    /**
     * Per-record values filled in by the worker threads just before each save.
     */
    private int noteID;
    private String noteContent;
    private String noteTime;
    private String notePic;
    private String noteTag;
    private String noteReason;
    private String answerPic;
    private int repeatNum;
    private int noteRoundTime;
    private String examClass;
    private String examTime;
    private String examDate;
    private int examPoint;
    private String notePicName;
    private String notePicUrl;
    private String answerPicName;
    private String answerPicUrl;
    private int examID;
    private volatile boolean canUpload = true;     //  两个工作线程读，主线程清
    private volatile boolean canUploadExam = true;

    /**
     * Built without a Looper argument, this handler binds to the thread that constructs the object
     * (the service's main thread), so the counters are only advanced there, whichever thread
     * delivers the save result.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:     //    上传失败，发一个未完成的broadcast
                    SendFinishBroadcast(4);
                    break;
                case 1:
                    currentNum ++;      //  当前结束了一条
                    // Example: with allNum 5 and a saved position of 3, rows 3 and 4 are sent;
                    // after the second success currentNum becomes 5, so no further request is
                    // posted and the finish check runs instead.
                    if (currentNum < allNum){   //  继续上传
                        Message message = new Message();
                        message.what = 1;
                        // The next request is posted only after the count has moved on, so the
                        // worker reads the advanced position.
                        handler2.sendMessage(message);
                    }
                    else {      //  判断是否所有都结束了
                        WheverFinish();
                    }
                    break;
                case 2:
                    currentExamNum ++;
                    // Same step for the exam chain, which is driven through handler3.
                    if (currentExamNum < allExamNum){
                        Message message = new Message();
                        message.what = 1;
                        handler3.sendMessage(message);
                    }
                    else {
                        WheverFinish();
                    }
                    break;
            }
        }
    };

    /**
     * Only stores its arguments; StartUpLoad must run before HaveToStop, because preferences and
     * both cursors are first set there.
     */
    public UpLoadClass(String userid, DataBase mybase, Context cont){   //  得到UserID和数据库
        userID = userid;
        dataBase = mybase;
        context = cont;
    }

    private void WheverFinish(){ //   判断所有的笔记和考试是否都上传完成
        // A chain that never started still passes, because its counter is already at least its
        // count; the single & evaluates both comparisons but yields the same result as &&.
        if ((currentExamNum >= allExamNum) & (currentNum >= allNum)){       //  若都完成了，则发广播
            SendFinishBroadcast(1);
        }
    }

    public void StartUpLoad(){   //   开始上传
        // Kept in a field because SendFinishBroadcast writes the reached positions back through
        // it.
        preferences = context.getSharedPreferences("upload",context.MODE_PRIVATE);
        rSQLiteDatabase = dataBase.getReadableDatabase();  //  得到数据库
        //  导入笔记
        cursor = rSQLiteDatabase.query("note", null, null, null, null, null, null, null);
        cursor5 = rSQLiteDatabase.query("exam", null, null, null, null, null, null, null);//  cursor5 从exam数据库中获取所有的数据
        currentNum = preferences.getInt("uploadWhere",0);         //  得到之前上传到哪里了
        currentExamNum = preferences.getInt("uploadExamWhere",0);
        if (cursor.getCount() != 0) {      //  若Query不为0，进入
            allNum = cursor.getCount();
            // StartThread has to run before the request is posted, since handler2 is created
            // there; the first request is then sent from a short-lived thread.
            if (allNum > currentNum){      //  若小于allNum，则上传
                StartThread();
                new Thread(){
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler2.sendMessage(message);
                    }
                }.start();
            }
        }
        else {      //  若为0，关闭游标
            cursor.close();
        }
        if (cursor5.getCount() != 0) {
            allExamNum = cursor5.getCount();    //  考试数量
            if (allExamNum > currentExamNum){
                StartExamThread();
                new Thread(){
                    @Override
                    public void run() {
                        Message message = new Message();    //  对每个handler重开一个添加信息的线程
                        message.what = 1;
                        handler3.sendMessage(message);
                    }
                }.start();
            }
        }
        else {
            cursor5.close();
        }
        // With both chains already at or past their counts nothing is started, and type 3 is
        // broadcast at once, which also stops the service and re-saves the unchanged positions.
        if ((allNum <= currentNum)&(allExamNum <= currentExamNum)){
            SendFinishBroadcast(3);
        }
        else if (cursor5.getCount() == 0 && cursor.getCount() == 0){
            SendFinishBroadcast(3);
        }
    }

    /**
     * Besides the broadcast, every outcome stops the service, clears both isUploading flags and
     * saves both positions so the next StartUpLoad resumes there. Both chains are stopped before
     * the cursors close, so a failure in one chain also ends the other.
     */
    private void SendFinishBroadcast(int finishInt){    //  发送广播，1为上传完成，2为强制停止，3为没有可以上传的，4为上传失败
        Intent intent = new Intent();
        intent.setAction("AboutUpload");
        intent.putExtra("upload",finishInt);
        context.sendBroadcast(intent);
        Intent stopIntent = new Intent((context),UpLoadService.class);       //  断开Service，因为不用它了
        context.stopService(stopIntent);

        // Saving here records how far the chains got even on failure or a forced stop; a row whose
        // save failed was never counted, so the next run starts with it again.
        SharedPreferences.Editor editor = preferences.edit();   //  SharedPreferences保存上传位置
        editor.putInt("uploadWhere",currentNum);
        editor.putInt("isUploading",0);
        editor.putInt("uploadExamWhere",currentExamNum);
        editor.putInt("isUploadingExam",0);
        editor.apply();

        canUpload = false;          //  先停下两条链，再关游标
        canUploadExam = false;
        if (handlerThread != null) handlerThread.quit();
        if (handlerThread2 != null) handlerThread2.quit();
        // The isClosed checks are needed because StartUpLoad already closes the cursor of an empty
        // table.
        if (!cursor.isClosed()){    //  关掉游标
            cursor.close();
        }
        if (!cursor5.isClosed()){
            cursor5.close();
        }
    }

    /**
     * SendFinishBroadcast(2) already clears both flags and closes the cursors, so the isClosed
     * checks keep the steps after it from closing a cursor twice.
     */
    public void HaveToStop(){        //  立即强制结束
        SendFinishBroadcast(2);             //  发送广播，表示强制结束了
        canUpload = false;      //  关闭Handler！手动关闭
        canUploadExam = false;
        if (!cursor.isClosed()){
            cursor.close();
        }
        if (!cursor5.isClosed()){
            cursor5.close();
        }
    }

    /**
     * Sets up the exam worker: each what 1 message reads the exam row at currentExamNum, saves it,
     * and reports back to the main handler as what 2 on success or 0 on failure. While
     * canUploadExam is false, a request that reaches this worker does nothing.
     */
    private void StartExamThread(){             //  开始上传考试
        handlerThread2 = new HandlerThread("uploadExam");
        handlerThread2.start();
        handler3 = new Handler(handlerThread2.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1){
                    if (canUploadExam){
                        cursor5.moveToPosition(currentExamNum);    //  将cursor5调到currentExamNum，此时cursor5中记录了考试的记录
                        examID = cursor5.getInt(cursor5.getColumnIndex("_examId"));     //  通过调用getInt等方法，从数据库中读取信息
                        examClass = cursor5.getString(cursor5.getColumnIndex("class"));
                        examTime = cursor5.getString(cursor5.getColumnIndex("time"));
                        examDate = cursor5.getString(cursor5.getColumnIndex("date"));
                        examPoint = cursor5.getInt(cursor5.getColumnIndex("point"));
                        ExamBmob examBmob = new ExamBmob();    //  ExamBmob是负责更新到server的类
                        examBmob.setUserID(userID);           //  一些set方法，用户设置属性
                        examBmob.setExamID(examID);
                        examBmob.setExamClass(examClass);
                        examBmob.setExamTime(examTime);
                        examBmob.setExamDate(examDate);
                        examBmob.setExamPoint(examPoint);
                        examBmob.save(context, new SaveListener() {  //  save方法，就是将exambmob中的内容添加到server中
                            @Override
                            public void onSuccess() {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);   //  上传成功就发送消息，msg.what == 2，表示考试上传成功
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);       //   上传失败（网络连接失败也可）就发送消息，msg.what == 0
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Sets up the note worker. For the row at currentNum it also fetches the answer picture and
     * the repeat count, both looked up by the note's time, so each note needs at least one
     * matching row in the answer and repeat tables. Only notes whose own picture and answer
     * picture are both empty strings are saved; any other note is counted as done straight away,
     * which moves uploadWhere past it without sending it.
     */
    private void StartThread(){         //  上传记录
        handlerThread = new HandlerThread("upload");
        handlerThread.start();             //  Constructs a HandlerThread. 创建了一个线程
        handler2 = new Handler(handlerThread.getLooper()){     //  Returns the Looper associated with this thread. Note that if the thread is not yet started, this method will block until the looper has been initialized
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (canUpload){
                        //  导入笔记数据库信息
                        cursor.moveToPosition(currentNum);
                        noteID = cursor.getInt(cursor.getColumnIndex("_noteId"));
                        noteContent = cursor.getString(cursor.getColumnIndex("content"));
                        noteTime = cursor.getString(cursor.getColumnIndex("time"));
                        notePic = cursor.getString(cursor.getColumnIndex("pic"));    //  getString：获取数据库中表项的内容
                        noteTag = cursor.getString(cursor.getColumnIndex("tag"));
                        noteReason = cursor.getString(cursor.getColumnIndex("reason"));
                        noteRoundTime = cursor.getInt(cursor.getColumnIndex("roundTime"));
                        //  得到答案图片路径
                        Cursor cursor2 = rSQLiteDatabase.query("answer", new String[]{"pic"}, "noteTime=?", new String[]{noteTime}, null, null, null, null);
                        cursor2.moveToPosition(0);
                        answerPic = cursor2.getString(cursor2.getColumnIndex("pic"));
                        cursor2.close();
                        //  得到重复数
                        Cursor cursor3 = rSQLiteDatabase.query("repeat", new String[]{"num"}, "noteTime=?", new String[]{noteTime}, null, null, null, null);
                        cursor3.moveToPosition(0);
                        repeatNum = cursor3.getInt(cursor3.getColumnIndex("num"));
                        cursor3.close();
                        //  只上传没有笔记图片和答案图片的笔记
                        if (!notePic.equals("") || !answerPic.equals("")){     //  有图片的跳过，接着下一条
                            handler.sendEmptyMessage(1);
                        }
                        if (notePic.equals("")){
                            notePicName = "";
                            notePicUrl = "";
                            if (answerPic.equals("")){
                                // Only user, content, time, tag and reason are sent, with all four
                                // picture fields set to empty strings.
                                NoteBmob noteBmob = new NoteBmob();
                                noteBmob.setUserID(userID);
                                noteBmob.setNoteContent(noteContent);
                                noteBmob.setNoteTime(noteTime);
                                noteBmob.setNotePicName("");
                                noteBmob.setNotePicUrl("");
                                noteBmob.setNoteAnswerPicName("");
                                noteBmob.setNoteAnswerPicUrl("");
                                noteBmob.setNoteTag(noteTag);
                                noteBmob.setNoteReason(noteReason);
                                noteBmob.save(context, new SaveListener() {
                                    @Override
                                    public void onSuccess() {
                                        Message message = new Message();
                                        message.what = 1;           //  上传成功，接下去做
                                        handler.sendMessage(message);        //  原来那个handler
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        Message message = new Message();
                                        message.what = 0;           //   上传失败，同handler
                                        handler.sendMessage(message);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
    }
}
