/*
 * Runs on a background thread started by CalendarLoadListener.onLoaded, replacing a month's stored
 * events with the fetched ones and then posting RefreshEventsRunnable to the UI thread.
 */
package com.syvinix.civitas.calendario;

import java.util.List;

class LoadedEventsRunnable implements Runnable {

    final CalendarLoadListener listener;
    final int month, year;
    final List events;

    LoadedEventsRunnable(CalendarLoadListener listener, int month, int year, List events) {
        this.listener = listener;
        this.month = month;
        this.year = year;
        this.events = events;
    }

    @Override
    public void run() {
        // Deleting first keeps events the server no longer returns for that month from staying in
        // storage.
        listener.fragment.eventRepository.deleteEventsByMonth(month, year);
        listener.fragment.eventRepository.insertEvents(events);
        listener.fragment.activity.runOnUiThread(new RefreshEventsRunnable(this));
    }
}
