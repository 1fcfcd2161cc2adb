/*
 * Builds a fixed seven-entry drawer list from a static array through an anonymous BaseAdapter. One
 * row is styled as a disabled group label. The list is put into single-choice mode with the
 * caller's row checked.
 */
package com.calmezo.demo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Fills the navigation drawer's list below its header: 1 main screen, 2 Tasks, 3 Article, 4 a
 * label, 5 FeedBack, 6 Settings, 7 Chat. The row of the screen that owns the drawer is checked.
 * Clicks are left to that screen's own OnItemClickListener.
 */
public class AddMainMenu {
    private static final String[] MENU = {"我的错题本", "任务链", "独门秘籍", "更多", "意见反馈", "设置", "聊天室"};
    private static final int LABEL = 3;     //  第4行是分组标题，不能点

    public AddMainMenu(ListView listView, final Activity activity, int checked) {
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return MENU.length;
            }

            @Override
            public Object getItem(int position) {
                return MENU[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two view types keep recycled label rows apart from normal rows, so the grey
                // label styling is never reused for a clickable entry.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position == LABEL ? 1 : 0;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // ListView asks isEnabled for each row only when this returns false.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return position != LABEL;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Styling is applied only at inflation; a recycled view of type 1 already carries
                // it, so only the text is set below.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.drawer_menu_item, parent, false);
                    if (position == LABEL) {        //  标题：灰色小字，无选中背景
                        TextView label = (TextView) convertView.findViewById(R.id.menuText);
                        // Grey text at 13sp with a transparent background, so the label shows no
                        // selected-state background.
                        label.setTextColor(0xFF9E9E9E);
                        label.setTextSize(13);
                        convertView.setBackgroundColor(0x00000000);
                    }
                }
                TextView menuText = (TextView) convertView.findViewById(R.id.menuText);
                menuText.setText(MENU[position]);
                return convertView;
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // For example, passing 1 checks 我的错题本 (MENU index 0), and the label at MENU index 3 sits
        // at list position 4.
        listView.setItemChecked(checked, true);      //  位置从头部之后的1开始
    }
}
