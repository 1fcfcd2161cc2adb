/*
 * Holds one subject as a name and an int color, read and written only through its getters and
 * setters.
 */
package com.calmezo.demo;

//  一个科目：名字和颜色
public class AboutClass {
    private String className;
    private int classColor;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getClassColor() {
        return classColor;
    }

    public void setClassColor(int classColor) {
        this.classColor = classColor;
    }
}
