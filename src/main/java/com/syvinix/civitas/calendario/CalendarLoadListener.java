package com.syvinix.civitas.calendario;

import java.util.List;

/**
 * Receives EventLoadTask results. Every outcome clears loadTask so that the next month change can
 * start a load.
 */
class CalendarLoadListener implements EventLoadTask.LoadListener {

    final CalendarFragment fragment;

    CalendarLoadListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {  // TODO - Handle errors
        fragment.loadTask = null;
    }

    @Override
    public void onEmpty(int month, int year) {
        // Clear the stored events for the given month
        new Thread(new MonthLoadRunnable(this, month, year)).start();
        // Cleared right after the thread starts, so a new load may begin before this month's
        // stored events are replaced.
        fragment.loadTask = null;
    }

    @Override
    public void onLoaded(List<CalendarEvent> events, int month, int year) {
        // Delete events for the given time
        // And replace with the loaded ones

        new Thread(new LoadedEventsRunnable(this, month, year, events)).start();
        fragment.loadTask = null;
    }
}
