/*
 * Runs on the UI thread to put a bitmap decoded off it into the row's image view, cropped to fill
 * it.
 */
package com.syvinix.civitas.listaIncidencias;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapSetter implements Runnable {

    final LoadBitmapTask loadTask;

    final Bitmap bitmap;

    BitmapSetter(LoadBitmapTask loadTask, Bitmap b) {

        this.loadTask = loadTask;
        this.bitmap = b;
    }

    @Override
    public void run() {
        loadTask.holder.image.setImageBitmap(this.bitmap);
        // Center-crop matches how the adapter shows a cached bitmap.
        loadTask.holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
