package com.syvinix.civitas.notification;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitascanovelles.R;

/**
 * A view holder for a notification item without image.
 */
public class TextItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Same ids as ImageItemViewHolder without the image and its spinner. Used when a
     * notification's image url is empty.
     */
    TextView title;
    TextView body;
    TextView date;

    public TextItemViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.txt_notificacion_titulo);
        body = view.findViewById(R.id.txt_notificacion_cuerpo);
        date = view.findViewById(R.id.txt_notificacion_fecha);
    }
}
