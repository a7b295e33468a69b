package com.syvinix.civitas.listaIncidencias;

import android.animation.Animator;
import android.content.Intent;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;

/** Listener to open incident editor automatically */

public class NuevaIncidenciaLauncher implements Animator.AnimatorListener {
    private MainActivity activity;

    /**
     * List view container needed for communication.
     * @param activ List view container
     */
    public NuevaIncidenciaLauncher(MainActivity activ) {
        activity = activ;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Starts the incident editor without any animation
     * @param animation animator for the screen flux transition
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Only an animation lasting exactly 400 ms opens the editor. Any other animation using
        // this listener ends with no effect.
        if(animation.getDuration()==400){
            Intent nuevaIncidencia = new Intent(activity, NuevaIncidencia.class);
            // The result returns to the activity's onActivityResult with request code 769.
            activity.startActivityForResult(nuevaIncidencia, 769);
            // Zero enter and exit animations make the editor appear straight after this listener's
            // own animation.
            activity.overridePendingTransition(0,0);
        }
    }
}
