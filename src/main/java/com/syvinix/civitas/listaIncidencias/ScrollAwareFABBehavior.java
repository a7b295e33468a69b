/*
 * Coordinator behavior for the floating button that hides it while content scrolls down and shows
 * it again on scroll up. The (Context, AttributeSet) constructor is the form CoordinatorLayout
 * uses when a behavior is named in a layout.
 */
package com.syvinix.civitas.listaIncidencias;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting every nested scroll on either axis means onNestedScroll receives all scroll
        // deltas.
        return true;
    }
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Positive dyConsumed with the button visible calls hide. Negative dyConsumed with it not
        // visible calls show. A zero delta does nothing.
        if (dyConsumed > 0&&child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0&&child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Declaring a dependency on any RecyclerView sibling makes the coordinator notify this
        // behavior when that view changes.
        if (dependency instanceof RecyclerView) {
            return true;
        }
        return false;
    }
}
