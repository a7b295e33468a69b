package com.syvinix.civitas.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitascanovelles.R;

/**
 * A view holder for a notification item with image.
 */
public class ImageItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so NotificationsAdapter binds them directly. imageProgress is the per-row
     * spinner shown while the image loads.
     */
    ImageView image;
    TextView title;
    TextView body;
    TextView date;
    ProgressBar imageProgress;

    public ImageItemViewHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.img_notificacion);
        title = (TextView) view.findViewById(R.id.txt_notificacion_titulo);
        body = (TextView) view.findViewById(R.id.txt_notificacion_cuerpo);
        date = (TextView) view.findViewById(R.id.txt_notificacion_fecha);
        imageProgress = (ProgressBar) view.findViewById(R.id.progress_img);
    }
}
