/*
 * Color swatches carry their color as a view tag, so onClick tells them apart from the two buttons
 * by the tag alone. The new name is checked for emptiness and for clashes before anything is
 * written. The old name from the intent is the key for every update, including the finder
 * preferences.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 修改科目（NoteDetail的科目设置）：改名或换颜色，科目表和该科目的错题一起改，结果码1带回className和classColor
 */
public class AddNewClass extends AppCompatActivity implements View.OnClickListener {
    //可选的科目颜色
    private static final int[] COLORS = {0xFF00C0DA, 0xFF2196F3, 0xFF27AE60, 0xFFF39C12, 0xFFC0392B, 0xFF8E44AD};
    private EditText className;
    private View classColorView;
    private String oldName;
    private int classColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_class);
        Intent intent = getIntent();
        oldName = intent.getStringExtra("className");
        // Falls back to the first palette color when the caller passes no color.
        classColor = intent.getIntExtra("classColor", COLORS[0]);
        className = (EditText) findViewById(R.id.className);
        className.setText(oldName);
        classColorView = findViewById(R.id.classColor);
        classColorView.setBackgroundColor(classColor);
        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        for (int i = 0; i < COLORS.length; i++) {   //每种颜色一个色块
            View color = new View(this);
            color.setBackgroundColor(COLORS[i]);
            // The tag carries the color, and onClick treats any view with a tag as a swatch.
            color.setTag(COLORS[i]);
            color.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally, giving each of the six swatches a
            // sixth of the width, minus 4-pixel side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(4, 0, 4, 0);
            colorLayout.addView(color, params);
        }
        findViewById(R.id.classConfirm).setOnClickListener(this);
        findViewById(R.id.classCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {   //选了一个颜色
            // The tag was boxed from an int, so this cast unboxes it back.
            classColor = (Integer) v.getTag();
            classColorView.setBackgroundColor(classColor);
            return;
        }
        switch (v.getId()) {
            case R.id.classConfirm:
                // Because of trim, a name made only of spaces counts as empty.
                String newName = className.getText().toString().trim();
                if (newName.equals("")) {
                    Toast.makeText(this, "给科目输个名儿呗", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Keeping the same name skips the duplicate check, so a color-only change goes
                // through; a nonzero getClassName is taken to mean the name already exists.
                if (!newName.equals(oldName) && UseDatabase.getClassName(newName) != 0) {
                    Toast.makeText(this, "该科目已存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                ContentValues classValues = new ContentValues();
                classValues.put("className", newName);
                classValues.put("classColor", classColor);
                // The class row and then the notes are updated, both keyed by oldName, before the
                // result is returned.
                UseDatabase.update(classValues, "class", "className", oldName);
                ContentValues noteValues = new ContentValues();
                noteValues.put("tag", newName);
                UseDatabase.update(noteValues, "note", "tag", oldName);
                //固定模式的科目列表（NoteFinder）存在finder里，同名的一起改
                SharedPreferences finder = getSharedPreferences("finder", MODE_PRIVATE);
                SharedPreferences.Editor editor = finder.edit();
                // Scans finderName_0 up to finderName_(size-1); for example, size 3 checks indexes
                // 0, 1 and 2. Entries that don't match are left untouched.
                for (int i = 0; i < finder.getInt("size", 0); i++) {
                    if (oldName.equals(finder.getString("finderName_" + i, ""))) editor.putString("finderName_" + i, newName);
                }
                // apply writes to disk in the background, while the in-memory preferences hold the
                // new names at once.
                editor.apply();
                Intent result = new Intent();
                result.putExtra("className", newName);
                result.putExtra("classColor", classColor);
                setResult(1, result);
                finish();
                break;
            case R.id.classCancel:
                finish();
                break;
        }
    }
}
