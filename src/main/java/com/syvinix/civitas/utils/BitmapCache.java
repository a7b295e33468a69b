/*
 * Keeps bitmaps in a process-wide static SparseArray keyed by integer id, created lazily on the
 * first get or put; nothing in the class removes entries.
 */
package com.syvinix.civitas.utils;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class BitmapCache {

    private static SparseArray<Bitmap> cache;

    public static Bitmap get(Integer idIncidencia) {

		initCache();

		return cache.get(idIncidencia);
	}

    public static void put(Integer idIncidencia, Bitmap bitmap) {

		initCache();

		// append is fastest when ids arrive in increasing order; a repeated id replaces the stored
		// bitmap.
		cache.append(idIncidencia, bitmap);
	}

    public static void requirePackageName(String paquete) {
		if (paquete == null) {
			throw new IllegalArgumentException("Falta el package name");
		}
	}

	private static void initCache() {

		if (cache == null) {

			cache = new SparseArray<>();
		}
	}
}
