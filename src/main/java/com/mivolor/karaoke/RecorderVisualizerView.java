package com.mivolor.karaoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the newest microphone amplitudes as vertical bars, newest on the right, each scaled to the
 * view's height against the recorder's largest amplitude.
 */
public class RecorderVisualizerView extends View {
    private static final float MAX_AMPLITUDE = 32767f;
    private static final int LINE_WIDTH = 4;
    private static final int LINE_SCALE = 1;

    private final List<Float> amplitudes = new ArrayList<>();
    private final Paint linePaint = new Paint();

    public RecorderVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(LINE_WIDTH);
    }

    /**
     * Keeps as many amplitudes as there are bars across the view; the oldest goes first.
     */
    public void addAmplitude(float amplitude) {
        amplitudes.add(amplitude);
        int maxBars = Math.max(1, getWidth() / (LINE_WIDTH + LINE_SCALE));
        while (amplitudes.size() > maxBars) {
            amplitudes.remove(0);
        }
    }

    public void clear() {
        amplitudes.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int middle = getHeight() / 2;
        float x = getWidth() - LINE_WIDTH;
        for (int i = amplitudes.size() - 1; i >= 0; i--) {
            float half = Math.min(1f, amplitudes.get(i) / MAX_AMPLITUDE) * getHeight() / 2;
            canvas.drawLine(x, middle + half, x, middle - half, linePaint);
            x -= LINE_WIDTH + LINE_SCALE;
        }
    }
}
