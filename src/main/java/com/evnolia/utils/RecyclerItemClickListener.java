/*
 * Watches every touch that reaches the RecyclerView without taking any of them. A GestureDetector
 * picks out a completed single tap on an enabled row. The listener is then given that row's view
 * and its adapter position.
 */
package com.evnolia.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports a tap on a list's row with the row's adapter position; a disabled row (a spinner) is skipped. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // onSingleTapUp returns true, so the detector's onTouchEvent reports true only for the up
        // event that ends a single tap. Downs, moves and scrolls report false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector is only fed events over an enabled child, because the condition stops
        // early. Touches on gaps or on disabled rows never count toward a tap.
        if (child != null && child.isEnabled() && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION comes back for a row that has no adapter position yet or any longer,
            // such as one being removed; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Always false, so the RecyclerView keeps scrolling and the rows keep their own click
        // handling; onTouchEvent below is therefore never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
