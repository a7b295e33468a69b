/*
 * Second step of the button's entry animation: when the instant shrink started by shrinkFab ends,
 * it rotates the button to 180 degrees over 750 ms while restoring full size and opacity, then
 * hands off to FabRotateEndListener.
 */
package com.syvinix.civitas.listaIncidencias;

import android.animation.Animator;
import android.view.animation.Interpolator;

class FabRotateListener implements Animator.AnimatorListener {
    final IncidenciasFragment fragment;
    final Interpolator interpolator;

    FabRotateListener(IncidenciasFragment fragment, Interpolator interpolator) {
        this.fragment = fragment;
        this.interpolator = interpolator;
    }

    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationEnd(Animator animation) {
        // setStartDelay(0) clears any delay left on the view's shared animator, and passing this
        // gives the end listener the fragment and interpolator.
        fragment.fab.animate().rotation(180F).alpha(1F).scaleX(1F).scaleY(1F)
                .setInterpolator(interpolator).setDuration(750).setStartDelay(0)
                .setListener(new FabRotateEndListener(this));
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
