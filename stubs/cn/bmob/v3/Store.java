// Stand-in for the Bmob cloud itself: the tables the SDK keeps on the server are kept here on the
// device, one JSON file per model class under the app's files folder (files/bmob/<Table>.json).
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class Store {
    static final int NOT_FOUND = 101;
    static final int OTHER = 9015;
    /** Guards every read-modify-write of a table file; callers use many worker threads. */
    static final Object LOCK = new Object();

    private Store() {
    }

    /** The SDK answers on the main thread. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String table(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
    }

    private static File file(Context ctx, String table) {
        File dir = new File(ctx.getApplicationContext().getFilesDir(), "bmob");
        dir.mkdirs();
        return new File(dir, table + ".json");
    }

    static JSONArray read(Context ctx, String table) throws IOException, JSONException {
        File f = file(ctx, table);
        if (!f.exists()) return new JSONArray();
        byte[] b = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < b.length) n += in.read(b, n, b.length - n);
        }
        return new JSONArray(new String(b, StandardCharsets.UTF_8));
    }

    static void write(Context ctx, String table, JSONArray rows) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file(ctx, table))) {
            out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static int indexOf(JSONArray rows, String objectId) {
        for (int i = 0; i < rows.length(); i++)
            if (rows.optJSONObject(i).optString("objectId").equals(objectId)) return i;
        return -1;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The model's own fields, from its class up to (not including) BmobObject. */
    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != BmobObject.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
        return list;
    }

    /** Copies the object's non-null fields into the row. */
    static void put(BmobObject o, JSONObject row) throws JSONException {
        try {
            for (Field f : fields(o.getClass())) {
                Object v = f.get(o);
                if (v instanceof List) row.put(f.getName(), new JSONArray((List<?>) v));
                else if (v != null) row.put(f.getName(), v);
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
    }

    static <T> T from(JSONObject row, Class<T> c) {
        try {
            T o = c.getDeclaredConstructor().newInstance();
            ((BmobObject) o).setObjectId(row.optString("objectId"));
            for (Field f : fields(c)) {
                Object v = row.opt(f.getName());
                if (v == null || v == JSONObject.NULL) continue;
                if (f.getType() == String.class) f.set(o, String.valueOf(v));
                else if (f.getType() == Integer.class) f.set(o, ((Number) v).intValue());
                else if (List.class.isAssignableFrom(f.getType())) {
                    JSONArray a = (JSONArray) v;
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) list.add(a.isNull(i) ? null : a.getString(i));
                    f.set(o, list);
                } else f.set(o, v);
            }
            return o;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The model class a FindListener<T> / GetListener<T> subclass was written for. */
    static Class<?> typeOf(Object listener, Class<?> base) {
        for (Class<?> c = listener.getClass(); c != null && c != base; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
                Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (a instanceof Class) return (Class<?>) a;
            }
        }
        throw new IllegalArgumentException("no table type on " + listener.getClass());
    }
}
