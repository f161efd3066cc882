// Stand-in for the ScrollPicker library's ScrollPicker (not served by any registry here): a
// vertical wheel of whole-number items with one selected item in the middle between two selector
// lines. Dragging moves the selection one item per row height; setValue selects the item nearest
// the value. Each change of the selected value calls the value-change listeners.
package com.github.tomeees.scrollpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ScrollPicker extends View {

    /** Called with the newly selected value. */
    public interface OnValueChangeListener {
        void onValueChange(int value);
    }

    private static final int VISIBLE_ROWS = 3;
    private static final float DEFAULT_TEXT_SIZE_SP = 18f;

    private final List<Integer> items = new ArrayList<>();
    private final List<OnValueChangeListener> listeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int selectedIndex;
    private float dragStartY;
    private int dragStartIndex;

    public ScrollPicker(Context context) {
        this(context, null);
    }

    public ScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(sp(DEFAULT_TEXT_SIZE_SP));
        selectorPaint.setColor(Color.GRAY);
        selectorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                getResources().getDisplayMetrics()));
    }

    /** Replaces the items. The selected value is kept when it is still an item, else the nearest. */
    public void setItems(List<Integer> newItems) {
        Integer previous = items.isEmpty() ? null : items.get(selectedIndex);
        items.clear();
        items.addAll(newItems);
        selectedIndex = previous != null && !items.isEmpty() ? nearestIndex(previous) : 0;
        requestLayout();
        invalidate();
        if (!items.isEmpty() && (previous == null || getValue() != previous)) {
            notifyValueChanged();
        }
    }

    /** The selected item's value; 0 when there are no items. */
    public int getValue() {
        return items.isEmpty() ? 0 : items.get(selectedIndex);
    }

    /** Selects the item nearest [value]. */
    public void setValue(int value) {
        if (!items.isEmpty()) {
            select(nearestIndex(value));
        }
    }

    public void addOnValueChangedListener(OnValueChangeListener listener) {
        listeners.add(listener);
    }

    /** The colour of the lines around the selected item. */
    public void setSelectorColor(int color) {
        selectorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** The item text size, in sp. */
    public void setTextSize(float size) {
        textPaint.setTextSize(sp(size));
        requestLayout();
        invalidate();
    }

    private int nearestIndex(int value) {
        int best = 0;
        for (int i = 1; i < items.size(); i++) {
            if (Math.abs((long) items.get(i) - value) < Math.abs((long) items.get(best) - value)) {
                best = i;
            }
        }
        return best;
    }

    private void select(int index) {
        index = Math.max(0, Math.min(index, items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            invalidate();
            notifyValueChanged();
        }
    }

    private void notifyValueChanged() {
        int value = getValue();
        for (OnValueChangeListener listener : new ArrayList<>(listeners)) {
            listener.onValueChange(value);
        }
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = textPaint.measureText("00");
        for (Integer item : items) {
            textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(textWidth * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = rowHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float baselineShift = -(textPaint.ascent() + textPaint.descent()) / 2f;
        int alpha = textPaint.getAlpha();
        for (int row = -(VISIBLE_ROWS / 2); row <= VISIBLE_ROWS / 2; row++) {
            int index = selectedIndex + row;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            textPaint.setAlpha(row == 0 ? alpha : alpha / 3);
            canvas.drawText(String.valueOf(items.get(index)), centerX, centerY + row * rowHeight + baselineShift, textPaint);
        }
        textPaint.setAlpha(alpha);
        float top = centerY - rowHeight / 2f;
        float bottom = centerY + rowHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, selectorPaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartIndex = selectedIndex;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up brings the following items into the middle.
                select(dragStartIndex + Math.round((dragStartY - event.getY()) / rowHeight()));
                return true;
            case MotionEvent.ACTION_UP:
                // A tap above or below the middle row selects that neighbour.
                if (Math.abs(event.getY() - dragStartY) < rowHeight() / 4f) {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    select(selectedIndex + Math.round((event.getY() - centerY) / rowHeight()));
                    performClick();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
