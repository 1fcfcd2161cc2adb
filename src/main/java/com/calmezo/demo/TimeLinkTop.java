package com.calmezo.demo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Timeline connector above a node: the same line as TimeLink, with its joint at the bottom.
 */
public class TimeLinkTop extends TimeLink {

    public TimeLinkTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float jointY(float r) {
        return getHeight() - r;
    }
}
