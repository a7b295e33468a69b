/*
 * Runs on a background thread started by CalendarLoadListener.onEmpty, deleting the stored events
 * of a month that came back empty and then hiding the progress bar on the UI thread.
 */
package com.syvinix.civitas.calendario;

class MonthLoadRunnable implements Runnable {

    final CalendarLoadListener listener;
    final int month, year;

    MonthLoadRunnable(CalendarLoadListener listener, int month, int year) {
        this.listener = listener;
        this.month = month;
        this.year = year;
    }

    @Override
    public void run() {
        listener.fragment.eventRepository.deleteEventsByMonth(month, year);
        listener.fragment.activity.runOnUiThread(new HideProgressRunnable(this));
    }
}
