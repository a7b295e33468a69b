/*
 * Hides the fragment's toolbar progress bar on the UI thread, posted by MonthLoadRunnable after it
 * clears an empty month.
 */
package com.syvinix.civitas.calendario;

import android.view.View;

class HideProgressRunnable implements Runnable {

    final MonthLoadRunnable runnable;

    HideProgressRunnable(MonthLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.listener.fragment.progressBar.setVisibility(View.GONE);
    }
}
