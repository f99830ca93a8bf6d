package com.velvavio.movil.utilidad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import f.i.m.d0;
import f.i.m.i0;

public class MoveUpwardBehavior extends CoordinatorLayout.c<View> {
    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean e(CoordinatorLayout parent, View child,
                      View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean h(CoordinatorLayout parent, View child, View dependency) {
        float translationY = Math.min(0, d0.O(dependency) - dependency.getHeight());
        d0.M0(child, translationY);
        return true;
    }

    @Override
    public void i(CoordinatorLayout parent, View child, View dependency) {
        i0 viewPropertyAnimatorCompat = d0.d(child);
        viewPropertyAnimatorCompat.k(0F);
        viewPropertyAnimatorCompat.j();
    }
}
