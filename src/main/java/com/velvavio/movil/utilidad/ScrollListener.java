/*
 * Calls onBottomReached when a NestedScrollView is scrolled down to its end; subclasses supply
 * that method.
 */
package com.velvavio.movil.utilidad;

import android.view.View;

import androidx.core.widget.NestedScrollView;

public abstract class ScrollListener implements NestedScrollView.OnScrollChangeListener {

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View view =  nestedScrollView.getChildAt((nestedScrollView.getChildCount()-1));
        if(view != null){
            // diff is the largest scroll offset. A 2000 px child in an 800 px view gives 1200, so
            // moving from 1190 to 1200 fires, and scrolling up never does.
            int diff = ( view.getMeasuredHeight() - nestedScrollView.getMeasuredHeight());
            if (scrollY >= diff && scrollY > oldScrollY) {
                this.onBottomReached();
            }
        }

    }

    public abstract void onBottomReached();
}
