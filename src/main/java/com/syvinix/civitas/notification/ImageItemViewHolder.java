/*
 * Holds the views of the notification layout that has an image, looked up by id once when the
 * holder is created. NotificationsAdapter then fills the title, body, date and image directly, and
 * the image loading callbacks toggle imageProgress.
 */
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

    ImageView image;
    TextView title;
    TextView body;
    TextView date;
    ProgressBar imageProgress;

    public ImageItemViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.img_notificacion);
        title = view.findViewById(R.id.txt_notificacion_titulo);
        body = view.findViewById(R.id.txt_notificacion_cuerpo);
        date = view.findViewById(R.id.txt_notificacion_fecha);
        imageProgress = view.findViewById(R.id.progress_img);
    }
}
