/*
 * Lists image URLs in a horizontal RecyclerView, each item with its own progress indicator, and
 * opens ImageGallery when an item is tapped. onCreateViewHolder gives every ImageViewHolder a
 * callback that receives the tapped adapter position and builds the gallery intent from it.
 * onBindViewHolder loads the URL at that position into the holder's ImageView through the shared
 * ImageLoader.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.syvinix.civitascanovelles.R;

import java.util.List;

public class HorizontalImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
	private Context context;
	private List<String> images;
	/**
	 * Passed through unchanged to the gallery as its main image; it is not shown in this list.
	 */
	private String mainImage;

	public HorizontalImageAdapter(Context context, List<String> images, String mainImage) {
		this.context = context;
		this.images = images;
		this.mainImage = mainImage;
	}

	@Override
	public long getItemId(int position) {
		String urlImage = images.get(position);
		// The id is the URL's hashCode, so two equal URLs share an id and two different URLs can
		// collide.
		return urlImage.hashCode();
	}

	@Override
	public void onBindViewHolder(final ImageViewHolder holder, int position) {
		String urlImage = images.get(position);
		// The progress bar appears when the load starts and hides when it ends, whether it
		// completes, fails or is cancelled.
		ImageLoader.getInstance().displayImage(urlImage, holder.image, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				holder.progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.horizontal_image_list_item,parent,false);
		return new ImageViewHolder(view,new ImageClickListener() {
			@Override
			public void onImageClick(int position) {
				// The three extra keys match the ones PuntoInteresDetalleFragment sends when its
				// main image is tapped.
				Intent intent = new Intent(context,ImageGallery.class);
				intent.putExtra("mainImageVP",mainImage);
				// The list is copied into an array at tap time, so the gallery gets the images as
				// they are at that moment.
				intent.putExtra("dataImagesVP",images.toArray(new String[images.size()]));
				intent.putExtra("actualImageVP",images.get(position));
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Lets ImageViewHolder report a tap to this adapter by adapter position, without the holder
	 * knowing about the list or the intent.
	 */
	public interface ImageClickListener {
		void onImageClick(int position);
	}
}
