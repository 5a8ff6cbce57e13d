/*
 * Stand-in for the BoxedVertical slider of a library that no registry here serves: a box with
 * rounded corners, filled from the bottom up to its value; a vertical drag sets the value.
 */
package com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedPoints, int points);

        void onStartTrackingTouch(BoxedVertical boxedPoints);

        void onStopTrackingTouch(BoxedVertical boxedPoints);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path box = new Path();
    private int max = 100;
    private int value;
    private int cornerRadius;
    private OnValuesChangeListener listener;

    public BoxedVertical(Context context, AttributeSet attrs) {
        // Reads none of the XML attributes, so max stays 100, the value 0 and the corners square
        // until the setters run; the library's view reads them from attrs.
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        box.reset();
        box.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(box);
        canvas.drawColor(Color.DKGRAY);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, getHeight() - getHeight() * value / (float) max, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                // The press sets the value too.
            case MotionEvent.ACTION_MOVE:
                setValue(Math.round(max * (1 - event.getY() / getHeight())));
                listener.onPointsChanged(this, value);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
