/*
 * Shows one incident from the local repository, chosen by the "idIncidencia" int extra, then
 * refreshes its status and resolution from the server. onCreate finds the views and reads the
 * incident. populateViews then fills the text and four image slots and calls setupMap,
 * setupImageClicks and loadIncidencia in that order. onMapReady centres the map on the coordinates
 * stored by setupMap and adds a marker, whose title a geocoder later replaces. A loaded status of
 * 3 shows the share menu and, the first time only, a notification dialog; the updated incident is
 * saved back. Video slots are copied to a fixed external file before playing, and that copy is
 * deleted in onRestart.
 */
package com.syvinix.civitas.detalleIncidencia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.Category;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.utils.Geocoder;
import com.syvinix.civitascanovelles.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class: DetalleIncidencia.java
 * 
 * Descripcio: Mostra el detalls d'una incidencia en l'aplicacio
 * 
 */

public class DetalleIncidencia extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Assigned only in onMapReady, so it stays null until the map fragment delivers its map.
	 */
	public GoogleMap map;

	/**
	 * Built in setupMap from the two fields below; onMapReady uses it as the camera target and the
	 * coordinates for the marker.
	 */
	private LatLng position;
	private double latitude;
	private double longitude;
	private Incident incidencia;

	private Toolbar toolbar;

	private TextView descriptionView;
	private TextView categoryView;
	private TextView stateView;
	private TextView resolutionTitleView;
	private TextView resolutionView;
	private LinearLayout firstRow;
	private LinearLayout layoutSecondRow;
	private ProgressBar progressBar;

	/**
	 * Keyed 1 to 4, the same slot numbers passed to incidencia.getImage and getImageUrl; filled in
	 * findViews.
	 */
	private SparseArray<ImageView> imageViews;
	private SparseArray<ImageView> iconViews;
	/**
	 * Non-null while a request runs; loadIncidencia starts a task only when this is null, and both
	 * listener callbacks clear it.
	 */
	private LoadIncidenciaTask loadTask;
	private LoadIncidenciaTask.LoadListener loadListener;
	/**
	 * Read by onCreateOptionsMenu; set to true when the loaded status is 3, after which
	 * invalidateOptionsMenu rebuilds the menu with the share item.
	 */
	private boolean menuEnabled = false;
	private IncidenciaRepository repository;
	private App app;
	/**
	 * Target of every video copy and the file deleted in onRestart, so only one copied video
	 * exists at a time.
	 */
	private String videoPath;

	/**
	 * Values passed from LoadIncidenciaTask to the listener's onError and from there to showError.
	 */
	public enum LoadError {
		NO_EXIST, NO_INTERNET, NONE
	}

	private void onLoadError(LoadError loadError) {
	}

	private void showError(LoadError error) {
		String errorMessage;
		// Only NO_EXIST gets its own message; NO_INTERNET, and any other value through default,
		// shows the no-internet text.
		switch (error) {
			case NO_EXIST:
				errorMessage = getString(R.string.err_incidencia_no_existe_231);
				break;
			case NO_INTERNET:
			default:
				errorMessage = getString(R.string.err_no_internet);
				break;
		}

		Toast.makeText(DetalleIncidencia.this, errorMessage, Toast.LENGTH_SHORT).show();
		onLoadError(error);
	}

	/**
	 * Looks up and configures the toolbar only on the first call; later calls return the cached
	 * instance unchanged.
	 */
	private Toolbar setupToolbar() {
		if (toolbar == null) {
			toolbar = findViewById(R.id.toolbar);
			toolbar.setTitle(R.string.txt_title_detalle);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		}

		return toolbar;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			
		// Tilt 45 degrees and zoom 17 give a close, angled street-level view centred on the
		// incident.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(position).tilt(45).zoom(17).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		String markerTitle = getResources().getString(R.string.title_marker);

		// Afegint un nou MacadorMapa
		MarkerOptions markerOpt = new MarkerOptions();
		markerOpt.draggable(false);
		markerOpt.position(new LatLng(latitude, longitude));
		// The resource title is shown until resolveAddress's listener replaces it.
		markerOpt.title(markerTitle);

		markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_geo));

		//Marcamos esa posición en un mapa
		Marker marker = map.addMarker(markerOpt);
		resolveAddress(marker);
	}	
		
	/**
	 * Once the geocoder resolves the marker's position, the listener sets the short address as the
	 * title and the postal locality as the snippet, then opens the info window.
	 */
	private void resolveAddress(final Marker marker) {
		Geocoder.Builder builder = new Geocoder.Builder();
		builder.setLatLng(marker.getPosition());
		builder.setActivity(this);
		builder.setListener(new Geocoder.OnAddressListener() {

			@Override
			public void onAddressResolved(Geocoder.Address address) {
				marker.setTitle(address.getShortAddress());
				marker.setSnippet(address.getPostalLocality());
				marker.showInfoWindow();
			}
		});

		builder.build();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detalle_incidencia);
		toolbar   = setupToolbar();	
		app = (App)getApplication();

		// The copied video goes in the root of external storage as "reproduce.mp4".
		videoPath=Environment.getExternalStorageDirectory().getAbsolutePath();
		videoPath=videoPath+"/reproduce.mp4";

		//Obtenemos la información guardada para la incidencia seleccionada.
		repository = app.getRepository();
		findViews();
		
		// An intent with no extras gives id 0. Every later step, including populateViews and the
		// load task, reads this object.
		incidencia = repository.getIncidencia(getIncidenciaId());

		String resolution = incidencia.getResolution();
		// The stored resolution is shown first; the server result in loadIncidencia may later
		// replace it or hide it.
		if (resolution != null && !resolution.isEmpty()) 
			showResolution(resolution);
		
		populateViews();
	}
	
	private void showResolution(String resolution) {
		resolutionTitleView.setVisibility(View.VISIBLE);
		resolutionView.setVisibility(View.VISIBLE);

		resolutionView.setText(resolution);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (menuEnabled)
			getMenuInflater().inflate(R.menu.incidencia, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if/*Comparte*/(id == R.id.menu_share) {
			// A throwaway ImageView holds the logo drawable so saveImageForShare can take its
			// bitmap.
			ImageView im = new ImageView(this);
			im.setImageResource(R.drawable.img_splash_logo);
			Uri imageUri = saveImageForShare(im);

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			String text = getString(R.string.txt_1_dialog)+"\n"+getString(R.string.txt_2_dialog);
			share.putExtra(Intent.EXTRA_TEXT, text);
			// imageUri is null when the drawable is not a BitmapDrawable or writing the file
			// throws.
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
			share.setType("image/*");
			// Lets the chosen app read the content URI served by the provider.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(share,getResources().getString(R.string.txt_dialog_share)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//Prepara el path de salida para un Share.
		public Uri saveImageForShare(ImageView im) {

			// Writes the bitmap as a PNG into the public Downloads folder under a millisecond
			// timestamp name, for example "share_image_1700000000000.png". It returns null when
			// the drawable holds no bitmap or an IOException occurs.
			Bitmap icon=null;
			if(im.getDrawable() instanceof BitmapDrawable){
				icon = ((BitmapDrawable)im.getDrawable()).getBitmap();		 
				FileOutputStream out;
				File imgFile=null;
				try {
					imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
					// Creates the Downloads folder if it is missing; the boolean result is not
					// checked.
					imgFile.getParentFile().mkdirs();
					out = new FileOutputStream(imgFile);
					icon.compress(Bitmap.CompressFormat.PNG, 90, out);
					// The stream is closed before the URI is returned, so the receiving app reads
					// a complete file.
					out.close();
					// A file URI may not leave the app on Android 7 and later; the app's provider serves it.
					return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imgFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}else return null;

		}
	

	@Override
	protected void onRestart(){
		super.onRestart();
		File video = new File(videoPath);
		if (video.exists()) {
			Log.d("DEBUG","Borro el video de memòria");
			video.delete();
		}
	}

	/**
	 * Builds a new listener on every call but starts a task only when none is running; a running
	 * task keeps the listener it was given.
	 */
	public void loadIncidencia() {

		loadListener = new LoadIncidenciaTask.LoadListener() {

			@Override
			public void onLoaded(int status, String resolution) {
				// An empty or null resolution from the server hides both resolution views, even if
				// a stored one was shown in onCreate.
				if (resolution != null && !resolution.isEmpty()) {
					incidencia.setResolution(resolution);
					showResolution(resolution);
				} else {
					resolutionTitleView.setVisibility(View.GONE);
					resolutionView.setVisibility(View.GONE);
				}

				// The loaded status is kept; status 3 enables sharing.
				incidencia.setStatus(status);
				if (incidencia.getStatus() == 3) {
					menuEnabled = true;
					// Mostrem la notificacio nomes la primera vegada
					if (incidencia.getViewed() == 0) {
						incidencia.setViewed(1);

						DialogFragment newFragment = NotifDialog.newInstance();
						// The dialog can be closed only through its own button.
						newFragment.setCancelable(false);				
						newFragment.show(getSupportFragmentManager(), "NotifDialog");

					}
				}
				// Saves the resolution, the status and the notified flag for the next visit.
				repository.updateIncidencia(incidencia);

				// The status text is shown from the server value just stored.
				int statusId = App.getStatusTextRes(incidencia.getStatus());
				stateView.setText(statusId);
				progressBar.setVisibility(View.GONE);
				loadTask = null;
				invalidateOptionsMenu();
			}

			@Override
			public void onError(LoadError error) {
				// On failure the status text, resolution and menu keep their stored state; only a
				// toast is shown.
				showError(error);
				loadTask = null;
				progressBar.setVisibility(View.GONE);
			}
		};

		if (loadTask == null) {
			loadTask = new LoadIncidenciaTask(DetalleIncidencia.this, incidencia.getId());
			loadTask.setListener(loadListener);
			loadTask.execute();
		}
	}

	/**
	 * Returns 0 when there are no extras, and Bundle.getInt also returns 0 when the key is
	 * missing.
	 */
	public int getIncidenciaId() {
		Intent mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		int mIntValue=0;
		if(bundle != null){
			//Obtenim l'identificador de la base de dades.
			mIntValue = bundle.getInt("idIncidencia");
		}
		return mIntValue;
	}

	public void setupMap() {
		SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.detalle_incidencia_mapa);
		// A retained fragment survives configuration changes, so the map is not rebuilt on
		// rotation.
		mapFragment.setRetainInstance(true);
		mapFragment.getMapAsync(this);

		latitude = incidencia.getLatitude();
		longitude = incidencia.getLongitude();
		position = new LatLng(latitude,longitude);
	}

	public void populateViews() {
		
		// Appends a space and the api key to the title set in setupToolbar.
		toolbar.setTitle(toolbar.getTitle().toString()+" "+incidencia.getApiKey());

		descriptionView.setText(incidencia.getDescription());

		int statusId =  App.getStatusTextRes(incidencia.getStatus());
		stateView.setText(statusId);

		int categoryId = incidencia.getCategoryId();
		// The category is looked up locally by id and named in the app's current language.
		Category category = repository.getCategory(categoryId);
		categoryView.setText(category.getLocalizedName(app.getLanguage()));

		// Slots 1 to 4 match the keys filled in findViews. An empty slot is made INVISIBLE, which
		// keeps its space. If slot 1 is empty, the first row is hidden; if slot 2 or 3 is empty,
		// the second row is hidden. For example, with images 1 and 2 present and 3 missing, the
		// whole second row disappears.
		for (int i = 1; i <= 4; i++) {
			Bitmap image = incidencia.getImage(i);

			if (image != null) {
				imageViews.get(i).setImageBitmap(image);
				// A slot that has a URL also shows a play icon over its thumbnail, marking it as a
				// video.
				if (incidencia.getImageUrl(i)!=null) iconViews.get(i).setImageResource(R.drawable.play);
			} else {
				imageViews.get(i).setVisibility(View.INVISIBLE);
				if (i == 1)
					firstRow.setVisibility(View.GONE);
				else if (i < 4)
					layoutSecondRow.setVisibility(View.GONE);
			}
		}
		
		setupMap();
		setupImageClicks();
		loadIncidencia();
	}

	/**
	 * Slot keys 1 to 4 map to the layout ids ending _00 to _03, for both images and icons.
	 */
	public void findViews() {
		progressBar          = findViewById(R.id.progress_estado);

		descriptionView      = findViewById(R.id.txt_descripcio);
		categoryView         = findViewById(R.id.txt_categoria);
		stateView            = findViewById(R.id.txt_estado);
		firstRow             = findViewById(R.id.lay_first_row);
		layoutSecondRow      = findViewById(R.id.lay_second_row);
		resolutionTitleView  = findViewById(R.id.txt_resolucion_title);
		resolutionView       = findViewById(R.id.txt_resolucion);

		imageViews = new SparseArray<ImageView>();
		imageViews.put(1, findViewById(R.id.addImage_00));
		imageViews.put(2, findViewById(R.id.addImage_01));
		imageViews.put(3, findViewById(R.id.addImage_02));
		imageViews.put(4, findViewById(R.id.addImage_03));

		iconViews = new SparseArray<ImageView>();
		iconViews.put(1, findViewById(R.id.addIcon_00));
		iconViews.put(2, findViewById(R.id.addIcon_01));
		iconViews.put(3, findViewById(R.id.addIcon_02));
		iconViews.put(4, findViewById(R.id.addIcon_03));
	}

	public void setupImageClicks(){

		// Every slot gets a listener, including empty ones. Slots with a URL get the video
		// handler, and all others get the zoom handler.
		for (int i = 1; i <= 4; i++) {
			if(incidencia.getImageUrl(i)!=null){
				imageViews.get(i).setOnClickListener(new VideoClickListener(i));	
			}else imageViews.get(i).setOnClickListener(new ImageClickListener(i));
		}
	}

	private class ImageClickListener implements android.view.View.OnClickListener{

		/**
		 * Slot number 1 to 4, sent to ZoomImage as "IMGnum" together with the incident id.
		 */
		int position;

		public ImageClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A click on a slot without a bitmap does nothing.
			if (incidencia.getImage(position)!=null){
				Intent launchIntent = new Intent(getBaseContext(), ZoomImage.class);
				launchIntent.putExtra("idIncidencia", incidencia.getId());
				launchIntent.putExtra("IMGnum", position);
				startActivity(launchIntent);
			}
		}
	}

	private class VideoClickListener implements android.view.View.OnClickListener{

		int position;

		public VideoClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The stored URL is used as a local file path and passed to copyFile as the source.
			String movie = incidencia.getImageUrl(position);
			if (movie!=null){
				// The player is launched only on a whole copy, through the app's provider.
				if (!copyFile(movie,videoPath)) {
					Toast.makeText(DetalleIncidencia.this, getString(R.string.write_read_error), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uses the same provider authority as the share images; the URI points to the copy
				// at videoPath, not to the source file.
				intent.setDataAndType(FileProvider.getUriForFile(DetalleIncidencia.this, getPackageName() + ".fileprovider", new File(videoPath)), "video/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent); 
			}
		}
	}

	//Copia el video a la ruta de destino.
	public static boolean copyFile(String fromFile, String toFile) {
		// Returns false when the source file does not exist or on any exception, and closes both
		// files either way. The destination is overwritten.
		try {
			File inputFile=new File(fromFile);
			if (!inputFile.exists())
				return false;
			try (InputStream is = new FileInputStream(fromFile);
				 FileOutputStream fos = new FileOutputStream(toFile)) {
				byte[] buf = new byte[1444];
				int i = 0;
				// Copies chunk by chunk until read returns -1. Only i bytes are written, because
				// the last read can fill less than the buffer.
				while ((i = is.read(buf)) != -1) {
					fos.write(buf, 0, i);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
