/*
 * Pictures flow through activity results. onCreate fires the camera or gallery request only on a
 * fresh start. onActivityResult stores the path, copying gallery images into the app's notes
 * folder, and may chain a crop. onResume redraws both pictures, so doodles made in EditImg show on
 * return. Subject and tags come back from picker screens with result code 1. SaveNote validates
 * the input, looks up a review interval for the subject, and writes the note, its answer picture,
 * a subject row when one is needed, and a repeat counter, all linked by the same timestamp text.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.bmob.v3.BmobUser;

/**
 * 添加错题：先拍照或从相册选题目图片（photo 0/1），再写内容、原因、星级，选科目（class为"0"时未选）、
 * 标签（AllTags）和答案图片，可涂鸦（EditImg）；保存note、answer、repeat三行
 */
public class AddNote extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on. CROP has no case there: the crop writes
     * over cameraFile, and onResume redraws it.
     */
    private static final int CAMERA = 0, GALLERY = 1, ANSWER = 2, TAGS = 3, CLASS = 4, CROP = 5;
    /**
     * The text "0" means no subject has been chosen, and SaveNote refuses to save in that state.
     */
    private String theClass;
    /**
     * Used only if saving creates a new subject row; replaced by the color returned from the
     * subject picker.
     */
    private int classColor = 0xFF00C0DA;
    /**
     * Empty until an image is obtained; copyPic also returns empty when copying fails.
     */
    private String picPath = "", answerPath = "";
    private File cameraFile;
    /**
     * Starts empty, so a note saved without picking tags gets an empty userTag.
     */
    private String[] tags = new String[0];
    private ImageView notePic, answerPic;
    private EditText noteContent, noteReason;
    private RatingBar ratingBar;
    private TextView noteClass, noteTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("添加错题");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notePic = (ImageView) findViewById(R.id.notePic);
        answerPic = (ImageView) findViewById(R.id.answerPic);
        noteContent = (EditText) findViewById(R.id.noteContent);
        noteReason = (EditText) findViewById(R.id.noteReason);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        noteClass = (TextView) findViewById(R.id.noteClass);
        noteTags = (TextView) findViewById(R.id.noteTags);
        notePic.setOnClickListener(this);
        answerPic.setOnClickListener(this);
        noteClass.setOnClickListener(this);
        noteTags.setOnClickListener(this);
        findViewById(R.id.saveNote).setOnClickListener(this);

        Intent intent = getIntent();
        theClass = intent.getStringExtra("class");
        // getStringExtra returns null when the extra is missing, and calling equals on null
        // throws, so callers pass "0" to mean no subject.
        if (!theClass.equals("0")) noteClass.setText(theClass);
        // Only on a fresh start; after recreation the picture request is not fired again.
        if (savedInstanceState == null) {
            if (intent.getIntExtra("photo", 0) == 0) {   //拍照，照片存到应用自己的目录
                cameraFile = newPicFile();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into cameraFile through a FileProvider content
                // URI whose authority is the package name plus .fileprovider.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camera, CAMERA);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
            }
        }
    }

    private File newPicFile() {
        // Creates the notes folder under internal storage if needed; the file itself is only named
        // here, by the current time in milliseconds, not created.
        File dir = new File(getFilesDir(), "notes");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    //相册的图片复制一份到应用目录，涂鸦时改的是这份
    private String copyPic(Uri uri) {
        File file = newPicFile();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
            in.close();
            out.close();
            return file.getPath();
        } catch (IOException e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            // The caller stores this empty path as it is, both for the question picture and for
            // the answer picture.
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showImg(notePic, picPath);  //涂鸦后重新显示
        showImg(answerPic, answerPath);
    }

    private void showImg(ImageView imageView, String path) {
        // The tag records which path this view should show; NoteLoadImg gets the same view and
        // path.
        imageView.setTag(path);
        new NoteLoadImg().showImgByThread(imageView, path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA:
            case GALLERY:
                // Cancelling the first camera or gallery step closes the whole screen without
                // saving anything.
                if (resultCode != RESULT_OK) {  //没拍照也没选图，不添加
                    finish();
                    return;
                }
                // For the camera, the photo is already at cameraFile's path, so no copy is made.
                picPath = requestCode == CAMERA ? cameraFile.getPath() : copyPic(data.getData());
                //设置了拍照后裁剪：裁剪后存回同一个文件，回来时onResume显示
                if (requestCode == CAMERA && getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("clip", 0) == 1) {
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
                    Intent crop = new Intent("com.android.camera.action.CROP");
                    crop.setDataAndType(uri, "image/*");
                    crop.putExtra("crop", "true");
                    crop.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Both grants let the crop app read the photo and write the result back to the
                    // same URI.
                    crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(crop, CROP);
                }
                break;
            case ANSWER:
                // A cancelled answer pick keeps any earlier answer picture.
                if (resultCode == RESULT_OK) answerPath = copyPic(data.getData());
                break;
            case TAGS:
                // Picker screens signal a choice with result code 1, not RESULT_OK; any other code
                // keeps the current value.
                if (resultCode == 1) {
                    tags = data.getStringArrayExtra("tags");
                    noteTags.setText(TextUtils.join(",", tags));
                }
                break;
            case CLASS:
                if (resultCode == 1) {
                    theClass = data.getStringExtra("class");
                    // Keeps the current color when the picker sends none.
                    classColor = data.getIntExtra("color", classColor);
                    noteClass.setText(theClass);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notePic:      //涂鸦题目图片
                Intent editIntent = new Intent(this, EditImg.class);
                // picPath can still be empty if copying failed; EditImg receives it as it is.
                editIntent.putExtra("url", picPath);
                startActivity(editIntent);
                break;
            case R.id.answerPic:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ANSWER);
                break;
            case R.id.noteTags:
                // Tags are looked up for user "0" when nobody is signed in; otherwise the id comes
                // from the User preferences.
                String userID = "0";
                if (BmobUser.getCurrentUser(this) != null) {
                    userID = getSharedPreferences("User", MODE_PRIVATE).getString("UserId", "0");
                }
                Intent tagIntent = new Intent(this, AllTags.class);
                tagIntent.putExtra("userID", userID);
                startActivityForResult(tagIntent, TAGS);
                break;
            case R.id.noteClass:    //固定模式选九科之一，自由模式选自己的科目
                Intent classIntent = new Intent(this, getSharedPreferences("Settings", MODE_PRIVATE).getInt("free", 0) == 0
                        ? ChoseExamChart.class : CloseClass.class);
                classIntent.putExtra("request", 0);
                startActivityForResult(classIntent, CLASS);
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                break;
            case R.id.saveNote:
                SaveNote();
                break;
        }
    }

    private void SaveNote() {
        String content = noteContent.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(this, "写点错题内容吧", Toast.LENGTH_SHORT).show();
            return;
        }
        if (theClass.equals("0")) {
            Toast.makeText(this, "先选个科目吧", Toast.LENGTH_SHORT).show();
            return;
        }
        // This second-precision timestamp is the value that links the note to its answer and
        // repeat rows.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        //科目设了复习提醒的，错题上显示提醒
        int roundTime = -1;
        Cursor alert = UseDatabase.getDataWhere("alertName", "alertClass", theClass, null);
        // Stays -1 when the subject has no alert row; otherwise the alert's alertRepeat value is
        // copied.
        if (alert.moveToFirst()) roundTime = alert.getInt(alert.getColumnIndex("alertRepeat"));
        alert.close();
        ContentValues note = new ContentValues();
        note.put("content", content);
        note.put("time", time);
        note.put("tag", theClass);
        note.put("roundTime", roundTime);
        note.put("reason", noteReason.getText().toString().trim());
        note.put("pic", picPath);
        // getRating returns a float, and the cast drops any fraction; for example, 3.5 stars
        // stores 3.
        note.put("starNum", (int) ratingBar.getRating());
        // New notes start as not uploaded and not finished.
        note.put("upload", 0);
        note.put("finish", 0);
        note.put("userTag", TextUtils.join(",", tags));
        ContentValues answer = new ContentValues();
        answer.put("noteTime", time);
        answer.put("pic", answerPath);
        ContentValues newClass = null;  //科目表里还没有的科目（如固定的九科）一起加上
        // A getClassName result of 0 is taken to mean that the subject has no row yet.
        if (UseDatabase.getClassName(theClass) == 0) {
            newClass = new ContentValues();
            newClass.put("className", theClass);
            newClass.put("classColor", classColor);
        }
        // newClass is null here whenever the subject already has a row.
        UseDatabase.AddNewNote(note, answer, newClass);
        ContentValues repeat = new ContentValues();
        repeat.put("noteTime", time);
        repeat.put("num", 0);
        // The repeat counter starts at 0 and is inserted separately, after AddNewNote.
        UseDatabase.insert(repeat, "repeat");
        Toast.makeText(this, "错题已添加", Toast.LENGTH_SHORT).show();
        finish();
    }
}
