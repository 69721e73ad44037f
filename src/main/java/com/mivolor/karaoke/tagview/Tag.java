package com.mivolor.karaoke.tagview;

/**
 * One chip of a TagView: its text, the corner radius in dp and whether it shows a delete mark.
 */
public class Tag {
    private final String text;
    float radius;
    boolean deletable;

    public Tag(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
