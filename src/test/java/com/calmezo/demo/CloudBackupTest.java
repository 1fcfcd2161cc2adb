/*
 * Exercises cloud backup and restore from start to end under Robolectric, using Bmob queries and
 * saves whose data the tests reach through files under the app's files directory:
 * bmob/NoteBmob.json for notes and bmob/files for pictures. Tests seed local rows the way AddNote
 * does, or cloud objects through save. They start UpLoadService or DownloadService either directly
 * or through the account screen's controls, then poll the main looper until the progress
 * broadcasts arrive: the upload extra of AboutUpload, and the download extra of AboutDownload.
 * Results are checked against those codes, user u1's cloud data, the local tables and the posted
 * notifications. To stop or break a job midway, some tests sleep and run main-looper tasks one at
 * a time, and they record what worker threads throw.
 */
package com.calmezo.demo;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

/** Backup (UpLoadService), restore (DownloadService, DownloadBroadcast) and DownloadNote through the Bmob stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    /**
     * Every helper uses this one Robolectric application, so its preferences, broadcasts and
     * started services are what the asserts read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes up to 300 tries with a 10 ms sleep each, about 3 s, idling the main looper so
        // callbacks posted from worker threads run. The final assert fails the test on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The "upload"/"download" codes of the broadcasts sent so far with that action. */
    private List<Integer> sent(String action, String key) {
        List<Integer> codes = new ArrayList<>();
        // Broadcasts come back in send order, and -1 marks a broadcast of the action that lacks
        // the extra. So List.of(2) means exactly one broadcast, carrying 2.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction())) codes.add(i.getIntExtra(key, -1));
        return codes;
    }

    /** The times of the cloud notes of user u1, and after them the points of u1's cloud exams. */
    private List<String> cloud() {
        List<String> found = new ArrayList<>();
        // Notes are queried and their callback idled through before exams are queried. This fixes
        // the order as notes first, then exams. Errors are ignored and simply leave the list
        // shorter.
        BmobQuery<NoteBmob> notes = new BmobQuery<>();
        notes.addWhereEqualTo("userID", "u1");
        notes.findObjects(app, new FindListener<NoteBmob>() {
            public void onSuccess(List<NoteBmob> list) {
                for (NoteBmob n : list) found.add(n.getNoteTime());
            }

            public void onError(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        BmobQuery<ExamBmob> exams = new BmobQuery<>();
        exams.addWhereEqualTo("userID", "u1");
        exams.findObjects(app, new FindListener<ExamBmob>() {
            public void onSuccess(List<ExamBmob> list) {
                for (ExamBmob e : list) found.add(e.getExamClass() + e.getExamPoint());
            }

            public void onError(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    private void serve(BmobObject o) {
        // Save results are ignored. Idling right after lets the save's posted callback run before
        // the test goes on.
        o.save(app, new SaveListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The content is built from the time so each note differs. An empty picture name means the
     * note has no picture.
     */
    private static NoteBmob note(String user, String time, String tag, String pic, String answerPic) {
        NoteBmob n = new NoteBmob();
        n.setUserID(user);
        n.setNoteTime(time);
        n.setNoteContent("题" + time);
        n.setNoteTag(tag);
        n.setNoteReason("粗心");
        n.setNotePicName(pic);
        n.setNoteAnswerPicName(answerPic);
        return n;
    }

    private static ExamBmob exam(String user, int id, String subject) {
        // The id fills examID, the time "t" + id and the point 100 + id, so id 2 gives time "t2"
        // and point 102.
        ExamBmob e = new ExamBmob();
        e.setUserID(user);
        e.setExamID(id);
        e.setExamClass(subject);
        e.setExamTime("t" + id);
        e.setExamDate("2016-06-0" + id);
        e.setExamPoint(100 + id);
        return e;
    }

    /** A note as AddNote stores it: note, answer and repeat rows. */
    private static void localNote(SQLiteDatabase db, String time, String pic, String answerPic) {
        // Every note gets the three rows shown, linked by the time: the answer and repeat rows
        // refer to it through noteTime.
        ContentValues v = new ContentValues();
        v.put("content", "题" + time);
        v.put("time", time);
        v.put("tag", "物理");
        v.put("reason", "粗心");
        v.put("pic", pic);
        v.put("roundTime", 1);
        db.insert("note", null, v);
        v = new ContentValues();
        v.put("noteTime", time);
        v.put("pic", answerPic);
        db.insert("answer", null, v);
        v = new ContentValues();
        v.put("noteTime", time);
        v.put("num", 0);
        db.insert("repeat", null, v);
    }

    private List<String> column(String sql) {
        List<String> list = new ArrayList<>();
        // Each value is read as text from the first column, so integer columns such as _examId
        // come back as "2" or "5". try-with-resources closes the cursor.
        try (Cursor c = new DataBase(app).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return list;
    }

    private String notified(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The outer shadowOf wraps the Notification found under that id. With no notification
        // under the id it has nothing to read, and the call throws.
        return shadowOf(shadowOf(nm).getNotification(id)).getContentTitle().toString();
    }

    /** Clicks the backup or restore control of the account screen and runs the service it starts. */
    private ServiceController<?> ask(int control) {
        // The user id is written before the screen is built. startCommand(0, 1) runs the service
        // with start id 1, and later stop intents use id 2.
        app.getSharedPreferences("User", MODE_PRIVATE).edit().putString("UserId", "u1").commit();
        SettingUsers screen = Robolectric.buildActivity(SettingUsers.class).setup().get();
        screen.findViewById(control).performClick();
        Intent started = shadowOf(screen).getNextStartedService();
        // Robolectric records started services without running them, so the recorded intent is
        // used to build and start the matching service.
        return (control == R.id.backupNotes ? Robolectric.buildService(UpLoadService.class, started)
                : Robolectric.buildService(DownloadService.class, started)).create().startCommand(0, 1);
    }

    @Test
    public void backupAtAppStartUploadsNotesWithoutPicturesAndExams() throws Exception {
        SQLiteDatabase db = new DataBase(app).getWritableDatabase();
        localNote(db, "n1", "", "");
        localNote(db, "n2", "/sdcard/q.png", "");    // notes with a picture are passed over
        localNote(db, "n3", "", "/sdcard/a.png");
        localNote(db, "n4", "", "");
        for (int i = 1; i <= 2; i++) {
            ContentValues v = new ContentValues();
            v.put("class", "数学");
            v.put("time", "t" + i);
            v.put("date", "2016-06-0" + i);
            v.put("point", 120 + i);
            db.insert("exam", null, v);
        }
        app.getSharedPreferences("User", MODE_PRIVATE).edit().putString("UserId", "u1").commit();
        app.getSharedPreferences("Settings", MODE_PRIVATE).edit().putInt("alwaysBackup", 1).commit();
        // Both onCreate calls run with alwaysBackup set to 1, so the only difference between them
        // is the sign-up in between.
        app.onCreate();                                        // signed out: no backup
        assertNull(shadowOf(app).getNextStartedService());
        BmobUser user = new BmobUser();
        user.setUsername("tom@mail.cn");
        user.setPassword("pw");
        user.setEmail("tom@mail.cn");
        // signUp completes once the main looper is idled. After that, the second onCreate starts
        // UpLoadService.
        user.signUp(app, new SaveListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpLoadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UpLoadService.class, started).create().startCommand(0, 1);
        waitFor(() -> !sent("AboutUpload", "upload").isEmpty());

        // In these tests a backup that finishes sends 1, a stopped one sends 2 and a failed save
        // sends 4.
        assertEquals(List.of(1), sent("AboutUpload", "upload"));
        assertEquals(UpLoadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // n2 and n3 are left out because each has a question or answer picture. The exams follow
        // the notes with points 120 + i, that is 121 and 122.
        assertEquals(List.of("n1", "n4", "数学121", "数学122"), cloud());
    }

    @Test
    public void stopMidwayEndsTheBackup() throws Exception {
        SQLiteDatabase db = new DataBase(app).getWritableDatabase();
        for (int i = 1; i <= 5; i++) localNote(db, "n" + i, "", "");
        ServiceController<?> service = ask(R.id.backupNotes);
        File table = new File(app.getFilesDir(), "bmob/NoteBmob.json");     // the stand-in's table
        // Waits until the notes file exists and the main looper has a queued task, that is, until
        // the first save's callback is waiting.
        for (int i = 0; i < 300 && (!table.exists() || shadowOf(Looper.getMainLooper()).isIdle()); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();                // first note saved; the second is in flight
        // Waits for the next save's callback to be queued, so the stop below lands while a save is
        // in progress.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // An intent with start 0 asks the running service to stop. It is delivered as a second
        // command on the same service, with start id 2.
        service.withIntent(new Intent(app, UpLoadService.class).putExtra("start", 0)).startCommand(0, 2);
        // The sleep gives the worker time to act on the stop before idling delivers its
        // broadcasts.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(2), sent("AboutUpload", "upload"));
        assertEquals(UpLoadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Only n1 and n2 of the five notes reached the cloud, so nothing was saved after the stop.
        assertEquals(List.of("n1", "n2"), cloud());
    }

    /**
     * Runs start, then main-looper tasks one at a time for a while, so that a worker's step ends
     * before the next task; returns what the workers threw meanwhile.
     */
    private static List<Throwable> runSlowly(Runnable start) throws InterruptedException {
        // A Vector is used because the handler is called from worker threads while the test thread
        // later reads the list.
        List<Throwable> crashes = new Vector<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the default handler so worker exceptions are collected instead of printed. The
        // previous handler is put back afterwards.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        start.run();
        // Runs 60 rounds of a 20 ms sleep and one main-looper task, about 1.2 s in all, so each
        // worker step can finish before the next callback runs.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.setDefaultUncaughtExceptionHandler(old);
        return crashes;
    }

    @Test
    public void aFailedNoteSaveEndsTheExamChainToo() throws Exception {
        SQLiteDatabase db = new DataBase(app).getWritableDatabase();
        localNote(db, "n1", "", "");
        for (int i = 1; i <= 3; i++) {
            ContentValues v = new ContentValues();
            v.put("class", "数学");
            v.put("time", "t" + i);
            v.put("point", 120 + i);
            db.insert("exam", null, v);
        }
        // The folder is made first so the unreadable notes file can be written into it.
        new File(app.getFilesDir(), "bmob").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "bmob/NoteBmob.json"))) {
            out.write("not json".getBytes());                   // the note save fails
        }
        Intent start = new Intent(app, UpLoadService.class).putExtra("UserId", "u1");
        // The service is only created here. onStartCommand is called inside runSlowly so that the
        // workers' exceptions are caught.
        UpLoadService service = Robolectric.buildService(UpLoadService.class, start).create().get();
        List<Throwable> crashes = runSlowly(() -> service.onStartCommand(start, 0, 1));

        assertEquals(List.of(), crashes);
        // A single 4 and nothing after it shows that the three exams were not sent once the note
        // save failed.
        assertEquals(List.of(4), sent("AboutUpload", "upload"));
    }

    @Test
    public void aStopWithNothingRunningIsIgnored() {
        ServiceController<UpLoadService> up = Robolectric.buildService(UpLoadService.class,
                new Intent(app, UpLoadService.class).putExtra("start", 0)).create().startCommand(0, 1);
        ServiceController<DownloadService> down = Robolectric.buildService(DownloadService.class,
                new Intent(app, DownloadService.class).putExtra("start", 0)).create().startCommand(0, 1);

        // Both services stop themselves and send no progress broadcast.
        assertTrue(shadowOf(up.get()).isStoppedBySelf());
        assertTrue(shadowOf(down.get()).isStoppedBySelf());
        assertEquals(List.of(), sent("AboutUpload", "upload"));
    }

    @Test
    public void restoreEndsCleanlyWhenStoppedOrFailed() throws Exception {
        File files = new File(app.getFilesDir(), "bmob/files");
        files.mkdirs();
        // An empty q.png under bmob/files serves as the note's cloud picture.
        new FileOutputStream(new File(files, "q.png")).close();
        serve(note("u1", "n1", "物理", "q.png", ""));
        Intent start = new Intent(app, DownloadService.class).putExtra("UserId", "u1");
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
        service.get().onStartCommand(start, 0, 1);              // no idling, so the picture can come after the stop
        File copy = new File(app.getFilesDir(), "BmobDownload/q.png");
        for (int i = 0; i < 300 && !copy.exists(); i++) {       // until the picture download has begun
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        runSlowly(() -> service.withIntent(new Intent(app, DownloadService.class).putExtra("start", 0)).startCommand(0, 2));
        // The stop came while the picture was being copied, and no note row was written.
        assertEquals(List.of(), column("SELECT time FROM note"));

        serve(exam("u1", 2, "数学"));
        // The exam is in the cloud, but the notes file is made unreadable so the note query fails
        // first.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "bmob/NoteBmob.json"))) {
            out.write("not json".getBytes());                   // the note query fails
        }
        List<Throwable> crashes = runSlowly(() -> ask(R.id.restoreNotes));

        assertEquals(List.of(), crashes);
        // 2 comes from the stopped restore and 4 from the failed one, in the order the two runs
        // happened.
        assertEquals(List.of(2, 4), sent("AboutDownload", "download"));
        // The exam was not stored either, since the failed note query ended the whole restore.
        assertEquals(List.of(), column("SELECT _examId FROM exam"));
    }

    @Test
    public void restoreFillsTheTablesOnceAndNotifies() throws Exception {
        // The cloud is still empty here, so the restore sends 3 and posts its notification under
        // id 3.
        ask(R.id.restoreNotes);
        waitFor(() -> sent("AboutDownload", "download").contains(3));
        assertEquals("别闹。。=_=", notified(3));             // nothing in the cloud

        File files = new File(app.getFilesDir(), "bmob/files");
        files.mkdirs();
        for (String name : new String[]{"q.png", "a.png"})
            try (FileOutputStream out = new FileOutputStream(new File(files, name))) {
                out.write(name.getBytes());
            }
        serve(note("u1", "n1", "物理", "", ""));
        serve(note("u1", "n2", "化学", "q.png", "a.png"));
        // This note belongs to u2, so a restore for u1 must leave it out; the tables and class
        // list below show that.
        serve(note("u2", "n3", "语文", "", ""));
        serve(exam("u1", 2, "数学"));
        serve(exam("u1", 5, "数学"));
        for (int run = 1; run <= 2; run++) {                 // a second restore adds nothing
            ask(R.id.restoreNotes);
            final int n = run;
            // Waits until 1 has been sent once per run, so the second restore has finished before
            // the tables are checked.
            waitFor(() -> sent("AboutDownload", "download").stream().filter(c -> c == 1).count() == n);
        }

        assertEquals("下载已完成", notified(1));
        assertEquals(List.of("n1", "n2"), column("SELECT time FROM note ORDER BY time"));
        // substr(pic, -5) keeps the last five characters. "a.png" is exactly five, and an empty
        // path stays empty.
        assertEquals(List.of("", "a.png"), column("SELECT substr(pic, -5) FROM answer ORDER BY noteTime"));
        // The note's picture path points to a file that was really copied to the device.
        assertTrue(new File(column("SELECT pic FROM note WHERE time='n2'").get(0)).isFile());
        assertEquals(List.of("n1", "n2"), column("SELECT noteTime FROM repeat ORDER BY noteTime"));
        assertEquals(List.of("化学", "物理"), column("SELECT className FROM class ORDER BY className"));
        // Two restores still leave one row per exam id, read back as text.
        assertEquals(List.of("2", "5"), column("SELECT _examId FROM exam ORDER BY _examId"));
    }

    @Test
    public void downloadNoteFillsNoteAndAnswerTables() throws Exception {
        // n1 already exists locally, so the download must not add it a second time.
        localNote(new DataBase(app).getWritableDatabase(), "n1", "", "");
        File files = new File(app.getFilesDir(), "bmob/files");
        files.mkdirs();
        new FileOutputStream(new File(files, "q.png")).close();
        new FileOutputStream(new File(files, "a.png")).close();
        serve(note("u1", "n1", "物理", "", ""));
        serve(note("u1", "n2", "化学", "q.png", ""));
        serve(note("u1", "n3", "化学", "", "a.png"));           // an answer picture only
        new DownloadNote("u1", app).ReadyForDownload();
        waitFor(() -> sent("AboutDownload", "download").contains(1));

        // 0 and then 1 are the only download codes DownloadNote sends here.
        assertEquals(List.of(0, 1), sent("AboutDownload", "download"));
        assertEquals(List.of("n1", "n2", "n3"), column("SELECT time FROM note ORDER BY time"));
        assertEquals(List.of("n1", "n2", "n3"), column("SELECT noteTime FROM answer ORDER BY noteTime"));
        // The downloaded note with a picture is stored with upload set to 1.
        assertTrue(column("SELECT pic FROM note WHERE time='n2' AND upload=1").get(0).endsWith("q.png"));
        assertTrue(column("SELECT pic FROM answer WHERE noteTime='n3'").get(0).endsWith("a.png"));
    }
}
