/*
 * Shows a list of bitmaps as fixed-height, center-cropped thumbnails in a grid and reuses row
 * views through a holder kept in each view's tag. The adapter holds the caller's list itself, not
 * a copy. replaceWithPlaceholder changes that list in place and then refreshes the grid.
 */
package com.syvinix.civitas.nuevaIncidencia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvinix.civitascanovelles.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {


    private Context context;
    /**
     * The constructor always replaces this initial empty list with the caller's list.
     */
    private List<Bitmap> images = new ArrayList<Bitmap>();
    private LayoutInflater inflater;
    private int thumbSize;

    public ImageGridAdapter(Context context, List<Bitmap> images) {
        this.images = images;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The thumbnail height is 100 dp converted to pixels, so a density of 2.0 gives 200 px.
        thumbSize = (int)(100 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The position is 1-based: id 1 replaces the first bitmap. An id below 1 or past the list size
     * makes the list throw before the grid is refreshed.
     */
    public void replaceWithPlaceholder(int id){
        Bitmap bitmapPretty = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_box);
        images.remove(id-1);
        images.add(id-1,bitmapPretty);
        notifyDataSetChanged();
    }

    public int getCount() {
        return images.size();
    }

    public Bitmap getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class ImageHolder {
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_imagen_item, parent, false);
            holder = new ImageHolder();
            holder.imageView = convertView.findViewById(R.id.img_add_in_grid);
            holder.imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbSize));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
            holder = (ImageHolder)convertView.getTag();
        }

        holder.imageView.setImageBitmap(getItem(position));
        // The holder is stored on every pass, so a recycled view always carries it for the getTag
        // lookup above.
        convertView.setTag(holder);
        return convertView;
    }
}
