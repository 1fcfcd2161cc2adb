// Stand-in for the MaterialShowcaseView library's MaterialShowcaseSequence: a first-use guide that
// shows each item's text in turn (a dialog with the item's dismiss button) and, once the last one is
// dismissed, never again for that id (SharedPreferences "showcase").
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String id;
    private ShowcaseConfig config = new ShowcaseConfig();
    private final List<String[]> items = new ArrayList<>();
    private final List<View> targets = new ArrayList<>();

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(View target, String content, String dismissText) {
        targets.add(target);
        items.add(new String[]{content, dismissText});
    }

    public void start() {
        if (!done().getBoolean(id, false)) showAfterDelay(0);
    }

    private SharedPreferences done() {
        return activity.getSharedPreferences("showcase", Context.MODE_PRIVATE);
    }

    private void showAfterDelay(final int i) {
        if (i == items.size()) {
            done().edit().putBoolean(id, true).apply();
            return;
        }
        // Unlike the library, which draws its showcase over the target view, this stub uses the
        // target only to post the delayed step and shows a plain dialog that does not point at the
        // target.
        targets.get(i).postDelayed(new Runnable() {
            public void run() {
                if (activity.isFinishing()) return;
                new AlertDialog.Builder(activity)
                        .setMessage(items.get(i)[0])
                        .setPositiveButton(items.get(i)[1], null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                showAfterDelay(i + 1);
                            }
                        })
                        .show();
            }
        }, config.delay);
    }
}
