// Stand-in for the LoadToast library: a small label over the activity's content showing the text
// while work runs, then a done (✓) or failed (✗) mark, then gone.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the text in a label pinned to the top of the activity's content; success or error marks it
 * and removes it one second later, and a non-Activity context shows nothing.
 */
public class LoadToast {
    private final TextView view;
    private final ViewGroup parent;
    private String text = "";
    private final Runnable hide = new Runnable() {
        public void run() {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }
    };

    public LoadToast(Context context) {
        view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(32, 16, 32, 16);
        parent = context instanceof Activity
                ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
    }

    public void setText(String text) {
        this.text = text;
        view.setText(text);
    }

    public void setTranslationY(int pixels) {
        view.setTranslationY(pixels);
    }

    public void show() {
        if (parent == null) return;
        view.removeCallbacks(hide);
        view.setText(text);
        view.setBackgroundColor(0xEE424242);
        if (view.getParent() == null)
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void success() {
        finish("✓ " + text, 0xEE2E7D32);
    }

    public void error() {
        finish("✗ " + text, 0xEEC62828);
    }

    private void finish(String mark, int colour) {
        if (view.getParent() == null) return;
        view.setText(mark);
        view.setBackgroundColor(colour);
        view.postDelayed(hide, 1000);
    }
}
