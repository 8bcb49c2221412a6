// Stand-in for the SwipeListView library's SwipeListView: a ListView whose rows slide left to open.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Each row is a container whose last child is the front view; the children before it make the back
 * view, which the front view covers. Dragging a row to the left slides its front view aside, so
 * that offsetLeft pixels of the row stay covered, and lets go of it open or closed, whichever is
 * nearer. One row is open at a time. Tapping a closed row reports onClickFrontView, tapping the open
 * row reports onClickBackView, and any tap while a row is open closes it.
 */
public class SwipeListView extends ListView {
    private final int touchSlop;
    private float offsetLeft;
    private BaseSwipeListViewListener listener;
    private ListAdapter adapter;
    private int openedPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private View swipingFront;
    private float swipeDistance;
    private float startTranslation;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (listener != null) {
                listener.onListChanged();
            }
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** @param offsetLeft how much of an open row the front view still covers, in pixels */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter);
    }

    public void closeOpenedItems() {
        openedPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            front(getChildAt(i)).setTranslationX(0);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (openedPosition != INVALID_POSITION) {
            if (openedPosition == position && listener != null) {
                listener.onClickBackView(position);
            }
            closeOpenedItems();
            return true;
        }
        if (listener != null) {
            listener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Row views are reused for other positions, so each one is put back in its position's state.
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            View row = getChildAt(i);
            if (swiping && position == downPosition) {
                continue;
            }
            front(row).setTranslationX(position == openedPosition ? -openDistance(row) : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onTouchEvent(ev);
    }

    /** @return whether the event belongs to a row being dragged sideways */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!swiping) {
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!swiping && !startSwipe(ev)) {
                return false;
            }
            float translation = startTranslation + ev.getX() - downX;
            swipingFront.setTranslationX(Math.max(-swipeDistance, Math.min(0, translation)));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!swiping) {
                return false;
            }
            swiping = false;
            boolean open = swipingFront.getTranslationX() < -swipeDistance / 2;
            swipingFront.setTranslationX(open ? -swipeDistance : 0);
            openedPosition = open ? downPosition : INVALID_POSITION;
            return true;
        default:
            return false;
        }
    }

    /** Starts dragging the touched row once the finger has moved far enough, and more sideways than up or down. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (downPosition == INVALID_POSITION) {
            return false;
        }
        if (dy > touchSlop && dy >= dx) {
            // The list is scrolling: no row moves in this gesture.
            downPosition = INVALID_POSITION;
            return false;
        }
        View row = getChildAt(downPosition - getFirstVisiblePosition());
        if (dx <= touchSlop || row == null) {
            return false;
        }
        if (openedPosition != downPosition) {
            closeOpenedItems();
        }
        swiping = true;
        swipingFront = front(row);
        swipeDistance = openDistance(row);
        startTranslation = swipingFront.getTranslationX();
        getParent().requestDisallowInterceptTouchEvent(true);
        // The list and its rows stop treating this gesture as a tap or a scroll.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private View front(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1);
        }
        return row;
    }

    private float openDistance(View row) {
        return Math.max(0, row.getWidth() - offsetLeft);
    }
}
