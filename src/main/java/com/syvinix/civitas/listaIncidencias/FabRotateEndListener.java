/*
 * Starts the button's pulse loop with the same interpolator once the 180-degree rotation begun by
 * FabRotateListener ends.
 */
package com.syvinix.civitas.listaIncidencias;

import android.animation.Animator;

class FabRotateEndListener implements Animator.AnimatorListener {
    final FabRotateListener rotateListener;

    FabRotateEndListener(FabRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reaches the fragment and interpolator through the owning FabRotateListener, so both
        // fields must be set when the rotation ends.
        rotateListener.fragment.pulseFab(rotateListener.interpolator);
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
