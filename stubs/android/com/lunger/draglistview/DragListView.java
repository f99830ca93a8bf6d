// Stand-in for DragListView (com.lunger.draglistview.DragListView): a ListView whose rows are moved by dragging their handle view.
package com.lunger.draglistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragListView extends ListView {

    public interface MyDragListener {
        void onDragFinish(int srcPosition, int finalPosition);
    }

    private DragListAdapter adapter;
    private MyDragListener listener;
    private int draggerId;
    private String floatColor;
    private float floatAlpha = 1f;
    private int dragPosition = INVALID_POSITION;
    private View dragView;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragListAdapter(DragListAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    /** The id of the view inside each row that starts a drag when touched. */
    public void setDragger(int draggerId) {
        this.draggerId = draggerId;
    }

    public void setItemFloatColor(String color) {
        this.floatColor = color;
    }

    public void setItemFloatAlpha(float alpha) {
        this.floatAlpha = alpha;
    }

    public void setMyDragListener(MyDragListener listener) {
        this.listener = listener;
    }

    /** Moves a row as a finished drag does: the list is reordered and the listener told. */
    public void moveItem(int from, int to) {
        if (adapter == null || from == to || from < 0 || to < 0 || from >= adapter.getCount() || to >= adapter.getCount()) {
            return;
        }
        adapter.update(from, to);
        if (listener != null) {
            listener.onDragFinish(from, to);
        }
    }

    /**
     * Unlike the DragListView library, which lifts a floating image of the row that follows the
     * finger, this stub only tints and fades the touched row where it sits, and no row moves until
     * the finger is lifted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && adapter != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            View dragger = row == null ? null : row.findViewById(draggerId);
            if (dragger != null && isInside(dragger, row, ev)) {
                dragPosition = position;
                dragView = row;
                if (floatColor != null) {
                    row.setBackgroundColor(Color.parseColor(floatColor));
                }
                row.setAlpha(floatAlpha);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (target == INVALID_POSITION) {
                target = ev.getY() < 0 ? 0 : adapter.getCount() - 1;
            }
            int from = dragPosition;
            dragPosition = INVALID_POSITION;
            if (dragView != null) {
                dragView.setAlpha(1f);
                dragView.setBackgroundColor(Color.TRANSPARENT);
                dragView = null;
            }
            if (action == MotionEvent.ACTION_UP) {
                moveItem(from, target);
            }
        }
        return true;
    }

    private static boolean isInside(View child, View row, MotionEvent ev) {
        int left = child.getLeft();
        int top = row.getTop() + child.getTop();
        for (View v = (View) child.getParent(); v != null && v != row; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return ev.getX() >= left && ev.getX() < left + child.getWidth() && ev.getY() >= top && ev.getY() < top + child.getHeight();
    }
}
