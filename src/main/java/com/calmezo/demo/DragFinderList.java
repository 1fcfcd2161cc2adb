/*
 * A ListView with only the two-argument constructor, so it can be inflated from layout XML.
 */
package com.calmezo.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 错题本首页的科目列表（NoteFinder），行由ListAdapter给出
 */
public class DragFinderList extends ListView {

    public DragFinderList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
