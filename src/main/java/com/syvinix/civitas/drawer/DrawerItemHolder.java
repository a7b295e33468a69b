/*
 * Caches a drawer row's icon and title views, which DrawerAdapter binds directly, and forwards
 * taps on the whole row to the adapter's click callback.
 */
package com.syvinix.civitas.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitascanovelles.R;

public class DrawerItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView icon;
    TextView title;

    private DrawerAdapter.ItemClickListener listener;

    public DrawerItemHolder(View itemView, DrawerAdapter.ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        icon = itemView.findViewById(R.id.nav_icono);
        title = itemView.findViewById(R.id.nav_texto);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The position is read when the row is tapped, not when the holder is made, because one
        // holder is reused for different rows.
        listener.onItemClick(this.getAdapterPosition());
    }
}
