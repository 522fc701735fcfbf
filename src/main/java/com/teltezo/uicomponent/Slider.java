/*
 * A View that holds an int from 0 to 100, draws it as the filled part of a line with a round
 * thumb, and turns touches into values. setValue clamps the value and redraws. Touches go through
 * valueAt and setValue on every down and move, but the listener hears only the final value, on up.
 * isDragging is true from down until up or cancel.
 */
package com.teltezo.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal progress track with a thumb, valued 0..100. A drag by the user moves the value and
 * reports it to the listener.
 */
public class Slider extends View {

    public interface OnValueChangedListener {
        void onSliderChanged(int value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays within 0..100, because setValue clamps and all touch input goes through it.
     */
    private int value = 0;
    private boolean dragging = false;
    private OnValueChangedListener onValueChangedListener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Clamps input that is out of range: -5 becomes 0 and 130 becomes 100.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    /**
     * Sets the colour of the played part of the track and of the thumb.
     */
    @Override
    public void setBackgroundColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    /**
     * True while the user holds the thumb.
     */
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider does not take the touch, which leaves it to other handlers.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    // Stops a parent view from taking over the gesture while the thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setValue(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setValue(valueAt(event.getX()));
                dragging = false;
                // Only here is the listener told; a cancelled drag leaves the new value drawn but
                // never reports it.
                if (onValueChangedListener != null) {
                    onValueChangedListener.onSliderChanged(value);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int valueAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A view that is not yet measured, or is all padding, keeps the current value instead of
        // dividing by zero.
        if (width <= 0) {
            return value;
        }
        // Maps x across the padded width: with 200 px of width and 10 px left padding, x = 60
        // gives round(50 * 100 / 200) = 25; touches outside the track give values that setValue
        // clamps.
        return Math.round((x - getPaddingLeft()) * 100f / width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float radius = getHeight() / 4f;
        // The thumb centre sits value per cent of the way along the padded track.
        float played = left + (right - left) * value / 100f;
        trackPaint.setStrokeWidth(radius / 2f);
        progressPaint.setStrokeWidth(radius / 2f);
        canvas.drawLine(left, centerY, right, centerY, trackPaint);
        canvas.drawLine(left, centerY, played, centerY, progressPaint);
        canvas.drawCircle(played, centerY, radius, progressPaint);
    }
}
