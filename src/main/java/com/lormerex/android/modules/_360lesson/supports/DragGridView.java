package com.lormerex.android.modules._360lesson.supports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView whose tiles are moved by hand: a long press picks a tile up (it dims), and lifting
 * the finger over another tile reports onChange(from, to). Dropped on itself or between tiles,
 * nothing changes.
 */
public class DragGridView extends GridView
{
    public interface OnChangeListener
    {
        void onChange(int from, int to);
    }

    private OnChangeListener onChangeListener = null;
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            dragPosition = position;
            view.setAlpha(0.5f);
            return true;
        });
    }

    public void setOnChangeListener(OnChangeListener onChangeListener)
    {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        if (dragPosition != INVALID_POSITION && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
        {
            int from = dragPosition;
            dragPosition = INVALID_POSITION;
            View tile = getChildAt(from - getFirstVisiblePosition());
            if (tile != null)
            {
                tile.setAlpha(1f);
            }
            int to = action == MotionEvent.ACTION_UP ? pointToPosition((int) event.getX(), (int) event.getY()) : INVALID_POSITION;
            if (to != INVALID_POSITION && to != from && onChangeListener != null)
            {
                onChangeListener.onChange(from, to);
            }
        }
        return super.onTouchEvent(event);
    }
}
