/*
 * Turns a list of Tag objects into rounded chips, each holding a TextView and, when the tag is
 * deletable, a "×" TextView. Both measuring and layout go through flow(), which wraps chips onto a
 * new line when the next one would pass the available width. Clicks report the Tag and its index
 * to the listeners, which may be null. addTags rebuilds every chip, so indices match the latest
 * list, while remove only hides a chip.
 */
package com.mivolor.karaoke.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Lays its tags out as chips that flow over as many lines as they need. A position is the tag's
 * index in the list last given to addTags; remove hides that chip, so later positions keep their
 * meaning.
 */
public class TagView extends ViewGroup {
    public interface OnTagClickListener {
        void onTagClick(Tag tag, int position);
    }

    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, Tag tag, int position);
    }

    private OnTagClickListener clickListener;
    private OnTagDeleteListener deleteListener;
    private final int spacing;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between chips and between lines; at xhdpi, where density is 2, this is 12 px.
        spacing = dp(6);
    }

    private int dp(float value) {
        // Truncates toward zero, so dp(6) at density 1.5 gives 9 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        clickListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * Shows exactly the given tags, replacing those shown before.
     */
    public void addTags(List<Tag> tags) {
        // Dropping the old chips first makes child index i equal to list index i, which remove()
        // and the click positions rely on.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            // The index is copied into a final variable so each listener reports the position of
            // its own chip.
            final int position = i;

            LinearLayout chip = new LinearLayout(getContext());
            chip.setGravity(Gravity.CENTER_VERTICAL);
            chip.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.DKGRAY);
            // Tag.radius is in dp and is converted here, so a radius of 0 gives square corners.
            background.setCornerRadius(dp(tag.radius));
            chip.setBackground(background);

            TextView text = new TextView(getContext());
            text.setText(tag.getText());
            text.setTextColor(Color.WHITE);
            chip.addView(text);
            chip.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onTagClick(tag, position);
            });

            if (tag.deletable) {
                TextView delete = new TextView(getContext());
                delete.setText(" \u00d7");
                delete.setTextColor(Color.LTGRAY);
                delete.setOnClickListener(v -> {
                    // Deleting is left to the listener; the chip stays on screen unless that code
                    // calls remove.
                    if (deleteListener != null) deleteListener.onTagDeleted(this, tag, position);
                });
                chip.addView(delete);
            }
            addView(chip);
        }
    }

    public void remove(int position) {
        // Hidden chips stay as children, so later indices still match. An index outside the
        // children gives a null from getChildAt, and setVisibility on it throws
        // NullPointerException.
        getChildAt(position).setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec as given, and only the height is computed from the
        // chips.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = flow(maxWidth, false) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the height inside the parent's limit when the spec is AT_MOST or
        // EXACTLY.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout reuses the sizes found in onMeasure, so it must come after a measure pass with
        // the same width.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Measures the shown chips, or places them, line by line; returns the height they take.
     */
    private int flow(int maxWidth, boolean place) {
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hidden chips take no room, and no gap is left for them.
            if (child.getVisibility() == GONE) continue;
            if (!place)
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The test x > 0 puts the first chip of a line there even when it is wider than the
            // line, so no empty line is ever made. For example, with maxWidth 300 and spacing 12,
            // chips 200 and 150 wide wrap because 212 + 150 > 300.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            if (place)
                child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                        getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            // The gap is added after every chip, but it only affects the wrap test for the next
            // chip, not the returned height.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The result is the top of the last line plus that line's tallest chip, or 0 when no chip
        // is shown.
        return y + lineHeight;
    }
}
