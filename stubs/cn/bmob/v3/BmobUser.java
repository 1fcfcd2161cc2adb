// Stand-in for the Bmob SDK's BmobUser: accounts are rows of the local Bmob store's "_User" table
// (see Store.java); the signed-in one is remembered in SharedPreferences "bmob_user".
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String email;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private static SharedPreferences signedIn(Context context) {
        return context.getSharedPreferences("bmob_user", Context.MODE_PRIVATE);
    }

    private static JSONObject find(Context context, String key, String value) throws Exception {
        JSONArray rows = Store.read(context, "_User");
        for (int i = 0; i < rows.length(); i++)
            if (value != null && value.equals(rows.getJSONObject(i).optString(key, null)))
                return rows.getJSONObject(i);
        return null;
    }

    /** A new account (202: name taken, 301: not an email address), then signed in. */
    public void signUp(final Context context, final SaveListener listener) {
        try {
            synchronized (Store.LOCK) {
                if (email != null && !email.contains("@")) {
                    fail(listener, 301, "email Must be valid email address.");
                    return;
                }
                // Only a taken username is refused here. The Bmob SDK also refuses an email
                // already in use, with code 203.
                if (find(context, "username", username) != null) {
                    fail(listener, 202, "username '" + username + "' already taken.");
                    return;
                }
                save(context, new SaveListener() {
                    public void onSuccess() {
                        signedIn(context).edit().putString("objectId", getObjectId()).apply();
                        listener.onSuccess();
                    }

                    public void onFailure(int code, String msg) {
                        listener.onFailure(code, msg);
                    }
                });
            }
        } catch (Exception e) {
            fail(listener, Store.OTHER, e.toString());
        }
    }

    /** Signs in with the name and password set on this object (101: wrong pair). */
    public void login(Context context, final SaveListener listener) {
        try {
            JSONObject row;
            synchronized (Store.LOCK) {
                row = find(context, "username", username);
            }
            if (row == null || password == null || !password.equals(row.optString("password"))) {
                fail(listener, 101, "username or password incorrect.");
                return;
            }
            setObjectId(row.getString("objectId"));
            signedIn(context).edit().putString("objectId", getObjectId()).apply();
            Store.post(new Runnable() {
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (Exception e) {
            fail(listener, Store.OTHER, e.toString());
        }
    }

    /** The signed-in user, or null. */
    public static BmobUser getCurrentUser(Context context) {
        String id = signedIn(context).getString("objectId", null);
        if (id == null) return null;
        try {
            synchronized (Store.LOCK) {
                JSONObject row = find(context, "objectId", id);
                return row == null ? null : Store.from(row, BmobUser.class);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void logOut(Context context) {
        signedIn(context).edit().remove("objectId").apply();
    }

    /** Succeeds only for the email of a known account; no mail leaves the device. */
    public static void resetPasswordByEmail(Context context, String email, final ResetPasswordByEmailListener listener) {
        boolean known;
        try {
            synchronized (Store.LOCK) {
                known = find(context, "email", email) != null;
            }
        } catch (Exception e) {
            known = false;
        }
        final boolean ok = known;
        Store.post(new Runnable() {
            public void run() {
                if (ok) listener.onSuccess();
                else listener.onFailure(205, "no user found with email");
            }
        });
    }
}
