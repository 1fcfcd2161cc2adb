// Stand-in for the JPush SDK's JPushInterface: there is no push server here, so it only keeps the
// on/off state the user chose (SharedPreferences "jpush") and names the broadcast a push receiver
// (MyReceiver) listens for when the user opens a pushed notification.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Sent when the user opens a pushed notification; the text is in EXTRA_ALERT. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private JPushInterface() {
    }

    public static void resumePush(Context context) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("stopped", false).apply();
    }

    public static void stopPush(Context context) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).apply();
    }
}
