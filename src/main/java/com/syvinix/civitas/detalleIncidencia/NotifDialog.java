/*
 * Dialog shown after an incident is resolved, with a share button and an okay button. Share turns
 * a logo drawable into a PNG in the public Downloads folder through saveImageForShare, then sends
 * it with three text lines through an app chooser. Okay closes the dialog. Instances come from
 * newInstance, which passes no arguments.
 */
package com.syvinix.civitas.detalleIncidencia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.syvinix.civitascanovelles.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class: NotifDialog.java
 * 
 * Descripcio: Fragement que mostra un dialog amb notificacio de resolucio
 * en una incidencia
 * 
 */

public class NotifDialog extends DialogFragment {
    private TextView shareButton;
    private TextView okayButton;
    
    /**
     * No arguments are set, so the dialog carries no incident data and shows only fixed texts.
     */
    public static NotifDialog newInstance() {
    	NotifDialog f = new NotifDialog();

        return f;
    }
	
	//Prepara el path de salida para un Share.
    public Uri saveImageForShare(ImageView im) {

        // Does the same as the activity's version but needs the fragment to be attached, because
        // requireContext throws otherwise. Returns null when the drawable holds no bitmap or
        // writing fails.
        Bitmap icon=null;
        if(im.getDrawable() instanceof BitmapDrawable){
            icon = ((BitmapDrawable)im.getDrawable()).getBitmap();		 
            FileOutputStream out;
            File imgFile=null;
            try {
                // The name carries a millisecond timestamp, so repeated shares write separate
                // files.
                imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                imgFile.getParentFile().mkdirs();
                out = new FileOutputStream(imgFile);
                icon.compress(Bitmap.CompressFormat.PNG, 90, out);
                // Closed before the URI is made, so the receiving app reads a complete file.
                out.close();
                // A file URI may not leave the app on Android 7 and later; the app's provider serves it.
                return FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", imgFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }else return null;

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {


	    View view = inflater.inflate(R.layout.notif_dialog, container);
	    // The title bar must be removed before the dialog's content is set, which DialogFragment
	    // does after onCreateView returns.
	    requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TextView text1 = view.findViewById(R.id.txt_1_notif_dialog);
        TextView text2 = view.findViewById(R.id.txt_2_notif_dialog);
        
	    shareButton = view.findViewById(R.id.btn_share_notif_dialog);
	    okayButton = view.findViewById(R.id.btn_okay_notif_dialog);
        
        shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A throwaway view holds the logo so saveImageForShare can read its bitmap.
				ImageView im = new ImageView(getActivity());
		        im.setImageResource(R.drawable.img_splash_logo);
		        Uri imageUri=saveImageForShare(im);
		        
		        Intent share = new Intent();
		        share.setAction(Intent.ACTION_SEND);
		        // Adds a third line after the two that the activity's share text uses.
		        String textNotif = getString(R.string.txt_1_dialog)+"\n"+
		        		getString(R.string.txt_2_dialog)+"\n"+
		        		getString(R.string.txt_about_content_web);
		        share.putExtra(Intent.EXTRA_TEXT, textNotif);
		        // imageUri can be null when saving the image failed.
		        share.putExtra(Intent.EXTRA_STREAM, imageUri);
		        share.setType("image/*");
		        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        startActivity(Intent.createChooser(share,getResources().getString(R.string.txt_dialog_share)));
			}
        	
        });
        
        okayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	    		// Because the activity makes the dialog non-cancelable, this button is the only
	    		// way to close it.
	    		requireDialog().dismiss();				
			}
        	
        });
    
        return view;
    }
}
