package com.calmezo.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the notes tests (area F). */
class Notes {
    /** UseDatabase's static handles outlive a test: point them at this test's database (the one the screens open). */
    static void freshDatabase() throws Exception {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        set("dataBase", db);
        set("rSQLiteDatabase", db.getReadableDatabase());
        set("wSQLiteDatabase", db.getWritableDatabase());
    }

    /** Empties the database the handles point at, so later test classes in this JVM find none of these notes. */
    static void clean() throws Exception {
        Field f = UseDatabase.class.getDeclaredField("wSQLiteDatabase");
        f.setAccessible(true);
        SQLiteDatabase w = (SQLiteDatabase) f.get(null);
        Cursor c = w.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (c.moveToNext()) w.delete(c.getString(0), null, null);
        c.close();
    }

    private static void set(String name, Object value) throws Exception {
        Field f = UseDatabase.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A note as AddNote stores it; returns its _noteId. */
    static int add(String subject, String content, int stars, int finish, String userTag, String pic) {
        String time = content + "@" + System.nanoTime();
        ContentValues note = new ContentValues();
        note.put("content", content);
        note.put("time", time);
        note.put("tag", subject);
        note.put("roundTime", -1);
        note.put("reason", "粗心");
        note.put("pic", pic);
        note.put("starNum", stars);
        note.put("finish", finish);
        note.put("userTag", userTag);
        ContentValues answer = new ContentValues();
        answer.put("noteTime", time);
        answer.put("pic", "");
        ContentValues subjectRow = null;
        if (UseDatabase.getClassName(subject) == 0) {
            subjectRow = new ContentValues();
            subjectRow.put("className", subject);
            subjectRow.put("classColor", 0xFF27AE60);
        }
        UseDatabase.AddNewNote(note, answer, subjectRow);
        Cursor c = UseDatabase.getDataWhere("note", "time", time, null);
        c.moveToFirst();
        int id = c.getInt(c.getColumnIndex("_noteId"));
        c.close();
        return id;
    }

    /** Lays a list out at a phone's size so that its rows exist. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    static int count(String table, String column, String value) {
        Cursor c = UseDatabase.getDataWhere(table, column, value, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A small picture file, as the camera or the gallery gives. */
    static File picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
