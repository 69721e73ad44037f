/*
 * Plain holder for one promoted app's icon, background, text and package name.
 */
package com.mivolor.karaoke.promotion;

public class Promotion {
    public int resID = -1;
    public int bgID = -1;
    public String title;
    public String desc;
    public String packageName;
}
