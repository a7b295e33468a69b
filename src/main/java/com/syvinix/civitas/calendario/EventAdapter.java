/*
 * Binds one row per CalendarEvent in the current list, taking the month label from a string array
 * and the picture from ImageLoader. Each view holder gets the same listener, and a tap opens the
 * tapped event's detail screen. setEvents swaps the list in place; rows change only once the
 * adapter is notified.
 */
package com.syvinix.civitas.calendario;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvinix.civitascanovelles.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the selected day's events: day, month, hours, title and picture. A tap opens the
 * event's EventoDetalle.
 */
public class EventAdapter extends RecyclerView.Adapter<DayViewHolder> {

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnItemClickListener {
        /**
         * The position may be RecyclerView.NO_POSITION, and the listener below ignores that case.
         */
        void onItemClick(int position);
    }

    private final Activity activity;
    private List<CalendarEvent> events;
    /**
     * Month names are indexed from 0, so the array needs twelve entries with January first.
     */
    private final String[] months;

    private final OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // A row can report NO_POSITION while the list is changing; events.get(-1) would throw,
            // so the tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Intent intent = new Intent(activity, EventoDetalle.class);
            intent.putExtra("ID", events.get(position).getId());
            activity.startActivity(intent);
        }
    };

    public EventAdapter(Activity activity, List<CalendarEvent> events) {
        this.activity = activity;
        this.events = events;
        // Read once at construction, so changing the language later does not change the month
        // names of this adapter.
        this.months = activity.getResources().getStringArray(R.array.months);
    }

    /**
     * Replaces the reference without notifying; the caller must call a notify method for the rows
     * to show the new list.
     */
    public void setEvents(List<CalendarEvent> events) {
        this.events = events;
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_evento, parent, false);
        return new DayViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull final DayViewHolder holder, int position) {
        CalendarEvent event = events.get(position);
        // Created on each bind; the 24-hour pattern turns a start at 18:30 and an end at 20:00
        // into "18:30 - 20:00" in the device's zone.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        holder.dayText.setText(String.valueOf(event.getDay()));
        // getMonth is 1-based, so March (3) reads months[2].
        holder.monthText.setText(months[event.getMonth() - 1]);
        holder.hourText.setText(hourFormat.format(new Date(event.getTime() * 1000L)) + " - "
                + hourFormat.format(new Date(event.getTimeFinal() * 1000L)));
        holder.titleText.setText(event.getTitle());

        // The event's colour shows behind a missing or loading picture.
        holder.imageView.setBackgroundColor(Color.parseColor(event.getColor()));
        // A recycled row may still show an earlier event's picture, so it is cleared before
        // anything is loaded.
        holder.imageView.setImageDrawable(null);
        // With no URL no load starts, so the spinner is hidden here and only the colour shows.
        if (event.getImageUrl().isEmpty()) {
            holder.imageProgress.setVisibility(View.GONE);
            return;
        }
        // The spinner appears when a load starts and is hidden on each way it can end: completed,
        // failed or cancelled.
        ImageLoader.getInstance().displayImage(event.getImageUrl(), holder.imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.imageProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.imageProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.imageProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.imageProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
