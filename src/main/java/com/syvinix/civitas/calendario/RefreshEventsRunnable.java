/*
 * Runs on the UI thread after LoadedEventsRunnable, marking the fetched events on both calendars
 * and hiding the toolbar progress bar.
 */
package com.syvinix.civitas.calendario;

import android.view.View;

class RefreshEventsRunnable implements Runnable {

    final LoadedEventsRunnable loaded;

    RefreshEventsRunnable(LoadedEventsRunnable loaded) {
        this.loaded = loaded;
    }

    @Override
    public void run() {
        loaded.listener.fragment.showEvents(loaded.events);
        loaded.listener.fragment.progressBar.setVisibility(View.GONE);
    }
}
