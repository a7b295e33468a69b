/*
 * Helpers for reading, decoding, saving and orienting images. URIs are read fully into memory
 * through the ContentResolver, then decoded downsampled in RGB_565 through
 * ReliableSkipInputStream. saveBitmap writes JPEG files under the public Pictures directory, and
 * getExifRotation resolves a URI to a file path to read its EXIF orientation. I/O failures mostly
 * become null returns, a zero rotation or a printed stack trace.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.syvinix.civitas.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap loadBitmap(Context context, Uri uri) {
		// Sample size 4 keeps one pixel in four per side, so a 4000x3000 photo decodes to about
		// 1000x750.
		return decodeBytes(readUriBytes(context, uri), 4);
	}
	
	public static Bitmap decodeSampled(InputStream inputStream, int sampleSize) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; // not to keep alpha channel
		options.inScaled = false; // no density scaling
		options.inPurgeable = true; // to purge images when no in memory anymore, free memory for other purposes
		options.inSampleSize = sampleSize; // downsampling factor

		// temporary buffer for decoding
		options.inTempStorage = new byte[16 * 1024];

		// BitmapFactory may skip ahead in the stream; the wrapper keeps skipping until the
		// requested count is reached or the data ends.
		return BitmapFactory.decodeStream(new ReliableSkipInputStream(inputStream), null, options);
	}

	public static Bitmap decodeBytes(byte[] bytes, int sampleSize) {

		return decodeSampled(new ByteArrayInputStream(bytes), sampleSize);
	}

	public static File saveBitmap(Context context, Bitmap bitmap, int count) {

		File overwriteFile;
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());

		if (!storageDir.exists()) {
			storageDir.mkdir();
		}

		// The same count always maps to the same file name, so saving again with that count
		// replaces the earlier image.
		String fileName = AppConstants.IMAGE_FOLDER + "_" + count + AppConstants.IMAGE_EXTENSION;
		overwriteFile = new File(storageDir, fileName);

		if (overwriteFile.exists()) {
			overwriteFile.delete();
		}

		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(overwriteFile);

			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
			fos.flush();
			fos.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		// The File is returned even when writing failed, so the return value alone does not show
		// success.
		return overwriteFile;
	}

	public static byte[] toPngBytes(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);

		return stream.toByteArray();
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1; returns null on IOException and
	 * leaves closing the stream to the caller.
	 */
	public static byte[] readAll(InputStream input) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int n;

		try {

			while ((n = input.read(buffer)) != -1) {

				output.write(buffer, 0, n);
			}

			return output.toByteArray();

		} catch (IOException e) {

			e.printStackTrace();
		}

		return null;
	}

	public static byte[] readUriBytes(Context context, Uri imageUri) {

		try (InputStream imageStream = context.getContentResolver().openInputStream(imageUri)) {

			return readAll(imageStream);

		} catch (IOException e) {

			return null;
		}
	}

	/**
	 * With no cursor the URI's own path is used; otherwise the MediaStore DATA column of the first
	 * row gives the file path.
	 */
	private static String resolveFilePath(Context context, Uri uri) {

		Cursor cursor = context.getContentResolver()
				.query(uri, null, null, null, null);

		if (cursor == null) { // no content provider row, fall back to the URI path

			return uri.getPath();
		} else {

			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

				return cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Returns 90, 180 or 270 for the matching EXIF rotation tags and 0 for every other tag,
	 * including flips, or when any step throws, such as an unresolved path.
	 */
	public static int getExifRotation(Context context, Uri imgUri){

		int rotate = 0;

		try {

			context.getContentResolver().notifyChange(imgUri, null);
			String imgPath = resolveFilePath(context, imgUri);

			File imageFile = new File(imgPath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {

				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return rotate;
	}

	public static class ReliableSkipInputStream extends FilterInputStream {

		public ReliableSkipInputStream(InputStream inputStream) {

			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {

			long totalSkipped = 0;

			while (totalSkipped < n) {

				long skippedByIs = in.skip(n - totalSkipped);
				if (skippedByIs == 0) {

					int oneByte = read();
					if (oneByte < 0) {

						break;
					} else {

						skippedByIs = 1;
					}
				}

				totalSkipped += skippedByIs;
			}

			return totalSkipped;
		}
	}
}
