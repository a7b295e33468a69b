/*
 * Shows one zoomable full-screen image per string in the list, one pager page each.
 * instantiateItem inflates a page, hands the string to the shared image loader for its
 * ZoomableImageView, adds the page to the container and returns the page's root as the key;
 * destroyItem and isViewFromObject then compare and remove that same root.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.syvinix.civitas.utils.ZoomableImageView;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class FullScreenImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> images;

	public FullScreenImagePagerAdapter(Context context, List<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String image = images.get(position);
		ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.full_screen_image_list_item,container,false);
		ZoomableImageView imageView = layout.findViewById(R.id.full_screen_image);
		ImageLoader.getInstance().displayImage(image,imageView);
		// The adapter must attach the page itself here; destroyItem detaches it again when the
		// pager drops the position.
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast relies on the root of full_screen_image_list_item being a LinearLayout, or a
		// ClassCastException is thrown here and in isViewFromObject.
		container.removeView((LinearLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (LinearLayout) object;
	}
}
