/*
 * Activity form for reporting a new incident: the user picks a category, writes a description,
 * fills up to four media slots with photos or videos, places a map marker and, once the consent
 * checkbox is ticked, submits everything through a background task. Every input is collected into
 * one static Incident created in initCallbacks, whose 1-based media slots mirror the grid's
 * 0-based positions (slot = grid position + 1). Camera and gallery results come back through
 * onActivityResult. Video recording and trimming run in other activities and are picked up in
 * onRestart through the videoPending flag. The marker exists only after onMapReady, and tapping
 * the map opens a picker activity whose coordinates return under request code 1040 to setLocation.
 */
package com.syvinix.civitas.nuevaIncidencia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.syvinix.civitas.AppConstants;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.detalleIncidencia.IncidenciaAdapter;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.utils.Geocoder;
import com.syvinix.civitas.utils.ImageUtils;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NuevaIncidencia extends AppCompatActivity {

	/**
	 * Four grid slots, seeded with one placeholder bitmap by loadDefaultImages; the index is the
	 * 0-based grid position and addBitmap overwrites in place, so the list never grows past four.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Kind of media in each filled slot, keyed by 0-based grid position: 0 for image, 1 for video,
	 * and no key for an empty slot. Created in bindViews and handed to the Incident on submit.
	 */
	private SparseArray<Integer> mediaTypes;
	private EditText descriptionField;
	private Spinner categorySpinner;
	private GridView imageGrid;
	private ScrollView scrollView;
	private Toolbar toolbar;
	private CheckBox rgpdCheckBox;

	private IncidenciaRepository incidenciaRepo;
	private App app;
	private UserPrefs session;

	/**
	 * Non-null while a submission runs; sendIncidencia starts a new task only when it is null, and
	 * both callbacks reset it so the user can send again after a failure.
	 */
	private SubmitIncidenciaTask sendTask;
	private ProgressDialog progressDialog;
	private SubmitIncidenciaTask.IncidenciaCallback sendListener;

	private IncidenciaAdapter categoryAdapter;
	private ImageGridAdapter imageGridAdapter;

	private GoogleMap map;
	private Marker marker;

	private Location lastLocation;
	private LatLng latLng;

	/**
	 * pickingGallery is raised by openGallery and cleared by the next onRestart, so returning from
	 * the gallery skips the video branch; videoPending is raised when a video activity is launched
	 * and makes the next onRestart read the slot's video path.
	 */
	private boolean pickingGallery = false;
	private boolean videoPending = false;
	/**
	 * Set to mediaTypes.size() in addBitmap and lowered by one on each removal; openCamera puts it
	 * in the photo file name and the home action uses it as the number of video files to delete.
	 */
	private int mediaCount = 0;
	/**
	 * 0-based grid position of the last tap; results are stored at this index in bitmaps and
	 * mediaTypes, and at selectedIndex + 1 in the Incident.
	 */
	private int selectedIndex;
	/**
	 * Output file of the pending camera capture, read and cleared when the 1030 result arrives.
	 */
	private Uri cameraUri;
	private String videoPath = "";

	/**
	 * Static so getIncident can return it without an instance. initCallbacks replaces it on
	 * every onCreate, so a reference taken earlier still points to the previous form.
	 */
	private static Incident incident;

	/**
	 * Public and static so code outside this activity can reach the form's current Incident;
	 * returns null before the first onCreate.
	 */
	public static Incident getIncident() {
		return incident;
	}


	/**
	 * getMapAsync calls mapReadyListener once the map is ready; that field is set when the
	 * activity is constructed, so it is already non-null here. Retaining the fragment keeps it
	 * across configuration changes.
	 */
	private void setupMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.nueva_incidencia_mapa);
		mapFragment.getMapAsync(mapReadyListener);
		mapFragment.setRetainInstance(true);
	}

	/**
	 * Needs bindViews to have run first, since each step uses a view it found.
	 */
	private void setupViews() {
		setupRgpdCheckbox();
		loadDefaultImages();
		setupCategorySpinner();
	}


	private void bindViews() {
		imageGrid = findViewById(R.id.grid_addImage);
		descriptionField = findViewById(R.id.descripcioIncidencia_EditText);
		categorySpinner = findViewById(R.id.spin_categoria);
		scrollView = findViewById(R.id.scroll_incidencia);
		rgpdCheckBox = findViewById(R.id.checkbox_rgpd);
		mediaTypes = new SparseArray<>();
	}


	/**
	 * Only the permissions not yet granted are requested, in one batch, so no dialog appears when
	 * all three are held; below Android 6 they are granted at install time and nothing runs.
	 */
	private void requestPermissions() {
		// A partir d'Android 6 demanem els permisos de camera, audio i emmagatzematge.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permisos;

			permisos = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permisos.add(Manifest.permission.CAMERA);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				permisos.add(Manifest.permission.RECORD_AUDIO);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}


			if (permisos.size() != 0) {
				ActivityCompat.requestPermissions(this, permisos.toArray(new String[permisos.size()]), 69);
			}
		}
	}


	private void setupRgpdCheckbox() {
		// Listener que mostra la informacio de la Llei de protecció de dades quan es prem el checkbox RGPD
		rgpdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a change to checked opens the dialog; the negative button unchecks the box,
				// which calls this listener again with false and opens nothing. The positive
				// button leaves it checked, and sendIncidencia refuses to send unless it is.
				if (isChecked) {
					LayoutInflater inflater = LayoutInflater.from(NuevaIncidencia.this);
					View view = inflater.inflate(R.layout.rgpd_custom_text, null);
					TextView tv = view.findViewById(R.id.text_rgpd);
					Spanned htmlText;
					// Links in the text become clickable only on Android 7 and later, where the
					// flags overload of fromHtml is used.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						htmlText = Html.fromHtml(getResources().getString(R.string.checkbox_rgpd_text), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY);
					}else{
						htmlText = Html.fromHtml(getResources().getString(R.string.checkbox_rgpd_text));
					}
					tv.setText(htmlText);


					AlertDialog.Builder builder = new AlertDialog.Builder(NuevaIncidencia.this);
					builder.setTitle(getString(R.string.checkbox_rgpd_title));
					builder.setView(view);
					builder.setPositiveButton(getString(R.string.checkbox_rgpd_positive), null);
					builder.setNegativeButton(getString(R.string.checkbox_rgpd_negative),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int id) {
									rgpdCheckBox.setChecked(false);
								}
							});
					builder.show();
				}
			}
		});
	}


	/**
	 * The three buttons are the three ways to fill the selected slot: camera and gallery return
	 * through onActivityResult, while the video button starts VideoActivity without a result and
	 * sets videoPending so onRestart collects the recording.
	 */
	private void showMediaDialog() {
		AlertDialog dailog = new AlertDialog.Builder(this).create();
		dailog.setTitle(getResources().getString(R.string.alert_camara_titulo));
		dailog.setMessage(getResources().getString(R.string.alert_camara_subtitulo));
		dailog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.txt_camera),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openCamera();

					}
				});

		dailog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.txt_video),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Obrim VideoActivity per gravar el video
						Intent intent = new Intent(NuevaIncidencia.this, VideoActivity.class);
						intent.putExtra("ImagenSelected", selectedIndex);
						startActivity(intent);
						videoPending = true;
					}
				});
		dailog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.txt_galeria),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openGallery();

					}
				});
		dailog.show();
	}


	/**
	 * Needs incidenciaRepo and app, which onCreate assigns before setupViews runs; the spinner's
	 * item id later becomes the incident's category id.
	 */
	private void setupCategorySpinner() {
		categoryAdapter = new IncidenciaAdapter(
				this,
				incidenciaRepo.getCategories(),
				app.getLanguage());

		categorySpinner.setAdapter(categoryAdapter);
	}


	/**
	 * Rebuilt after every change so the grid shows the current bitmaps; the click listeners are
	 * attached again each time.
	 */
	private void refreshImageGrid() {
		// Actualitzem el adapter i la mida de la grid
		imageGridAdapter = new ImageGridAdapter(this, bitmaps);
		imageGrid.setAdapter(imageGridAdapter);
		resizeGrid(bitmaps.size(), 2);
		imageGrid.setOnItemClickListener(new NuevaIncidencia.GridItemClickListener());
		imageGrid.setOnItemLongClickListener(new NuevaIncidencia.GridItemLongClickListener());
	}



	/**
	 * Maps the content's MIME type to 0 for image, 1 for video and 100 for anything else. Only 0
	 * and 1 are ever stored in mediaTypes. A document picker's result may lack the path or the type
	 * column; the type then comes from the content resolver.
	 */
	private int getMediaType(Uri selectedUri) {
		String[] columnsA = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };

		// The cursor is closed in finally even if reading a column throws; a null cursor, no rows
		// or a missing type column leave mimetype null for the resolver fallback.
		Cursor cursor = getContentResolver().query(selectedUri, columnsA, null, null, null);
		String mimetype = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int column_index_data = cursor.getColumnIndex(columnsA[0]);
					int column_index_type = cursor.getColumnIndex(columnsA[1]);
					if (column_index_data >= 0) cursor.getString(column_index_data);
					if (column_index_type >= 0) mimetype = cursor.getString(column_index_type);
				}
			} finally {
				cursor.close();
			}
		}
		if (mimetype == null) mimetype = getContentResolver().getType(selectedUri);

		// For example image/jpeg gives 0, video/mp4 gives 1 and application/pdf gives 100.
		if (mimetype == null) {
			return 100; // Altres
		} else if (mimetype.startsWith("image")) {
			return 0; // Imatge
		} else if (mimetype.startsWith("video")) {
			return 1; // Video
		}

		return 100; // Altres
	}


	/**
	 * Height is whole rows times a row height scaled by screen density, and the division
	 * truncates. Example: density 2.0 gives 232 px per row, and 4 items at 2 per row make 2 rows,
	 * so 464 px.
	 */
	private void resizeGrid(int itemCount, int perRow) {
		ViewGroup.LayoutParams params = imageGrid.getLayoutParams();
		final float scale = getResources().getDisplayMetrics().density;
		int rowHeight = (int) (116 * scale);
		params.height = rowHeight * (itemCount / perRow);
		imageGrid.setLayoutParams(params);
	}


	/**
	 * Uses marker and map, which are null until onMapReady; the only caller is the 1040 result,
	 * which follows a map tap.
	 */
	private void setLocation(LatLng position) {
		incident.setLatLng(position);
		marker.setPosition(position);
		// Posted so the scroll runs after the current layout pass.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
		cameraPosition.target(position);
		cameraPosition.tilt(45);
		cameraPosition.zoom(17f);

		CameraPosition camera = cameraPosition.build();
		// Animated here, unlike the instant moveCamera in onMapReady, with the same tilt and zoom.
		map.animateCamera(CameraUpdateFactory.newCameraPosition(camera));

		resolveAddress(marker);
	}


	/**
	 * The listener stores the street address in the Incident and shows the short address and
	 * locality in the marker's info window when the address arrives.
	 */
	private void resolveAddress(final Marker marker) {
		Geocoder.Builder geocoder = new Geocoder.Builder();
		geocoder.setLatLng(marker.getPosition());
		geocoder.setActivity(this);
		geocoder.setListener(new Geocoder.OnAddressListener() {
			@Override
			public void onAddressResolved(Geocoder.Address address) {
				incident.setAddress(address.getStreetAddress());

				marker.setTitle(address.getShortAddress());
				marker.setSnippet(address.getLocality());
				marker.showInfoWindow();
			}
		});
		geocoder.build();
	}


	/**
	 * Overwrites the selected slot rather than appending, so the grid stays at four cells; callers
	 * must put the slot's type into mediaTypes first or the count lags by one.
	 */
	public void addBitmap(Bitmap img) {
		// The caller has already put the slot's type, so a slot filled again is not counted twice.
		mediaCount = mediaTypes.size();
		bitmaps.set(selectedIndex, img);
		refreshImageGrid();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent yourData) {
		super.onActivityResult(requestCode, resultCode, yourData);

		// 1040 is the code used by openMapPicker, 1030 openCamera's and 1020 openGallery's. The
		// capture started in openCamera writes to cameraUri, whatever Intent comes back.
		if ((requestCode == 1040) && (resultCode == RESULT_OK)) {
			// Obtenim la nova posició del marcador desde NuevaIncidenciaMapa.
			double lat = yourData.getExtras().getDouble("LAT");
			double lon = yourData.getExtras().getDouble("LON");
			setLocation(new LatLng(lat, lon));

		} else if (resultCode == RESULT_OK) {

			// Retornem una imatge desde la càmera.
			if (requestCode == 1030){
				Uri uri = cameraUri;
				// Cleared first so a later result cannot reuse a stale file.
				cameraUri = null;

				try {
					// EXIF rotation goes into the matrix, then a scale down to fit 1200 px per
					// side if the image is larger; smaller images keep their size. Example:
					// 4000x3000 gives factor 0.3, so 1200x900, with the sides swapped by a 90
					// degree rotation.
					float rotacio = ImageUtils.getExifRotation(this, uri);
					Bitmap bMap = ImageUtils.loadBitmap(getBaseContext(), uri);
					float scaleFactor = computeScale(bMap);
					Matrix matrix = new Matrix();
					matrix.postRotate(rotacio);
					if (scaleFactor < 1) {
						matrix.postScale(scaleFactor, scaleFactor);
					}
					// The type is recorded before addBitmap so its count includes this slot; any
					// video path the slot held is dropped because a photo now replaces it.
					mediaTypes.put(selectedIndex,0);
					incident.clearVideoPath(selectedIndex + 1);
					Bitmap img = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
					addBitmap(img);
					// The Incident takes the 1-based slot number.
					incident.putImage(selectedIndex + 1, img);
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.write_read_error), Toast.LENGTH_SHORT).show();
				}
			}else{
				// Retornem una imatge o un video desde la galeria.
					Uri selectedImageUri = yourData.getData();
					int mediaType = getMediaType(selectedImageUri);
					// Same rotate, scale and store steps as the camera branch.
					if (mediaType == 0) {
						try {
							float rotacio = ImageUtils.getExifRotation(this, selectedImageUri);
							Bitmap bMap = ImageUtils.loadBitmap(getBaseContext(), selectedImageUri);
							float scaleFactor = computeScale(bMap);
							Matrix matrix = new Matrix();
							matrix.postRotate(rotacio);
							if (scaleFactor < 1) {
								matrix.postScale(scaleFactor, scaleFactor);
							}
							mediaTypes.put(selectedIndex,0);
							incident.clearVideoPath(selectedIndex + 1);
							Bitmap img = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
							addBitmap(img);
							incident.putImage(selectedIndex + 1, img);
						} catch (Exception e) {
							Toast.makeText(this, getString(R.string.write_read_error), Toast.LENGTH_SHORT).show();
						}
					} else if (mediaType == 1) {
						// Obrim VideoEditActivity per tallar el video
						Intent intent = new Intent(NuevaIncidencia.this, VideoEditActivity.class);
						intent.putExtra("Uri", selectedImageUri.toString());
						intent.putExtra("ImagenSelected", selectedIndex);
						// videoPending makes the next onRestart collect the trimmed video's path
						// and thumbnail for this slot.
						videoPending = true;
						startActivity(intent);

					} else {
						Log.d("DEBUG", "No es detecta el format");
					}

			}
		}
	}


	/**
	 * Closes the form; onSuccess also calls this to leave after a successful send.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App) getApplication();
		incidenciaRepo = app.getRepository();

		session = UserPrefs.getInstance();
		session.init(this);

		// Falls back to the app's default location when there is no current fix; onMapReady
		// centers on it and sendIncidencia uses it when the Incident has no location yet.
		lastLocation = (app.getCurrentLocation() == null) ? app.getDefaultLocation() : app.getCurrentLocation();

		setContentView(R.layout.nova_incidencia);

		// A full-screen overlay fades to transparent over 350 ms as the form opens.
		RelativeLayout pinkLayout = findViewById(R.id.layout_pink);
		pinkLayout.setMinimumHeight(app.getScreenHeight());
		pinkLayout.animate().setDuration(350).alpha(0.0f);

		toolbar = setupToolbar();

		// Order matters: the Incident and send callback exist first, bindViews finds the views and
		// creates mediaTypes, setupViews then uses those views, and setupMap relies on
		// lastLocation set above.
		initCallbacks();
		bindViews();
		setupViews();
		setupMap();
		requestPermissions();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detalle, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_send:
				sendIncidencia();
				break;
			case android.R.id.home:
				// Leaving by the up button deletes video files, walking back from the session's
				// video counter. With counter 5 and mediaCount 2 it removes video4.mp4, video3.mp4
				// and their video_trim copies, skipping files that do not exist.
				for (int i = 0; i < mediaCount; i++) {
					File fileTrimed,fileUntrimed;
					fileUntrimed = new File(getFilesDir() + "/video" + (session.getVidCounter() - i - 1) + ".mp4");
					fileTrimed = new File(getFilesDir() + "/video_trim" + (session.getVidCounter() - i - 1) + ".mp4");
					if (fileUntrimed.exists()){
						fileUntrimed.delete();
					}
					if (fileTrimed.exists())
						fileTrimed.delete();

				}
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the gallery only clears the flag; the pick itself is handled in
		// onActivityResult.
		if (pickingGallery) {
			pickingGallery = false;
		} else if (videoPending) {

			videoPending = false;
			// Reads the path for slot selectedIndex + 1 from the Incident; null leaves the slot as
			// it was.
			videoPath = incident.getVideoPath(selectedIndex + 1);
			if (videoPath != null) {
				Log.d("DEBUG","Video path final: "+videoPath);
				mediaTypes.put(selectedIndex,1);
				// A mini thumbnail of the video fills the grid cell and is stored as the slot's
				// image.
				Bitmap img = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				addBitmap(img);
				incident.putImage(selectedIndex + 1, img);
			}
		}
	}


	/**
	 * The camera app writes the full-size photo to the file given as EXTRA_OUTPUT; the file name
	 * embeds mediaCount, and without mounted external storage the app's cache dir is used.
	 */
	public void openCamera() {
		// Obrim l'activitat camara del sistema per capturar una imatge.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConstants.IMAGE_FOLDER + "_" + mediaCount + AppConstants.IMAGE_EXTENSION);

		} else {
			photo = new File(getCacheDir(), AppConstants.IMAGE_FOLDER + "_" + mediaCount + AppConstants.IMAGE_EXTENSION);
		}
		cameraUri = Uri.fromFile(photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// Without an app that handles the capture intent, startActivityForResult throws, and a
		// toast reports it.
		try {
			startActivityForResult(intent, 1030);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
		}

	}


	public void openGallery() {
		// Obrim la galeria de sistema per agafar una imatge o amb el suport per video.
		pickingGallery = true;
		Intent intent;

		// Before Android 4.4 a pick intent limited to images and videos is used; later any content
		// type is offered and getMediaType sorts the result, logging and ignoring anything else.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/* video/*");

		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");

		}
		startActivityForResult(intent, 1020);
	}


	/**
	 * Checks run in order: the Incident's own validation, then the consent checkbox; each failure
	 * shows a long toast and sends nothing.
	 */
	public void sendIncidencia() {
		// The spinner's selected item id is used directly as the category id.
		incident.setCategoryId((int) categorySpinner.getSelectedItemId());

		// A location set through the map picker is kept; otherwise lastLocation is used.
		if (!incident.hasLocation()) {
			incident.setLocation(lastLocation);
		}
		incident.setDescription(descriptionField.getText().toString());
		String textToShow = "";
		if (incident.validate()) {
			if (rgpdCheckBox.isChecked()) {
				// A second tap while sending does nothing; the non-cancelable progress dialog
				// stays until a callback dismisses it.
				if (sendTask == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(R.string.txt_dialog_sending_title);
					progressDialog.setMessage(getString(R.string.txt_dialog_sending_content));
					progressDialog.setCancelable(false);
					progressDialog.show();
					// mediaTypes is attached only now so the task sees the final image or video
					// kind of each slot.
					incident.setMediaTypes(mediaTypes);
					sendTask = new SubmitIncidenciaTask(this,incident,session.getToken(),session.getLanguage());
					sendTask.setCallback(sendListener);
					sendTask.execute();
				}
			} else {
				textToShow = getResources().getString(R.string.checkbox_rgpd_error);
				Toast.makeText(this, textToShow, Toast.LENGTH_LONG).show();
			}

		} else {
			textToShow = getResources().getString(incident.getErrorResId());
			Toast.makeText(this, textToShow, Toast.LENGTH_LONG).show();
		}


	}


	/**
	 * The same placeholder bitmap fills all four slots; refreshImageGrid then sizes the grid to
	 * two rows.
	 */
	public void loadDefaultImages() {
		// Omplim la grid inicialment amb caselles buides
		Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.background_box);
		bitmaps.add(img);
		bitmaps.add(img);
		bitmaps.add(img);
		bitmaps.add(img);

		refreshImageGrid();
	}


	/**
	 * Returns the smaller of the two factors that would fit width and height into 1200 px, so the
	 * aspect ratio is kept; callers apply it only when below 1. Example: 800x600 gives 1.5, so the
	 * image is left as is.
	 */
	private float computeScale(Bitmap scaleImage) {
		int bWidth = scaleImage.getWidth();
		int bHeight = scaleImage.getHeight();
		float scaleWidth = 1200f / bWidth;
		float scaleHeight = 1200f / bHeight;
		if (scaleWidth > scaleHeight) {
			return scaleHeight;
		} else {
			return scaleWidth;
		}
	}


	/**
	 * Also builds the callbacks that end a submission, both of which dismiss progressDialog.
	 */
	private void initCallbacks() {
		incident = new Incident();

		sendListener = new SubmitIncidenciaTask.IncidenciaCallback() {
			// Stores the returned Incident through the repository, returns RESULT_OK to the caller
			// and closes the form.
			@Override
			public void onSuccess(Incident result) {
				sendTask = null;
				incidenciaRepo.saveIncidencia(result);
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				progressDialog.dismiss();
				Toast.makeText(NuevaIncidencia.this, getString(R.string.txt_ok_incidencia), Toast.LENGTH_SHORT).show();
				onBackPressed();
			}

			@Override
			public void onError(ErrorType type) {
				sendTask = null;
				showError(type);
				progressDialog.dismiss();
			}
		};
	}


	/**
	 * Picks a string resource by type and shows it as a short toast before onSaveError runs.
	 */
	private void showError(ErrorType type) {
		int errorMessage;

		switch (type) {
			case NO_SAVE:
				errorMessage = R.string.err_incidencia_no_save_211;
				break;

			case NO_IMG_SAVE:
				errorMessage = R.string.err_incidencia_img_no_save_212;
				break;

			default:
				errorMessage = R.string.err_no_internet;
				break;
		}

		Toast.makeText(this, getString(errorMessage), Toast.LENGTH_SHORT).show();
		onSaveError(type);
	}


	private void onSaveError(ErrorType type) {

	}


	/**
	 * Finds and configures the toolbar only once; enabling home-as-up is what delivers
	 * android.R.id.home to onOptionsItemSelected.
	 */
	private Toolbar setupToolbar() {
		if (toolbar == null) {
			toolbar = findViewById(R.id.toolbar);
			toolbar.setTitle(R.string.txt_title_nueva);

			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		}

		return toolbar;
	}


	/**
	 * The current marker position seeds the picker; the chosen coordinates come back as LAT and
	 * LON extras under 1040.
	 */
	private void openMapPicker() {
		Intent intent = new Intent(NuevaIncidencia.this, NuevaIncidenciaMapa.class);
		LatLng lastMapLocation = marker.getPosition();
		intent.putExtra("LAT", lastMapLocation.latitude);
		intent.putExtra("LON", lastMapLocation.longitude);
		startActivityForResult(intent, 1040);
	}


	/**
	 * The mediaCount decrement holds only until the next addBitmap recomputes it from mediaTypes.
	 */
	private void removeImage(int position) {
		Log.d("DEBUG","Borro imatge");
		// position is 1-based. Only that slot is emptied, as in the grid; the others stay where they are.
		if (position > 0 && position <= 4) {
			incident.removeImage(position);
			imageGridAdapter.replaceWithPlaceholder(position);
			mediaCount--;
		}
	}


	/**
	 * position is the 0-based grid index and the removal helpers take it plus one. The slot's type
	 * is removed afterwards so long-pressing that cell no longer offers removal and the next
	 * addBitmap counts one fewer.
	 */
	private void confirmRemoveImage(final int position) {
		AlertDialog dailog = new AlertDialog.Builder(this).create();
		dailog.setTitle(getResources().getString(R.string.alert_remove_image_incidencia_titulo));
		dailog.setMessage(getResources().getString(R.string.alert_remove_image_incidencia_subtitulo));
		dailog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.txt_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The type is non-null here because the long-click listener opens this
						// dialog only for slots that have one.
						if (mediaTypes.get(position) == 0)
							removeImage(position + 1);
						else
						// Si esborrem un video l'hem de borrar del disc
							deleteMedia(position + 1);
						mediaTypes.remove(position);
					}
				});
		dailog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.txt_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dailog.show();
	}


	/**
	 * Videos are also deleted from disk before their path and thumbnail are removed, as in
	 * removeImage.
	 */
	private void deleteMedia(int position) {
		// Only slots of type 1 reach here, and onRestart sets that type only after finding a
		// non-null video path.
		File videoFile = new File(incident.getVideoPath(position));
		if (videoFile.exists()) {
			videoFile.delete();
		}
		if (position > 0 && position <= 4) {
			incident.clearVideoPath(position);
			incident.removeImage(position);
			imageGridAdapter.replaceWithPlaceholder(position);
			mediaCount--;
		}
	}


	/**
	 * Any cell, filled or empty, opens the media dialog; the tapped position becomes
	 * selectedIndex, so new media overwrites a filled slot.
	 */
	private class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (mediaCount <= 4) {
				selectedIndex = position;
				showMediaDialog();
			} else {
				Toast.makeText(NuevaIncidencia.this, getString(R.string.max_media), Toast.LENGTH_SHORT).show();
			}
		}
	}


	private class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// Only the four slots with a recorded type offer removal; returning true consumes the
			// long press so no click follows.
			if (position < 4 && mediaTypes.get(position) != null){
					confirmRemoveImage(position);
			}
			return true;
		}
	}


	/**
	 * Tapping the map opens the picker activity rather than moving the marker in place.
	 */
	private class MapClickListener implements GoogleMap.OnMapClickListener {
		@Override
		public void onMapClick(LatLng latLng) {
			openMapPicker();
		}
	}

	OnMapReadyCallback mapReadyListener = new OnMapReadyCallback() {

		@Override
		public void onMapReady(GoogleMap googleMap) {
			map = googleMap;

			// The my-location layer is enabled only when fine location is granted, or below
			// Android 6 where it is granted at install time.
			if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(NuevaIncidencia.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				map.setMyLocationEnabled(true);
			}
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

			CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
			cameraPosition.target(latLng);
			cameraPosition.tilt(45);
			cameraPosition.zoom(17f);

			CameraPosition camera = cameraPosition.build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

			String title = getResources().getString(R.string.title_marker);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.draggable(true);
			markerOptions.position(latLng);
			markerOptions.title(title);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_geo));

			// marker becomes non-null only here, so setLocation and openMapPicker can run only
			// after this callback.
			marker = map.addMarker(markerOptions);
			map.setOnMapClickListener(new MapClickListener());

			resolveAddress(marker);
		}
	};

	/**
	 * showError gives NO_SAVE and NO_IMG_SAVE their own messages and shows the no-internet message
	 * for NO_INTERNET and NONE.
	 */
	public enum ErrorType {
		NO_SAVE, NO_IMG_SAVE, NO_INTERNET, NONE
	}
}
