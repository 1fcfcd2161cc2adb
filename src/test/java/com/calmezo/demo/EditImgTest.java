/*
 * Drives the picture editor from a note's picture under Robolectric. The test seeds a database
 * note that points at a generated image and follows the picture click into the editor. It then
 * checks two outcomes: leaving without saving keeps the file's bytes as they were, and drawing
 * then saving rewrites the file as PNG. The open helper waits until the editor's view holds a
 * drawable before anything touches it, and the stroke helper fakes a three-event finger stroke.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditImgTest {

    @After
    public void clean() throws Exception {
        // @After runs this after each test, including a failing one, so state set up through Notes
        // does not carry into the next test.
        Notes.clean();
    }

    /**
     * Sends down, one move to the midpoint, then up, 10 ms apart, all with down time t; for
     * example (100,100) to (300,400) moves through (200,250).
     */
    private static void stroke(DrawImg img, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static EditImg open(Intent intent) throws Exception {
        EditImg edit = Robolectric.buildActivity(EditImg.class, intent).setup().get();
        DrawImg img = edit.findViewById(R.id.drawImg);
        // The picture may load after setup returns, so the test polls for the drawable before
        // returning the editor.
        Notes.waitFor(() -> img.getDrawable() != null);
        return edit;
    }

    @Test
    public void doodleOnANotePictureAndSaveIt() throws Exception {
        Notes.freshDatabase();
        File pic = Notes.picture("q.jpg", 0xFFFFFFFF);
        // Kept to prove that leaving without saving writes nothing to the file.
        byte[] before = Files.readAllBytes(pic.toPath());
        Notes.add("地理", "等高线", 3, 0, "", pic.getPath());
        Note note = Robolectric.buildActivity(Note.class, new Intent().putExtra("noteId", 1)).setup().get();
        note.findViewById(R.id.notePic).performClick();
        // Robolectric only records the started intent; the test builds the editor from it itself,
        // once for each scenario below.
        Intent intent = shadowOf(note).getNextStartedActivity();
        assertEquals(pic.getPath(), intent.getStringExtra("url"));

        // leaving without saving asks first and keeps the picture as it was
        EditImg edit = open(intent);
        // A null KeyEvent is enough here: the back key code alone brings up the confirmation
        // dialog.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        TextView give = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deleteConfirm);
        assertEquals("放弃", give.getText().toString());
        give.performClick();
        assertTrue(edit.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(pic.toPath()));

        // red pen, then the eraser, then save: the picture is written back as PNG
        edit = open(intent);
        DrawImg img = edit.findViewById(R.id.drawImg);
        Notes.layout(img);
        shadowOf(edit).clickMenuItem(R.id.action_pen_red);
        Toolbar bar = edit.findViewById(R.id.toolBar);
        // Picking a pen also recolours the toolbar to that pen's colour, which is how the test
        // sees the choice took effect.
        assertEquals(0xFFC0392B, ((ColorDrawable) bar.getBackground()).getColor());
        stroke(img, 100, 100, 300, 400);
        shadowOf(edit).clickMenuItem(R.id.action_eraser);
        stroke(img, 300, 100, 100, 400);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Saving finishes the editor asynchronously, so the test polls before reading the file
        // back.
        Notes.waitFor(edit::isFinishing);
        byte[] after = Files.readAllBytes(pic.toPath());
        // Only the first four bytes are compared: 0x89 followed by the ASCII letters of the PNG
        // signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(after, 4));
    }
}
