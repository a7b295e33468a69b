package com.syvinix.civitas.detalleIncidencia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.utils.ZoomableImageView;
import com.syvinix.civitascanovelles.R;

/**
 * Class: ZoomImage.java
 * 
 * Descripcio: Activitat que es mostra quan es vol visualitzar una imatge 
 * en zoom, oberta desde DetalleIncidencia.java
 * 
 */

public class ZoomImage extends AppCompatActivity{
	private Incident incidencia;
	private ZoomableImageView zoomImageView;
	private ImageLoader imageLoader;
	private App app;
	private IncidenciaRepository repository;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image);
		app = (App)getApplication();
		repository = app.getRepository();
		// Opened from DetalleIncidencia with the extras "idIncidencia" and "IMGnum"; missing
		// extras read as 0.
		incidencia = repository.getIncidencia(getIncidenciaId());
		imageLoader = ImageLoader.getInstance();
		// zoomImageView must be found before showImage uses it.
		findViews();
		//Obtenim el numero de la imatge desde el intent
		showImage();
	}	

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

	public int getImageNum() {
		Intent mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		int mIntValue = 0;
		if(bundle != null){
			//Obtenim el numero de la imatge.
			mIntValue = bundle.getInt("IMGnum");
		}
		return mIntValue;	
	}

	/**
	 * The stored bitmap is used first. Otherwise the slot's URL is handed to imageLoader to fill
	 * the view.
	 */
	public void showImage(){
		Bitmap image = incidencia.getImage(getImageNum());
		if (image!=null){
			zoomImageView.setImageBitmap(image);
		}else {
			imageLoader.displayImage(incidencia.getImageUrl(getImageNum()),zoomImageView);
		}
	}

	public void findViews() {
		zoomImageView = findViewById(R.id.img_detalle_incidencia_zoom);
	}
}
