/*
 * mCurrentItem is the one index all parts share. setCurrentItem clamps or wraps it and tells the
 * listeners, onTouchEvent moves it one step each time a drag passes half an item, and onDraw lays
 * rows out around it, shifted by mDragOffset. All sizes come from the text size: an item is 2.2
 * text heights, and the view asks for five items.
 */
package com.milerio.widget.citys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the current item sits in the middle between two lines, dragging up or
 * down turns the wheel an item per item height, and a tap on an item above or below turns to it.
 */
public class WheelView extends View {
    /**
     * Drawing covers one more row on each side than this, so rows sliding in during a drag are
     * painted.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final List<String> mItems = new ArrayList<>();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentItem;
    private boolean mCyclic;
    private float mDownY;
    private float mDragOffset;
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 16sp: at scaledDensity 3 the text is 48px, an item 105.6px and the wanted height 528px.
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        // Keeps the index in range without telling listeners; an empty list gives max(0, -1) = 0.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, mItems.size() - 1));
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Turns to that item; the changing listeners hear it when it is another one. */
    public void setCurrentItem(int index) {
        if (mItems.isEmpty()) return;
        int size = mItems.size();
        // Cyclic wraps, e.g. -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4; otherwise the index is
        // clamped to 0..size-1.
        index = mCyclic ? ((index % size) + size) % size : Math.max(0, Math.min(index, size - 1));
        if (index == mCurrentItem) return;
        int old = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        // Iterates a copy so a listener may add listeners while being told.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private float itemHeight() {
        return mPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float center = getHeight() / 2f;
        // Ascent is negative, so subtracting the mean of ascent and descent puts the glyph's
        // middle on y.
        float textOffset = (mPaint.descent() + mPaint.ascent()) / 2;
        int size = mItems.size();
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mCurrentItem + i;
            // size > 0 keeps the modulo off zero.
            if (mCyclic && size > 0) index = ((index % size) + size) % size;
            if (index < 0 || index >= size) continue;
            float y = center + i * itemHeight + mDragOffset;
            mPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(mItems.get(index), getWidth() / 2f, y - textOffset, mPaint);
        }
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, mPaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once a drag passes a quarter item, mScrolling stays set until release, so the
                // release is not taken as a tap.
                if (Math.abs(event.getY() - mDownY) > itemHeight / 4) mScrolling = true;
                mDragOffset = event.getY() - mDownY;
                // Each half item of drag steps one item and rebases mDownY; with 100px items, a
                // 170px drag gives offsets of 70 then -30 and moves two items back.
                while (mDragOffset > itemHeight / 2) {
                    mDownY += itemHeight;
                    mDragOffset -= itemHeight;
                    setCurrentItem(mCurrentItem - 1);
                }
                while (mDragOffset < -itemHeight / 2) {
                    mDownY -= itemHeight;
                    mDragOffset += itemHeight;
                    setCurrentItem(mCurrentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragOffset = 0;
                if (mScrolling) {
                    mScrolling = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap steps by its distance from the centre in items: height 500, items 100
                    // and y 420 give round(1.7) = 2 forward.
                    setCurrentItem(mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                    // Lets the view's click listener and accessibility see the tap.
                    performClick();
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
