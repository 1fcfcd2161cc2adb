// Stand-in for the Bmob SDK's BmobObject: a row of the local Bmob store (see Store.java). Each model
// class is one table; its declared String, Integer and List<String> fields are the columns.
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** Adds this object as a new row; it gets its objectId and createdAt. */
    public void save(Context context, final SaveListener listener) {
        final String table = Store.table(getClass());
        try {
            synchronized (Store.LOCK) {
                JSONArray rows = Store.read(context, table);
                JSONObject row = new JSONObject();
                Store.put(this, row);
                String time = Store.now();
                row.put("objectId", Store.newId());
                row.put("createdAt", time);
                row.put("updatedAt", time);
                rows.put(row);
                Store.write(context, table, rows);
                objectId = row.getString("objectId");
            }
            Store.post(new Runnable() {
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (Exception e) {
            fail(listener, Store.OTHER, e.toString());
        }
    }

    /** Writes only the fields set (non-null) on this object into the row with that id. */
    public void update(Context context, final String objectId, final UpdateListener listener) {
        String table = Store.table(getClass());
        try {
            synchronized (Store.LOCK) {
                JSONArray rows = Store.read(context, table);
                int i = Store.indexOf(rows, objectId);
                if (i < 0) {
                    fail(listener, Store.NOT_FOUND, "object not found for " + objectId);
                    return;
                }
                JSONObject row = rows.getJSONObject(i);
                Store.put(this, row);
                row.put("updatedAt", Store.now());
                Store.write(context, table, rows);
            }
            Store.post(new Runnable() {
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (Exception e) {
            fail(listener, Store.OTHER, e.toString());
        }
    }

    /** Removes the row whose id was set with setObjectId. */
    public void delete(Context context, final DeleteListener listener) {
        String table = Store.table(getClass());
        try {
            synchronized (Store.LOCK) {
                JSONArray rows = Store.read(context, table);
                int i = Store.indexOf(rows, objectId);
                if (i < 0) {
                    fail(listener, Store.NOT_FOUND, "object not found for " + objectId);
                    return;
                }
                rows.remove(i);
                Store.write(context, table, rows);
            }
            Store.post(new Runnable() {
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (Exception e) {
            fail(listener, Store.OTHER, e.toString());
        }
    }

    /** Posts onFailure(code, msg) of any of the plain listeners. */
    static void fail(final Object listener, final int code, final String msg) {
        Store.post(new Runnable() {
            public void run() {
                if (listener instanceof SaveListener) ((SaveListener) listener).onFailure(code, msg);
                else if (listener instanceof UpdateListener) ((UpdateListener) listener).onFailure(code, msg);
                else if (listener instanceof DeleteListener) ((DeleteListener) listener).onFailure(code, msg);
            }
        });
    }
}
