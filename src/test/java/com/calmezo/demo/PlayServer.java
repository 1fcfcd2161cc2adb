package com.calmezo.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

/** Area E's tests play the cloud through the Bmob stand-in's own API, and wait for the app's workers. */
final class PlayServer {
    private static final SaveListener IGNORE = new SaveListener() {
        public void onSuccess() {
        }

        public void onFailure(int code, String msg) {
        }
    };

    /** Saves a row of the model's table; fields given as name, value pairs. */
    static <T extends BmobObject> T save(Context c, Class<T> type, Object... fields) throws Exception {
        T row = type.getDeclaredConstructor().newInstance();
        for (int i = 0; i < fields.length; i += 2) {
            Field f = type.getDeclaredField((String) fields[i]);
            f.setAccessible(true);
            f.set(row, fields[i + 1]);
        }
        row.save(c, IGNORE);
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** The rows the store holds for a model class. */
    static JSONArray rows(Context c, Class<?> type) throws Exception {
        File f = new File(c.getFilesDir(), "bmob/" + type.getSimpleName() + ".json");
        return new JSONArray(f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "[]");
    }

    /** An account with its Users row, signed in as LogIn leaves it; returns the Users id. */
    static String signIn(Context c, String email, String name) throws Exception {
        BmobUser user = new BmobUser();
        user.setUsername(email);
        user.setPassword("pw");
        user.setEmail(email);
        user.signUp(c, IGNORE);
        String id = save(c, Users.class, "userEmail", email, "userName", name).getObjectId();
        c.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("hasUser", 1)
                .putString("UserEmail", email).putString("UserName", name).putString("UserId", id).commit();
        return id;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
