/*
 * Draws density bars of equal height in one colour along the bottom edge. The colour and the
 * density can be changed at any time, and each change redraws the view. Once release() is called,
 * every later draw produces nothing.
 */
package com.mivolor.karaoke.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of thin bars in one colour, as many as the density asks for. release() stops the drawing
 * for good.
 */
public class LineBarVisualizer extends View {
    private final Paint paint = new Paint();
    private float density = 50;
    private boolean released;

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setDensity(float density) {
        // Values below 1 are raised to 1, which keeps the bar width finite in onDraw.
        this.density = Math.max(1, density);
        invalidate();
    }

    public void release() {
        released = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (released) return;
        // For example, a width of 500 with density 50 gives slots 10 px wide, 5 px strokes, and
        // centres at 5, 15 and so on.
        float barWidth = getWidth() / density;
        paint.setStrokeWidth(Math.max(1, barWidth / 2));
        float base = getHeight();
        // Because density is a float, 2.5 draws 3 bars, at i = 0, 1 and 2.
        for (int i = 0; i < density; i++) {
            float x = i * barWidth + barWidth / 2;
            // Each bar is one tenth of the view's height, but at least 2 px tall.
            canvas.drawLine(x, base, x, base - Math.max(2, getHeight() / 10f), paint);
        }
    }
}
