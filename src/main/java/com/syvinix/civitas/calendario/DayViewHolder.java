/*
 * Holds the views of one event row in the calendar list and reports taps on the whole row to
 * EventAdapter's OnItemClickListener as an adapter position.
 */
package com.syvinix.civitas.calendario;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitascanovelles.R;

public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView dayText;
    TextView monthText;
    TextView hourText;
    TextView titleText;
    ImageView imageView;
    ProgressBar imageProgress;
    /**
     * Supplied by the adapter; every tap on the row goes to it.
     */
    private EventAdapter.OnItemClickListener listener;

    public DayViewHolder(View view, EventAdapter.OnItemClickListener listener) {
        super(view);
        this.listener = listener;

        // Initializing views from layout
        this.dayText = view.findViewById(R.id.dia_calendari);
        this.monthText = view.findViewById(R.id.mes_calendari);
        this.hourText = view.findViewById(R.id.hora_calendari);
        this.titleText = view.findViewById(R.id.txt_titol_calendari);
        this.imageView = view.findViewById(R.id.fons_calendari);
        this.imageProgress = view.findViewById(R.id.progress_img);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position can be RecyclerView.NO_POSITION (-1) while the item is being removed or
        // laid out, and the listener receives it unchanged.
        int position = getAdapterPosition();
        listener.onItemClick(position);
    }
}
