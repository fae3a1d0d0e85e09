/*
 * Stand-in for the crystalrangeseekbar library, which no registry here serves: a bar with two
 * thumbs over the whole-number range that the layout gives as min_value and max_value. The user
 * drags the nearer thumb; the listener hears the values when it is set, after apply(), and while
 * a thumb moves.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private final float absoluteMin, absoluteMax;
    private float minStart, maxStart;
    private int selectedMin, selectedMax;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only min_value and max_value are read from the layout in this stub; the library also
        // takes colors, steps and other settings from there, which are ignored here.
        absoluteMin = attribute(attrs, "min_value", 0);
        absoluteMax = attribute(attrs, "max_value", 100);
        minStart = absoluteMin;
        maxStart = absoluteMax;
        apply();
    }

    private static float attribute(AttributeSet attrs, String name, float fallback) {
        String value = attrs == null ? null : attrs.getAttributeValue(null, name);
        return value == null ? fallback : Float.parseFloat(value);
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStart = value;
        return this;
    }

    public void apply() {
        selectedMin = Math.round(clamp(minStart));
        selectedMax = Math.round(clamp(Math.max(minStart, maxStart)));
        notifyListener();
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private float clamp(float value) {
        return Math.max(absoluteMin, Math.min(absoluteMax, value));
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float r = radius();
        return r + (value - absoluteMin) / (absoluteMax - absoluteMin) * (getWidth() - 2 * r);
    }

    private float toValue(float x) {
        float r = radius();
        return clamp(absoluteMin + (x - r) / (getWidth() - 2 * r) * (absoluteMax - absoluteMin));
    }

    private void notifyListener() {
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        int value = Math.round(toValue(event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(event.getX() - toX(selectedMin)) < Math.abs(event.getX() - toX(selectedMax))
                        || (selectedMin == selectedMax && value < selectedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb moves to where it is touched
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                notifyListener();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(absoluteMin), y, toX(absoluteMax), y, paint);
        // The track and thumbs are drawn in fixed colors in this stub, where the library takes
        // them from the layout.
        paint.setColor(Color.rgb(123, 63, 160));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, radius(), paint);
        canvas.drawCircle(toX(selectedMax), y, radius(), paint);
    }
}
