/*
 * Runs on the UI thread when an incident has no image bytes: shows a placeholder box, then has
 * Universal Image Loader fetch the first image by URL.
 */
package com.syvinix.civitas.listaIncidencias;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvinix.civitascanovelles.R;

class PlaceholderLoader implements Runnable {

    final LoadBitmapTask loadTask;

    PlaceholderLoader(LoadBitmapTask loadTask) {

        this.loadTask = loadTask;
    }

    @Override
    public void run() {

        loadTask.holder.image.setImageResource(R.drawable.background_box);
        loadTask.holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // When loading completes, the listener caches the bitmap and switches the view to
        // center-crop.
        ImageLoader.getInstance().displayImage(loadTask.incident.getFirstImageUrl(),
                loadTask.holder.image, new ImageLoadListener(this));
    }
}
