/*
 * Activity that shows a Twitter page in an embedded WebView with JavaScript and DOM storage on,
 * hides its progress bar once a page finishes, and closes on the toolbar's Up button. The intent
 * must carry a string list under EXTRAS with at least two entries: a link type and a parameter.
 */
package com.syvinix.civitas.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.syvinix.civitascanovelles.R;

import java.util.ArrayList;

public class WebView extends androidx.appcompat.app.AppCompatActivity{

	private ProgressBar progressBar = null;

	private String url = null;

	private Toolbar toolbar;
	private android.webkit.WebView webView;

	private ArrayList<String> extras;

	private void setupToolbar() {

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// The logo takes the place of the title in the action bar.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setLogo(R.drawable.img_logo);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		progressBar = findViewById(R.id.progress_wv);
		
		webView = findViewById(R.id.webview);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		extras = getIntent().getStringArrayListExtra("EXTRAS");

		String typeReferenceLink = extras.get(0);
		String parameter = extras.get(1);

		// Type 1 treats the parameter as a hashtag and type 2 as an account name; other types
		// leave url unset.
		if (typeReferenceLink.equals("1")) {

			this.url = "https://twitter.com/hashtag/" + parameter;
		} else if (typeReferenceLink.equals("2")) {

			this.url = "https://twitter.com/" + parameter;
		}

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {

				super.onPageFinished(view, url);
				// onPageStarted never shows the bar again, so it stays hidden after the first page
				// finishes.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view,
					String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}
		});

		setupToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {

			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
