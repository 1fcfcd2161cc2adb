/*
 * Fragment showing the user's name, motto, grade and email from the "User" SharedPreferences. The
 * views are found once in onCreateView and filled in onResume.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

//  个人信息页（UserSetting的第一页）：用户名、座右铭、年级、邮箱
public class UserInfro extends Fragment {
    private TextView infroName, infroBlood, infroGrade, infroEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_infro, container, false);
        infroName = (TextView) view.findViewById(R.id.infroName);
        infroBlood = (TextView) view.findViewById(R.id.infroBlood);
        infroGrade = (TextView) view.findViewById(R.id.infroGrade);
        infroEmail = (TextView) view.findViewById(R.id.infroEmail);
        return view;
    }

    //  从编辑页回来时重新读取
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        String name = preferences.getString("UserName", "StudyMan");
        // Both a stored name of "StudyMan" and the default "StudyMan" count as no name, so the
        // label asks the user to set one instead.
        infroName.setText(name == null || name.equals("StudyMan") ? "设置用户名" : name);
        // Each field has its own fallback text when nothing is stored; the email falls back to an
        // empty label.
        infroBlood.setText(preferences.getString("Blood", "颠覆自己"));
        infroGrade.setText(preferences.getString("Grade", "高中"));
        infroEmail.setText(preferences.getString("UserEmail", ""));
    }
}
