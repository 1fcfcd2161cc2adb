/*
 * Copies one user's notes from the Bmob cloud into the local SQLite tables note and answer,
 * showing progress in a notification and broadcasting the outcome. ReadyForDownload opens the
 * database and notification, then StartDownload creates a worker HandlerThread whose handler runs
 * the cloud query. After that the two handlers pass messages back and forth: handler2 computes
 * progress and asks for the next note, and the worker handler stores one note per request. A note
 * counts as done, with iDown advanced, only after its picture downloads settle, so notes are
 * stored one after another while iDown, saveTime and noteBmobList are shared across threads.
 */
package com.calmezo.demo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.RemoteViews;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;

import java.util.List;

public class DownloadNote {
    /**
     * 从云端下载笔记的类
     */
    private String userID = null;
    private Context context;
    private DataBase dataBase;
    /**
     * Two handles from the same DataBase helper: the read handle checks whether a note already
     * exists and the write handle inserts rows. finishDownload closes both.
     */
    private SQLiteDatabase rSQLiteDatabase;
    private SQLiteDatabase wSQLiteDatabase;
    /**
     * Worker handler bound to handlerThread's looper; it stays null until StartDownload runs, so
     * nothing may be sent to it before then.
     */
    private Handler handler;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs this object. what 1 means the list just arrived or a note was settled, 3 means
     * the user has no cloud notes, and 4 means the query failed.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // While iDown is still inside the list, progress is the share already settled,
                    // rounded down by integer division. For example, 1 of 4 notes gives 1*100/4 =
                    // 25, and 1 of 3 gives 33.
                    if (iDown < noteBmobList.size()) {
                        progress = iDown * 100 / noteBmobList.size();
                        canDownload = true;
                        // Message 2 asks the worker handler to store the note at iDown; any what
                        // other than 1 goes to its storing branch.
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {
                        // Past the last note the run ends with broadcast code 1, and ShowProgress
                        // below still shows 100 in the notification.
                        progress = 100;
                        canDownload = false;
                        finishDownload(1);
                    }
                    ShowProgress();
                    break;
                case 3:
                    // With no notes to fetch, the run ends with code 3 and ShowProgress is never
                    // called, so no progress notification is posted.
                    canDownload = false;
                    finishDownload(3);
                    break;
                case 4:
                    canDownload = false;
                    finishDownload(4);
                    break;
            }
        }
    };
    private HandlerThread handlerThread;
    /**
     * Gate for the worker's storing branch: handler2 sets it true before each request and false
     * when the run ends.
     */
    private boolean canDownload = true;
    /**
     * Result of the cloud query, holding at most 1000 notes; iDown is the index of the next one to
     * store.
     */
    private List<NoteBmob> noteBmobList;
    private int iDown = 0;
    /**
     * Time of the note being stored, read again inside its download callbacks. The next note
     * overwrites it only after those callbacks have sent message 1.
     */
    private String saveTime;
    private int progress = 0;

    private RemoteViews views = null;
    /**
     * Replaced in ReadyForDownload; ShowProgress uses that replacement's contentView.
     */
    private Notification notification = new Notification();
    private NotificationManager manager = null;

    public DownloadNote(String userID, Context context) {
        this.userID = userID;
        this.context = context;
    }

    /**
     * Writes the current progress into the notification's custom view and reposts it under id 0,
     * so each call replaces the previous notification instead of adding another.
     */
    private void ShowProgress() {
        notification.contentView.setProgressBar(R.id.downloadProgress, 100, progress, false);
        notification.contentView.setTextViewText(R.id.progressNum, "已下载" + progress + "%");
        manager.notify(0, notification);
    }
    /**
     * Ends a run. It broadcasts AboutDownload with finishID (1 finished, 3 nothing to fetch, 4
     * query failed), closes both database handles and the helper, then quits the worker looper so
     * the worker handler receives no further messages.
     */
    private void finishDownload(int finishID) {
        Intent intent = new Intent();
        intent.setAction("AboutDownload");
        intent.putExtra("download", finishID);
        context.sendBroadcast(intent);

        if (rSQLiteDatabase.isOpen()) {
            rSQLiteDatabase.close();
        }
        if (wSQLiteDatabase.isOpen()) {
            wSQLiteDatabase.close();
        }
        dataBase.close();
        handlerThread.quit();
    }

    /**
     * Must be called first, because it creates the database handles, the notification and the
     * worker handler that everything else uses. The broadcast with code 0 tells listeners a run
     * has begun.
     */
    public void ReadyForDownload() {
        dataBase = new DataBase(context);
        wSQLiteDatabase = dataBase.getWritableDatabase();
        rSQLiteDatabase = dataBase.getReadableDatabase();
        Intent intent = new Intent();
        intent.setAction("AboutDownload");
        intent.putExtra("download", 0);
        context.sendBroadcast(intent);

        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.mipmap.studyman_icon, "下载进度", System.currentTimeMillis());
        views = new RemoteViews(context.getPackageName(), R.layout.download_progress);
        views.setProgressBar(R.id.downloadProgress, 100, progress, false);
        views.setTextViewText(R.id.progressNum, "已下载" + 0 + "%");
        notification.contentView = views;

        // StartDownload has to come before the thread below, which sends to the handler it
        // creates. Message 1 then starts the cloud query on the worker thread.
        StartDownload();
        new Thread() {
            public void run() {
                super.run();
                Message message = new Message();
                message.what = 1;//从网络下载笔记
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Starts the worker thread and its handler: what 1 runs the query, and any other what stores
     * the note at iDown.
     */
    private void StartDownload() {
        handlerThread = new HandlerThread("download");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    BmobQuery<NoteBmob> query = new BmobQuery<NoteBmob>();
                    // The query returns only this user's notes, at most 1000 per run.
                    query.addWhereEqualTo("userID", userID);
                    query.setLimit(1000);
                    query.findObjects(context, new FindListener<NoteBmob>() {
                        @Override
                        public void onSuccess(List<NoteBmob> list) {
                            // An empty result is not treated as an error: it ends the run with
                            // code 3, while a failed query ends it with code 4.
                            if (list.size() > 0) {
                                noteBmobList = list;
                                // Reset so that a new list is walked from its first note.
                                iDown = 0;
                                Message message = new Message();
                                message.what = 1;
                                handler2.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 3;
                                handler2.sendMessage(message);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            Message message = new Message();
                            message.what = 4;
                            handler2.sendMessage(message);
                        }
                    });
                } else {
                    // Any storing request that arrives after handler2 has cleared canDownload does
                    // nothing.
                    if (canDownload == true) {
                        final NoteBmob noteBmob = noteBmobList.get(iDown);

                        //取得该笔记的时间，用于判断本地是否已存在
                        saveTime = noteBmob.getNoteTime();

                        Cursor cursor;
                        // The note's time string serves as the key: if the local note table
                        // already has a row with the same time, this note is skipped.
                        cursor = rSQLiteDatabase.query("note", null, "time=?", new String[]{saveTime}, null, null, null, null);
                        int num = cursor.getCount();
                        cursor.close();

                        if (num == 0) {
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("content", noteBmob.getNoteContent());
                            contentValues.put("tag", noteBmob.getNoteTag());
                            contentValues.put("reason", noteBmob.getNoteReason());
                            contentValues.put("userTag", noteBmob.getAllTags());
                            contentValues.put("finish", noteBmob.getIfFinish());
                            contentValues.put("time", saveTime);
                            // Every row stored by this class is written with upload set to 1.
                            contentValues.put("upload", 1);

                            String picName = noteBmob.getNotePicName();
                            // A null or empty name means the note has no picture. Otherwise the
                            // note row is inserted only after the download settles, so on success
                            // it holds the returned file name.
                            if (picName != null && !picName.equals("")) {
                                BmobProFile.getInstance(context).download(picName, new DownloadListener() {
                                    @Override
                                    public void onSuccess(String fileName) {
                                        contentValues.put("pic", fileName);
                                        wSQLiteDatabase.insert("note", null, contentValues);

                                        // The answer row is linked to its note by noteTime and is
                                        // written whether or not an answer picture exists or
                                        // downloads.
                                        final ContentValues contentValues2 = new ContentValues();
                                        contentValues2.put("noteTime", saveTime);
                                        String picAnswerName = noteBmob.getNoteAnswerPicName();
                                        if (picAnswerName != null && !picAnswerName.equals("")) {
                                            BmobProFile.getInstance(context).download(picAnswerName, new DownloadListener() {
                                                @Override
                                                public void onSuccess(String fileAnswerName) {
                                                    contentValues2.put("pic", fileAnswerName);
                                                    wSQLiteDatabase.insert("answer", null, contentValues2);
                                                    // iDown advances only here, after both rows are
                                                    // written, so the following message 1 reports this
                                                    // note as done.
                                                    iDown++;

                                                    Message message = new Message();
                                                    message.what = 1;
                                                    handler2.sendMessage(message);
                                                }

                                                @Override
                                                public void onProgress(String s, int i) {

                                                }

                                                @Override
                                                public void onError(int i, String s) {
                                                    // A failed answer picture still produces an answer
                                                    // row, with an empty picture.
                                                    contentValues2.put("pic", "");
                                                    wSQLiteDatabase.insert("answer", null, contentValues2);
                                                    iDown++;

                                                    Message message = new Message();
                                                    message.what = 1;//下载好图片，即使为空
                                                    handler2.sendMessage(message);
                                                }
                                            });
                                        } else {
                                            contentValues2.put("pic", "");
                                            wSQLiteDatabase.insert("answer", null, contentValues2);
                                            iDown++;

                                            Message message = new Message();
                                            message.what = 1;//下载好图片，即使为空
                                            handler2.sendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onProgress(String s, int i) {

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        // If the note picture fails, both rows are still written
                                        // with empty pictures, and no answer picture download is
                                        // attempted.
                                        contentValues.put("pic", "");
                                        wSQLiteDatabase.insert("note", null, contentValues);

                                        ContentValues contentValues2 = new ContentValues();
                                        contentValues2.put("pic", "");
                                        contentValues2.put("noteTime", saveTime);
                                        wSQLiteDatabase.insert("answer", null, contentValues2);
                                        iDown++;

                                        Message message = new Message();
                                        message.what = 1;//下载好图片，即使为空
                                        handler2.sendMessage(message);
                                    }
                                });
                            } else {
                                // With no picture name, the note row is written at once. The answer
                                // row always exists: with its downloaded picture when it has one
                                // (written when the download settles), else at once with "".
                                contentValues.put("pic", "");
                                wSQLiteDatabase.insert("note", null, contentValues);

                                ContentValues contentValues2 = new ContentValues();
                                // Preset to empty, so the error callback below can insert this row
                                // unchanged.
                                contentValues2.put("pic", "");
                                contentValues2.put("noteTime", saveTime);
                                String picAnswerName = noteBmob.getNoteAnswerPicName();
                                if (picAnswerName != null && !picAnswerName.equals("")) {
                                    BmobProFile.getInstance(context).download(picAnswerName, new DownloadListener() {
                                        @Override
                                        public void onSuccess(String fileAnswerName) {
                                            contentValues2.put("pic", fileAnswerName);
                                            wSQLiteDatabase.insert("answer", null, contentValues2);
                                            iDown++;
                                            handler2.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void onProgress(String s, int i) {

                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            wSQLiteDatabase.insert("answer", null, contentValues2);
                                            iDown++;
                                            handler2.sendEmptyMessage(1);//下载好图片，即使为空
                                        }
                                    });
                                    // The callback inserts the answer row and sends message 1
                                    // itself, so the synchronous insert below must be skipped.
                                    return;
                                }
                                wSQLiteDatabase.insert("answer", null, contentValues2);
                                iDown++;

                                Message message = new Message();
                                message.what = 1;//下载好图片，即使为空
                                handler2.sendMessage(message);
                            }
                        } else {
                            //本地已存在该笔记，跳过
                            iDown++;
                            // A skipped note still advances iDown and reports back, which keeps
                            // the progress count and the walk through the list moving.
                            Message message = new Message();
                            message.what = 1;
                            handler2.sendMessage(message);
                        }
                    }
                }
            }
        };
    }
}
