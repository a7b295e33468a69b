package com.syvinix.civitas.listaIncidencias;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvinix.civitas.utils.BitmapCache;

class ImageLoadListener extends SimpleImageLoadingListener {

    final PlaceholderLoader placeholderLoader;

    ImageLoadListener(PlaceholderLoader placeholderLoader) {

        this.placeholderLoader = placeholderLoader;
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        // Caches this bitmap under the incident's id, so later binds of that incident take
        // the cache path.
        BitmapCache.put(placeholderLoader.loadTask.incident.getId(), bitmap);
        // Replaces the centre-inside scaling set for the placeholder.
        placeholderLoader.loadTask.holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
