/*
 * Shows the splash layout and moves to MainActivity after one second, or sooner when the user taps
 * it, then finishes so Back does not return here.
 */
package com.syvinix.civitas.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitascanovelles.R;

public class Splash extends AppCompatActivity implements View.OnClickListener {

	private Handler handler;
	private Runnable hideRunnable;

	private void navigateToMain() {

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

		finish();
	}

	@Override
	public void onClick(View v) {

		// Removing the pending runnable stops the timer from starting MainActivity a second time
		// after the tap already did.
		handler.removeCallbacks(hideRunnable);
		navigateToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		RelativeLayout splashMainView = findViewById(R.id.splash_main);
		splashMainView.setOnClickListener(this);

		hideRunnable = new Runnable() {

			@Override
			public void run() {

				navigateToMain();
			}
		};

		// Created in onCreate on the main thread, so the delayed runnable runs on the UI thread.
		handler = new Handler();
		handler.postDelayed(hideRunnable, 1000L);
	}

}
