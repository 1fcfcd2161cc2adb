/*
 * Copies the user's notes and exams from Bmob into local SQLite tables, one record at a time,
 * starting at positions saved in the "download" preferences. StartDownLoad runs two queries. Each
 * side with records past its saved position gets its own HandlerThread worker. A worker handles
 * one record per message and reports back to the main handler, which advances the counter and
 * sends the next message. A note may first fetch up to two pictures through BmobProFile before its
 * rows are written. A run ends in SendFinishBroadcast, which broadcasts a result code, stops
 * DownloadService, resets the preferences, halts the workers and closes both database handles.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;

import java.util.List;

public class DownLoadClass {
    /**
     * Size of the fetched note list and the index of the next note to handle. currentNum starts at
     * the saved downloadWhere value, and after that only the main handler's case 1 raises it.
     */
    private int allNum;
    private int currentNum;
    private List<NoteBmob> noteBmobList;
    private SharedPreferences preferences;

    /**
     * Exam counterparts of allNum and currentNum. currentExamNum starts at downloadExamWhere and
     * is raised only by the main handler's case 2.
     */
    private int allExamNum;
    private int currentExamNum;
    private List<ExamBmob> examBmobList;
    /**
     * ID of the exam being handled; the worker uses it both to look for an existing row and as the
     * stored _examId.
     */
    private int examID;

    /**
     * Both database handles stay null until StartDownLoad opens them, so HaveToStop and
     * SendFinishBroadcast need StartDownLoad to have run first.
     */
    private DataBase dataBase = null;
    private SQLiteDatabase wSQLiteDatabase;
    private SQLiteDatabase rSQLiteDatabase;
    /**
     * Row for the note table. The note worker builds it before any answer picture is fetched, and
     * the answer download callback reads it later.
     */
    private ContentValues contentValues;
    private Context context;

    /**
     * Each stays null until its side starts a worker, which is why SendFinishBroadcast checks for
     * null before quitting the loopers.
     */
    private Handler noteHandler;
    private Handler examHandler;
    private String userID = null;

    /**
     * Values of the note in flight, copied from NoteBmob by the worker and read later in the
     * download callbacks. They stay valid because the next note is requested only after the
     * current one is written or has failed. noteRoundTime and repeatNum are never assigned in this
     * class, so the rows receive their int default of 0.
     */
    private int noteID;
    private int repeatNum;
    private int noteRoundTime;
    private String noteTime;
    private String noteTag;
    private String noteReason;
    private String noteContent;
    private String notePic;
    private String answerPic;

    /**
     * Only stores the arguments; no query or database work happens until StartDownLoad.
     */
    public DownLoadClass(String u, DataBase d, Context c) {
        userID = u;
        dataBase = d;
        context = c;
    }

    /**
     * Coordinator bound to the looper of the thread that constructs this object. Workers and
     * callbacks report to it with codes 0 to 3, and it advances the counters and sends the next
     * step request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //有错误
                    // Any failed picture download ends the whole run with code 4, which stops both
                    // the note side and the exam side.
                    SendFinishBroadcast(4);
                    break;
                case 1: //可以下载
                    // Counts the finished note, then asks the note worker for the next one.
                    // Example: with allNum 3 and currentNum at 2, this raises it to 3, no message
                    // is sent, and WheverFinish checks whether the exam side is also done.
                    currentNum++;
                    if(currentNum < allNum) {
                        Message message = new Message();
                        message.what = 1;
                        noteHandler.sendMessage(message);
                    }
                    else WheverFinish();
                    break;
                case 2:
                    // Same as case 1 for exams. The exam worker replies with 2 so the two counters
                    // stay separate, but the request sent back still uses 1, the only code a
                    // worker handles.
                    currentExamNum++;
                    if(currentExamNum < allExamNum) {
                        Message message = new Message();
                        message.what = 1;
                        examHandler.sendMessage(message);
                    }
                    else WheverFinish();
                    break;
                case 3: //数据都已经有啦
                    // Each side sends 3 on its own, so this waits until both flags are false. If
                    // only one side had nothing, the other side's completion path calls
                    // WheverFinish instead. A run that has already ended (closed database) sends
                    // nothing more.
                    if(canDownload == false && canDownloadExam == false && rSQLiteDatabase.isOpen())
                        SendFinishBroadcast(3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These are cleared when a side has nothing to fetch or the run ends (done, stopped or failed).
     * The worker handlers and the download callbacks check them and ignore step messages once they
     * are false. Volatile, since the workers read them on their own threads.
     */
    private volatile boolean canDownload = true;
    private volatile boolean canDownloadExam = true;

    /**
     * Called after each side's last step and sends success only when both indices have reached
     * their list sizes, so the side that finishes second triggers code 1. Example: 5 of 5 notes
     * done with allExamNum 0 and currentExamNum 0 passes the check.
     */
    private void WheverFinish() {
        if(currentExamNum>=allExamNum & currentNum>=allNum) {
            SendFinishBroadcast(1);
        }
    }

    /**
     * Entry point, and it must run before the other methods because it loads the preferences and
     * opens the database handles they use. Both queries are issued together and complete
     * independently. Each side decides on its own whether to start a worker or report code 3.
     */
    public void StartDownLoad() {
        preferences = context.getSharedPreferences("download", Context.MODE_PRIVATE);
        rSQLiteDatabase = dataBase.getReadableDatabase();
        wSQLiteDatabase = dataBase.getWritableDatabase();
        //初始化
        currentNum = preferences.getInt("downloadWhere", 0);
        currentExamNum = preferences.getInt("downloadExamWhere", 0);
        //下载笔记部分
        BmobQuery<NoteBmob> query = new BmobQuery<>();
        query.addWhereEqualTo("userID", userID);
        // Asks for at most 100 records; the exam query does the same.
        query.setLimit(100);
        query.findObjects(context, new FindListener<NoteBmob>() {
            @Override
            public void onSuccess(List<NoteBmob> list) {
                allNum = list.size();
                noteBmobList = list;
                if (allNum != 0) {
                    // Work remains only past the saved index. Example: 10 notes with a saved
                    // position of 4 start the worker at index 4, while a saved 10 sends code 3
                    // instead.
                    if (allNum > currentNum) {
                        // The worker has to exist before the first message goes out, because the
                        // sending thread reads noteHandler.
                        StartThread(); //开启线程
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                noteHandler.sendMessage(msg);
                            }
                        }.start();
                    }
                    else { //有笔记,但是本地已有
                        // The flag is cleared before code 3 is sent, because the main handler's
                        // case 3 needs both flags to be false.
                        canDownload = false;
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
                else { //没有获取到备注
                    canDownload = false;
                    new Thread() {
                        public void run() {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            }

            @Override
            public void onError(int i, String s) {
                // A failed query ends the run at once with code 4, and the cleared flags make the
                // other side's worker drop its remaining messages.
                SendFinishBroadcast(4);
            }
        });
        //下载考试部分
        BmobQuery<ExamBmob> examBmobBmobQuery = new BmobQuery<>();
        examBmobBmobQuery.addWhereEqualTo("userID", userID);
        examBmobBmobQuery.setLimit(100);
        examBmobBmobQuery.findObjects(context, new FindListener<ExamBmob>() {
            @Override
            public void onSuccess(List<ExamBmob> list) {
                // Mirrors the note side, using the exam list, StartExamThread and examHandler.
                allExamNum = list.size();
                examBmobList = list;
                if(allExamNum != 0) {
                    if(allExamNum > currentExamNum){
                        StartExamThread();
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                examHandler.sendMessage(msg);
                            }
                        }.start();
                    }
                    else { //有考试,但是本地已有
                        canDownloadExam = false;
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
                else { //没有考试
                    canDownloadExam = false;
                    new Thread() {
                        public void run() {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            }

            @Override
            public void onError(int i, String s) {
                SendFinishBroadcast(4);
            }
        });
    }

    /**
     * Ends the run with the given code: 1 done, 2 stopped, 3 nothing to fetch, 4 failed. These
     * match the texts that DownloadBroadcast shows.
     */
    private void SendFinishBroadcast(int num) {
        Intent intent = new Intent();
        intent.setAction("AboutDownload");
        // DownloadBroadcast reads the code from this same "download" extra.
        intent.putExtra("download", num);
        context.sendBroadcast(intent);
        //停止服务
        Intent placeintent = new Intent(context, DownloadService.class);
        context.stopService(placeintent);
        //初始化sp，防止出现一些意外
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("downloadWhere", 0);
        editor.putInt("isDownloading", 0);
        editor.putInt("downloadExamWhere", 0);
        editor.putInt("isDownloadingExam", 0);
        editor.apply();
        // Both sides stop before the databases close, so neither worker reaches a closed handle.
        canDownload = false;
        canDownloadExam = false;
        // Quitting a looper ends its HandlerThread and discards any message still queued there.
        if (noteHandler != null) noteHandler.getLooper().quit();
        if (examHandler != null) examHandler.getLooper().quit();
        // Each handle is checked before closing, so a handle that is already closed is left alone.
        if (rSQLiteDatabase.isOpen())
            rSQLiteDatabase.close();
        if (wSQLiteDatabase.isOpen())
            wSQLiteDatabase.close();
    }

    /**
     * This broadcasts code 2; SendFinishBroadcast clears the flags before closing the databases.
     * Any step message already queued is then dropped by the canDownload and canDownloadExam checks.
     */
    public void HaveToStop() {
        SendFinishBroadcast(2);
        canDownload = false;
        canDownloadExam = false;
        if (rSQLiteDatabase.isOpen())
            rSQLiteDatabase.close();
        if (wSQLiteDatabase.isOpen())
            wSQLiteDatabase.close();
    }

    /**
     * Creates the exam worker on its own HandlerThread. Each code-1 message handles the exam at
     * currentExamNum. The main handler changes that index only after the worker replies, so it
     * stays put while a step runs.
     */
    private void StartExamThread() {
        final HandlerThread handlerThread = new HandlerThread("downloadExam");
        handlerThread.start();
        examHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 1:
                        // Once the run has ended, the message is dropped without a reply, so no
                        // further step follows.
                        if(canDownloadExam == true){
                            ExamBmob examBmob = examBmobList.get(currentExamNum);
                            examID = examBmob.getExamID();
                            // An exam already stored under this ID is skipped but still counted,
                            // so running again over the same list adds only the missing exams.
                            Cursor cursor = rSQLiteDatabase.query("exam", null, "_examId=?", new String[]{examID + ""}, null, null, null, null);
                            if (cursor != null && cursor.getCount() != 0)
                                cursor.close();
                            else {
                                cursor.close();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("time", examBmob.getExamTime());
                                contentValues.put("date", examBmob.getExamDate());
                                contentValues.put("point", examBmob.getExamPoint());
                                contentValues.put("class", examBmob.getExamClass());
                                contentValues.put("checkedWhich", 0);
                                contentValues.put("_examId", examID);     //  保留云端的编号，下次查重才对得上
                                wSQLiteDatabase.insert("exam", null, contentValues);
                            }
                            // Reports code 2 whether or not a row was inserted.
                            Message message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                        break;
                }
            }
        };
    }


    /**
     * Creates the note worker. Unlike the exam side, a note step can finish inside a download
     * callback, so the reply to the main handler comes from whichever path writes the rows or
     * fails.
     */
    private void StartThread() {
        final HandlerThread handlerThread = new HandlerThread("download");
        handlerThread.start();
        noteHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 1: //获取备注，并且查询数据库
                        if(canDownload == true) {
                            final NoteBmob noteBmob = noteBmobList.get(currentNum);
                            //先查询数据库是否有数据
                            Cursor cursor = rSQLiteDatabase.query("note", null, "time=?", new String[]{noteBmob.getNoteTime()}, null, null, null, null);
                            if(cursor != null && cursor.getCount() != 0) {//有数据
                                cursor.close();
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                            else {//没有
                                cursor.close();
                                // Copied into fields so the download callbacks can still read them
                                // after this handler returns.
                                noteTime = noteBmob.getNoteTime();
                                notePic = noteBmob.getNotePicName();
                                answerPic = noteBmob.getNoteAnswerPicName();
                                noteContent = noteBmob.getNoteContent();
                                noteTag = noteBmob.getNoteTag();
                                noteReason = noteBmob.getNoteReason();
                                // There are four paths: note picture or none, times answer picture
                                // or none. Each one either writes the class row (if the tag is
                                // new) plus the answer, note and repeat rows and replies 1, or
                                // replies 0 when a download fails.
                                if(!notePic.equals("")) {
                                    BmobProFile.getInstance(context).download(noteBmob.getNotePicName(), new DownloadListener() {
                                        @Override
                                        public void onSuccess(String s) {
                                            if (canDownload == false) return;   // the run ended (stopped) meanwhile
                                            contentValues = new ContentValues();
                                            contentValues.put("content", noteContent);
                                            contentValues.put("time", noteTime);
                                            contentValues.put("tag", noteTag);
                                            contentValues.put("roundTime", noteRoundTime);
                                            contentValues.put("reason", noteReason);
                                            // The note row stores the string returned by the
                                            // download, not the picture name from the cloud
                                            // record.
                                            contentValues.put("pic", s);
                                            // The answer picture is fetched only after the note
                                            // picture has arrived, so the two downloads run one
                                            // after the other.
                                            if(!answerPic.equals("")) {
                                                BmobProFile.getInstance(context).download(answerPic, new DownloadListener() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        if (canDownload == false) return;
                                                        ContentValues contentValues1 = new ContentValues();
                                                        contentValues1.put("noteTime", noteTime);
                                                        contentValues1.put("pic", s);
                                                        ContentValues contentValues2 = new ContentValues();
                                                        contentValues2.put("num", repeatNum);
                                                        contentValues2.put("noteTime", noteTime);
                                                        //先查询tag
                                                        Cursor cursor1 = rSQLiteDatabase.query("class", null, "className=?", new String[]{noteTag}, null, null, null, null);
                                                        if (cursor1.getCount() == 0) {
                                                            ContentValues c = new ContentValues();
                                                            c.put("className", noteTag);
                                                            wSQLiteDatabase.insert("class", null, c);
                                                            cursor1.close();
                                                        } else cursor1.close();
                                                        //插入数据
                                                        wSQLiteDatabase.insert("answer", null, contentValues1);
                                                        wSQLiteDatabase.insert("note", null, contentValues);
                                                        wSQLiteDatabase.insert("repeat", null, contentValues2);
                                                        Message message = new Message();
                                                        message.what = 1;
                                                        handler.sendMessage(message);
                                                    }

                                                    @Override
                                                    public void onProgress(String s, int i) {

                                                    }

                                                    @Override
                                                    public void onError(int i, String s) {
                                                        // A failed answer picture ends the run with code 4,
                                                        // and the note row already built here is never
                                                        // inserted.
                                                        Message message = new Message();
                                                        message.what = 0;
                                                        handler.sendMessage(message);
                                                    }
                                                });
                                            }
                                            else {
                                                // No answer picture: the answer row is written with
                                                // an empty pic.
                                                ContentValues contentValues1 = new ContentValues();
                                                contentValues1.put("noteTime", noteTime);
                                                contentValues1.put("pic", "");
                                                ContentValues contentValues2 = new ContentValues();
                                                contentValues2.put("num", repeatNum);
                                                contentValues2.put("noteTime", noteTime);
                                                //先查询tag
                                                Cursor cursor1 = rSQLiteDatabase.query("class", null, "className=?", new String[]{noteTag}, null, null, null, null);
                                                if (cursor1.getCount() == 0) {
                                                    ContentValues c = new ContentValues();
                                                    c.put("className", noteTag);
                                                    wSQLiteDatabase.insert("class", null, c);
                                                    cursor1.close();
                                                } else cursor1.close();
                                                //插入数据
                                                wSQLiteDatabase.insert("answer", null, contentValues1);
                                                wSQLiteDatabase.insert("note", null, contentValues);
                                                wSQLiteDatabase.insert("repeat", null, contentValues2);
                                                Message message = new Message();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                            }
                                        }

                                        @Override
                                        public void onProgress(String s, int i) {

                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            // A failed note picture ends the run before any row
                                            // for this note is written.
                                            Message message = new Message();
                                            message.what = 0;
                                            handler.sendMessage(message);
                                        }
                                    });
                                }
                                else {
                                    // No note picture: the row gets an empty pic, and only the
                                    // answer picture is downloaded, if there is one.
                                    contentValues = new ContentValues();
                                    contentValues.put("content", noteContent);
                                    contentValues.put("time", noteTime);
                                    contentValues.put("tag", noteTag);
                                    contentValues.put("roundTime", noteRoundTime);
                                    contentValues.put("reason", noteReason);
                                    contentValues.put("pic", "");
                                    if(!answerPic.equals("")) {
                                        BmobProFile.getInstance(context).download(answerPic, new DownloadListener() {
                                            @Override
                                            public void onSuccess(String s) {
                                                if (canDownload == false) return;
                                                ContentValues contentValues1 = new ContentValues();
                                                contentValues1.put("noteTime", noteTime);
                                                contentValues1.put("pic", s);
                                                ContentValues contentValues2 = new ContentValues();
                                                contentValues2.put("num", repeatNum);
                                                contentValues2.put("noteTime", noteTime);
                                                //先查询tag
                                                Cursor cursor1 = rSQLiteDatabase.query("class", null, "className=?", new String[]{noteTag}, null, null, null, null);
                                                if(cursor1.getCount() == 0) {
                                                    ContentValues c = new ContentValues();
                                                    c.put("className", noteTag);
                                                    wSQLiteDatabase.insert("class", null, c);
                                                    cursor1.close();
                                                }
                                                else cursor1.close();
                                                //插入数据
                                                wSQLiteDatabase.insert("answer", null, contentValues1);
                                                wSQLiteDatabase.insert("note", null, contentValues);
                                                wSQLiteDatabase.insert("repeat", null, contentValues2);
                                                Message message = new Message();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                            }

                                            @Override
                                            public void onProgress(String s, int i) {

                                            }

                                            @Override
                                            public void onError(int i, String s) {
                                                Message message = new Message();
                                                message.what = 0;
                                                handler.sendMessage(message);
                                            }
                                        });
                                    }
                                    else {
                                        // Neither picture: the rows are written right here on the
                                        // worker thread and the reply goes out at once.
                                        ContentValues contentValues1 = new ContentValues();
                                        contentValues1.put("noteTime", noteTime);
                                        contentValues1.put("pic", "");
                                        ContentValues contentValues2 = new ContentValues();
                                        contentValues2.put("num", repeatNum);
                                        contentValues2.put("noteTime", noteTime);
                                        //先查询tag
                                        Cursor cursor1 = rSQLiteDatabase.query("class", null, "className=?", new String[]{noteTag}, null, null, null, null);
                                        if (cursor1.getCount() == 0) {
                                            ContentValues c = new ContentValues();
                                            c.put("className", noteTag);
                                            wSQLiteDatabase.insert("class", null, c);
                                            cursor1.close();
                                        } else cursor1.close();
                                        //插入数据
                                        wSQLiteDatabase.insert("answer", null, contentValues1);
                                        wSQLiteDatabase.insert("note", null, contentValues);
                                        wSQLiteDatabase.insert("repeat", null, contentValues2);
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };
    }
}
