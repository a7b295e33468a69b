package com.syvinix.civitas.nuevaIncidencia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video for the form slot "ImagenSelected" (0-based) of NuevaIncidencia. The camera app
 * records it; it is kept in the files dir as video<n>.mp4, n being UserPrefs' video counter, and
 * its path goes to the form's incident at slot + 1, where NuevaIncidencia reads it on its return.
 */
public class VideoActivity extends AppCompatActivity {

	private static final int REQUEST_VIDEO = 1050;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			UserPrefs session = UserPrefs.getInstance();
			session.init(this);
			File video = new File(getFilesDir(), "video" + session.getVidCounter() + ".mp4");
			if (copy(data.getData(), video)) {
				session.incrementVidCounter();
				int slot = getIntent().getIntExtra("ImagenSelected", 0);
				NuevaIncidencia.getIncident().setVideoPath(slot + 1, video.getAbsolutePath());
			} else {
				Toast.makeText(this, getString(R.string.write_read_error), Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	private boolean copy(Uri from, File to) {
		try (InputStream in = getContentResolver().openInputStream(from);
			 OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			to.delete();
			return false;
		}
	}
}
