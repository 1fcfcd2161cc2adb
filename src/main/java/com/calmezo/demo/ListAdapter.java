/*
 * Supplies rows for a list from three parallel lists. Each row inflates finder_card, or reuses a
 * recycled one, and fills its name text, icon and background image from the same index of the
 * name, icon-resource and background-resource lists. The count comes from the name list alone, so
 * the icon and background lists must be at least as long.
 */
package com.calmezo.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * NoteFinder的科目行：图标、科目名和背景，三个列表同一下标是同一科目
 */
public class ListAdapter extends BaseAdapter {
    private List<String> finderName;
    private List<Integer> finderIcon;
    private List<Integer> finderBG;
    private LayoutInflater inflater;

    /**
     * The three lists are kept by reference, so later changes the caller makes to them appear once
     * the list view redraws.
     */
    public ListAdapter(List<String> finderName, List<Integer> finderIcon, List<Integer> finderBG, Context context) {
        this.finderName = finderName;
        this.finderIcon = finderIcon;
        this.finderBG = finderBG;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return finderName.size();
    }

    @Override
    public Object getItem(int position) {
        return finderName.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.finder_card, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.finderName);
        ImageView icon = (ImageView) convertView.findViewById(R.id.finderIcon);
        ImageView bg = (ImageView) convertView.findViewById(R.id.finderBG);
        name.setText(finderName.get(position));
        icon.setImageResource(finderIcon.get(position));
        bg.setImageResource(finderBG.get(position));
        return convertView;
    }
}
