/*
 * Robolectric tests that drive the note-adding screens end to end. Each test builds the real
 * activities from the intents the previous screen started. It answers their camera, gallery, crop
 * or chooser requests with receiveResult, then checks the toasts, database rows and files. The
 * cloud tag tests go through AllTags and the PlayServer files instead of the database. Notes.clean
 * runs after every test.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.listener.SaveListener;
import me.gujun.android.taggroup.TagGroup;

@RunWith(RobolectricTestRunner.class)
public class AddNoteTest {

    @After
    public void clean() throws Exception {
        Notes.clean();
    }

    @Test
    public void addNoteFromCameraThroughNoteDetail() throws Exception {
        // The counts below assume the note tables start empty.
        Notes.freshDatabase();
        ActivityController<NoteDetail> detailCtl = Robolectric.buildActivity(NoteDetail.class,
                new Intent().putExtra("class", "数学")).setup();
        NoteDetail detail = detailCtl.get();
        // Waits until NoteDetail has wired its add button, which it may do after setup returns.
        Notes.waitFor(() -> detail.findViewById(R.id.addNewNote).hasOnClickListeners());
        detail.findViewById(R.id.addNewNote).performClick();
        Intent chose = shadowOf(detail).getNextStartedActivity();
        // The detail page's subject is handed to ChoseMethod as the hasClass extra.
        assertEquals("数学", chose.getStringExtra("hasClass"));

        ChoseMethod method = Robolectric.buildActivity(ChoseMethod.class, chose).setup().get();
        method.findViewById(R.id.takePhoto).performClick();
        Intent add = shadowOf(method).getNextStartedActivity();
        // photo 0 is the camera choice, as the ACTION_IMAGE_CAPTURE request below confirms.
        assertEquals(0, add.getIntExtra("photo", -1));

        // 拍照后裁剪图片 is on in Settings
        detail.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("clip", 1).commit();
        // The clip setting is committed before AddNote is built, so it is already stored whenever
        // AddNote reads it.
        ActivityController<AddNote> addCtl = Robolectric.buildActivity(AddNote.class, add).setup();
        AddNote addNote = addCtl.get();
        Intent camera = shadowOf(addNote).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the picture to the file AddNote's uri names, then answers RESULT_OK
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera. It writes the picture into filesDir/notes under the uri's
        // last path segment, where AddNote later looks for it.
        assertEquals("com.calmezo.demo.fileprovider", out.getAuthority());
        Files.copy(Notes.picture("q.png", 0xFF3366CC).toPath(),
                new File(addNote.getFilesDir(), "notes/" + out.getLastPathSegment()).toPath());
        shadowOf(addNote).receiveResult(camera, Activity.RESULT_OK, null);
        // the photo goes to the crop action, which writes back to the same file; back, it is shown
        Intent crop = shadowOf(addNote).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(out, crop.getData());
        assertEquals(out, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(addNote).receiveResult(crop, Activity.RESULT_OK, null);
        // Pausing and resuming lets AddNote load the picture as it would after returning from the
        // crop screen.
        addCtl.pause().resume();
        ImageView shown = addNote.findViewById(R.id.notePic);
        Notes.waitFor(() -> shown.getDrawable() != null);

        // an empty note is refused
        addNote.findViewById(R.id.saveNote).performClick();
        // The refusal is checked both by its toast and by the absence of any 数学 row.
        assertEquals("写点错题内容吧", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Notes.count("note", "tag", "数学"));

        ((EditText) addNote.findViewById(R.id.noteContent)).setText("求导数的极值");
        ((EditText) addNote.findViewById(R.id.noteReason)).setText("公式记错");
        ((RatingBar) addNote.findViewById(R.id.ratingBar)).setRating(4);
        addNote.findViewById(R.id.noteTags).performClick();
        Intent tags = shadowOf(addNote).getNextStartedActivityForResult().intent;
        assertEquals(AllTags.class.getName(), tags.getComponent().getClassName());
        // Result code 1 with a tags array is what AllTags returns, as aTagChosenTwiceIsTakenOnce
        // checks.
        shadowOf(addNote).receiveResult(tags, 1, new Intent().putExtra("tags", new String[]{"函数", "导数"}));
        addNote.findViewById(R.id.saveNote).performClick();
        // A successful save finishes AddNote.
        assertTrue(addNote.isFinishing());

        Cursor c = UseDatabase.getDataWhere("note", "tag", "数学", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("求导数的极值", c.getString(c.getColumnIndex("content")));
        assertEquals("公式记错", c.getString(c.getColumnIndex("reason")));
        assertEquals(4, c.getInt(c.getColumnIndex("starNum")));
        // The chosen tags are stored as one comma-joined string: {函数, 导数} becomes "函数,导数".
        assertEquals("函数,导数", c.getString(c.getColumnIndex("userTag")));
        assertTrue(new File(c.getString(c.getColumnIndex("pic"))).length() > 0);
        String time = c.getString(c.getColumnIndex("time"));
        c.close();
        // The note's time string links it to one answer row and one repeat row, and the subject
        // gets one class row.
        assertEquals(1, Notes.count("answer", "noteTime", time));
        assertEquals(1, Notes.count("repeat", "noteTime", time));
        assertEquals(1, Notes.count("class", "className", "数学"));

        detailCtl.pause().resume();
        ListView list = detail.findViewById(R.id.swipeListView);
        Notes.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Measuring and laying out the ListView makes it create its row views; without this,
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("求导数的极值", ((TextView) list.getChildAt(0).findViewById(R.id.cardContent)).getText().toString());
    }

    @Test
    public void aTagChosenTwiceIsTakenOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the user's cloud tags through the Bmob save call. Idling the main looper runs the
        // queued work before AllTags is built.
        AllTagsBmob server = new AllTagsBmob();
        server.setUserID("u1");
        server.setAllTags(Arrays.asList("函数", "导数"));
        server.save(app, new SaveListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        AllTags allTags = Robolectric.buildActivity(AllTags.class, new Intent().putExtra("userID", "u1")).setup().get();
        TagGroup cloud = allTags.findViewById(R.id.tagGroup);
        Notes.waitFor(() -> cloud.getTags().length == 2);
        // Clicks the second tag, 导数, twice; the second click only shows a toast and adds nothing.
        cloud.getChildAt(1).performClick();
        cloud.getChildAt(1).performClick();
        assertEquals("标签已选择", ShadowToast.getTextOfLatestToast());
        allTags.findViewById(R.id.choseTag).performClick();
        assertEquals(1, shadowOf(allTags).getResultCode());
        // The result holds 导数 once, so a repeated choice is not duplicated.
        assertArrayEquals(new String[]{"导数"}, shadowOf(allTags).getResultIntent().getStringArrayExtra("tags"));
    }

    @Test
    public void aNewTagKeepsTheCloudTagsWhenTheyCouldNotBeShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // PlayServer keeps AllTagsBmob rows in filesDir/bmob/AllTagsBmob.json. The test saves the
        // original bytes to put back later.
        PlayServer.save(app, AllTagsBmob.class, "userID", "u1", "allTags", Arrays.asList("函数", "导数"));
        File table = new File(app.getFilesDir(), "bmob/AllTagsBmob.json");
        byte[] stored = Files.readAllBytes(table.toPath());
        Files.write(table.toPath(), "x".getBytes());            // the cloud can't be read
        AllTags allTags = Robolectric.buildActivity(AllTags.class, new Intent().putExtra("userID", "u1")).setup().get();
        TextView noTags = allTags.findViewById(R.id.noTags);
        // Unreadable rows leave AllTags showing its network error text instead of the tags.
        Notes.waitFor(() -> noTags.getText().toString().equals("网络错误"));
        Files.write(table.toPath(), stored);                    // and can again
        ((TagGroup) allTags.findViewById(R.id.tagGroup2)).setTags("极限");
        allTags.findViewById(R.id.choseTag).performClick();
        // The stored file changes size once the new tag is written, which signals that the save
        // happened.
        Notes.waitFor(() -> table.length() != stored.length);
        // The saved list keeps both cloud tags that were never displayed and appends 极限 after
        // them.
        assertEquals("[\"函数\",\"导数\",\"极限\"]", PlayServer.rows(app, AllTagsBmob.class).getJSONObject(0).getJSONArray("allTags").toString());
    }

    @Test
    public void addNoteFromTheGalleryThroughTheMainPage() throws Exception {
        Notes.freshDatabase();
        // List1Viewpager is hosted in a plain AppCompatActivity, so its clicks start activities
        // from that host.
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new List1Viewpager()).commitNow();
        main.findViewById(R.id.button0).performClick();     // opens the fan of buttons
        // Idling the main looper runs the work queued by button0 before button1 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.button1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chosePhoto).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        // The main page passes class "0", and the first save below is refused for lacking a
        // subject.
        assertEquals("0", add.getStringExtra("class"));

        AddNote addNote = Robolectric.buildActivity(AddNote.class, add).setup().get();
        Intent gallery = shadowOf(addNote).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File chosen = Notes.picture("g.jpg", 0xFF33AA55);
        // The gallery answers with a file uri. The note's picture must end up a byte-for-byte copy
        // of that file.
        shadowOf(addNote).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        ((EditText) addNote.findViewById(R.id.noteContent)).setText("配平方程式");
        // no subject yet
        addNote.findViewById(R.id.saveNote).performClick();
        assertEquals("先选个科目吧", ShadowToast.getTextOfLatestToast());

        // fixed mode: one of the nine subjects
        addNote.findViewById(R.id.noteClass).performClick();
        Intent choose = shadowOf(addNote).getNextStartedActivityForResult().intent;
        ChoseExamChart chart = Robolectric.buildActivity(ChoseExamChart.class, choose).setup().get();
        RecyclerView subjects = chart.findViewById(R.id.examChartRecyclerView);
        Notes.layout(subjects);
        // Index 4 of the laid-out subject list is expected to be 化学, as the label check below
        // shows.
        subjects.getChildAt(4).findViewById(R.id.closeClass).performClick();
        // ChoseExamChart's own result code and intent are handed to AddNote as if the chooser had
        // returned.
        shadowOf(addNote).receiveResult(choose, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
        assertEquals("化学", ((TextView) addNote.findViewById(R.id.noteClass)).getText().toString());
        addNote.findViewById(R.id.saveNote).performClick();

        Cursor c = UseDatabase.getDataWhere("note", "tag", "化学", null);
        c.moveToFirst();
        assertEquals("配平方程式", c.getString(c.getColumnIndex("content")));
        File copy = new File(c.getString(c.getColumnIndex("pic")));
        c.close();
        // Same bytes as the chosen gallery file.
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(1, Notes.count("class", "className", "化学"));
    }
}
