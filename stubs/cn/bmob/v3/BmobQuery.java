// Stand-in for the Bmob SDK's BmobQuery<T>: filters, sorts and limits the rows of one table of
// the local Bmob store (see Store.java).
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

public class BmobQuery<T> {
    private final Map<String, Object> where = new LinkedHashMap<>();
    /**
     * With no setLimit call, this stub returns every matching row, unlike the Bmob SDK, whose
     * queries return ten rows by default.
     */
    private int limit = -1;
    private String order;

    public void addWhereEqualTo(String key, Object value) {
        where.put(key, value);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** "field" ascending, "-field" descending; createdAt and updatedAt too. */
    public void order(String order) {
        this.order = order;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(Context context, final FindListener<T> listener) {
        Class<T> type = (Class<T>) Store.typeOf(listener, FindListener.class);
        try {
            final List<T> found = new ArrayList<>();
            for (JSONObject row : rows(context, type)) found.add(Store.from(row, type));
            Store.post(new Runnable() {
                public void run() {
                    listener.onSuccess(found);
                }
            });
        } catch (final Exception e) {
            Store.post(new Runnable() {
                public void run() {
                    listener.onError(Store.OTHER, e.toString());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public void getObject(Context context, final String objectId, final GetListener<T> listener) {
        Class<T> type = (Class<T>) Store.typeOf(listener, GetListener.class);
        T object = null;
        String error = "object not found for " + objectId;
        try {
            synchronized (Store.LOCK) {
                JSONArray rows = Store.read(context, Store.table(type));
                int i = Store.indexOf(rows, objectId);
                if (i >= 0) object = Store.from(rows.getJSONObject(i), type);
            }
        } catch (Exception e) {
            error = e.toString();
        }
        final T result = object;
        final String msg = error;
        Store.post(new Runnable() {
            public void run() {
                if (result != null) listener.onSuccess(result);
                else listener.onFailure(Store.NOT_FOUND, msg);
            }
        });
    }

    public void count(Context context, Class<T> type, final CountListener listener) {
        try {
            final int n = rows(context, type).size();
            Store.post(new Runnable() {
                public void run() {
                    listener.onSuccess(n);
                }
            });
        } catch (final Exception e) {
            Store.post(new Runnable() {
                public void run() {
                    listener.onFailure(Store.OTHER, e.toString());
                }
            });
        }
    }

    /** The matching rows, sorted and limited. */
    private List<JSONObject> rows(Context context, Class<?> type) throws Exception {
        JSONArray all;
        synchronized (Store.LOCK) {
            all = Store.read(context, Store.table(type));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, Object> w : where.entrySet())
                match &= same(row.opt(w.getKey()), w.getValue());
            if (match) rows.add(row);
        }
        if (order != null) {
            final boolean desc = order.startsWith("-");
            final String key = desc ? order.substring(1) : order;
            // Rows are kept in the order they were saved; reversing first keeps the newest first
            // among equal values when sorting descending.
            if (desc) Collections.reverse(rows);
            Collections.sort(rows, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    int c = compareValues(a.opt(key), b.opt(key));
                    return desc ? -c : c;
                }
            });
        }
        if (limit >= 0 && rows.size() > limit) rows = rows.subList(0, limit);
        return rows;
    }

    private static boolean same(Object stored, Object wanted) {
        if (stored == null || stored == JSONObject.NULL) return wanted == null;
        if (stored instanceof Number && wanted instanceof Number)
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        return stored.equals(wanted);
    }

    private static int compareValues(Object a, Object b) {
        boolean na = a == null || a == JSONObject.NULL, nb = b == null || b == JSONObject.NULL;
        if (na || nb) return na == nb ? 0 : na ? -1 : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
