/*
 * Draws a white filled icon centred in the view. Its shape follows one flag, which showPlayIcon
 * and showPauseIcon set before they ask for a redraw.
 */
package com.teltezo.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button that draws a play triangle or two pause bars.
 */
public class PlayPauseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Starts as true, so a new view shows the play triangle.
     */
    private boolean showingPlay = true;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    public void showPlayIcon() {
        showingPlay = true;
        invalidate();
    }

    public void showPauseIcon() {
        showingPlay = false;
        invalidate();
    }

    public boolean isPlayIconShown() {
        return showingPlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The icon fills a square half the smaller side: a 100 by 80 view gives size 40, left 30
        // and top 20, so the icon spans 30..70 across and 20..60 down.
        float size = Math.min(width, height) / 2f;
        float left = (width - size) / 2f;
        float top = (height - size) / 2f;

        // The single Path is reused on every draw, so it is cleared first; otherwise the previous
        // shape would be drawn as well.
        path.reset();
        if (showingPlay) {
            // The triangle's flat side sits a tenth in from the left (34 in the example), and its
            // point reaches the right edge at mid height (70, 40).
            path.moveTo(left + size * 0.1f, top);
            path.lineTo(left + size, top + size / 2f);
            path.lineTo(left + size * 0.1f, top + size);
            path.close();
        } else {
            // Each bar is a third of the square wide, which leaves the middle third as the gap.
            float bar = size / 3f;
            path.addRect(left, top, left + bar, top + size, Path.Direction.CW);
            path.addRect(left + size - bar, top, left + size, top + size, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
