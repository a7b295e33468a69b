/*
 * Row holder for the incident list. It looks up the count, day, month and image views from the row
 * layout once, and registers itself as the click and long-click handler for the whole row.
 */
package com.syvinix.civitas.listaIncidencias;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitascanovelles.R;

/**
 * Forwards taps and long presses to the listener with getAdapterPosition(). The listener must be non-null.
 */
public class IncidenciaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

    private IncidenciasAdapter.ItemActionListener listener;

    TextView diaText;

    TextView mesText;

    TextView numIncidencias;

    ImageView image;

    public IncidenciaViewHolder(View itemView, IncidenciasAdapter.ItemActionListener listener) {
        super(itemView);
        this.listener = listener;

        numIncidencias = itemView.findViewById(R.id.num_incidencias);
        diaText = itemView.findViewById(R.id.txt_fecha_dia);
        mesText = itemView.findViewById(R.id.txt_fecha_mes);
        image = itemView.findViewById(R.id.img_incidencia);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.d("DEBUG","Entro");
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is updating,
        // and the listener gets that value unchanged.
        listener.onItemClicked(this.getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        Log.d("DEBUG","Entro long");
        listener.onItemLongClicked(this.getAdapterPosition());
        // Returning true consumes the long press, so a plain click is not also delivered for the
        // same gesture.
        return true;
    }
}
