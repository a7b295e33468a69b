/*
 * Background work for a row whose bitmap is not cached: decodes the incident's first image from
 * its bytes, caches it by incident id and passes it to the UI thread. With no bytes, it has the UI
 * thread load the image by URL instead.
 */
package com.syvinix.civitas.listaIncidencias;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.utils.BitmapCache;
import com.syvinix.civitas.utils.ImageUtils;

class LoadBitmapTask implements Runnable {

    final Incident incident;

    final AppCompatActivity activity;

    final IncidenciaViewHolder holder;

    LoadBitmapTask(IncidenciasAdapter adapter, Incident incident,
                   AppCompatActivity activity, IncidenciaViewHolder holder) {

        this.incident = incident;
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void run() {

        byte[] data = incident.getFirstImageBytes();
        if (data != null) {
            Bitmap result = ImageUtils.decodeBytes(data, 1);
            BitmapCache.put(incident.getId(), result);
            // Views may only be changed on the UI thread.
            activity.runOnUiThread(new BitmapSetter(this, result));
        } else {
            activity.runOnUiThread(new PlaceholderLoader(this));
        }
    }
}
