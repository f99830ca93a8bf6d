/*
 * CoordinatorLayout behaviour that lifts its view above a showing Snackbar and animates it back to
 * its resting position when the Snackbar goes away.
 */
package com.velvavio.movil.utilidad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {
    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child,
                      View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The child rises by the Snackbar's visible height: at height 48 and translation 0 it
        // moves to -48; while the Snackbar slides in from translation 48 the value is 0, and min
        // keeps it from ever going below 0.
        float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
        ViewCompat.setTranslationY(child, translationY);
        // Returning true tells the layout that the child's position changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(child);
        viewPropertyAnimatorCompat.translationY(0F);
        viewPropertyAnimatorCompat.start();
    }
}
