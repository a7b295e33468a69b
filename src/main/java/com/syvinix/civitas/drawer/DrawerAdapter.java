/*
 * Shows the drawer entries as RecyclerView rows and highlights one selected row.
 * onCreateViewHolder gives each holder a click callback that looks up the tapped item and passes
 * its target section to the navigation listener. Tapping does not move the highlight; only
 * setSelectedPosition does. selectedPosition is read by every bind, so changing it means both the
 * old and the new row must be drawn again.
 */
package com.syvinix.civitas.drawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private List<DrawerItem> items;
    private MainActivity.NavigationListener listener;
    private Context context;
    /**
     * Index into items of the highlighted row; the first row starts selected.
     */
    private int selectedPosition = 0;

    public DrawerAdapter(Context context, List<DrawerItem> items, MainActivity.NavigationListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(DrawerItemHolder holder, final int position) {
        DrawerItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Rows without an icon hide the ImageView, so a reused holder that last showed an icon
        // does not keep it.
        if (!item.hasIcon()) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIcon());
            if (selectedPosition == position) {
                holder.icon.setColorFilter(Color.WHITE);
            } else {
                holder.icon.setColorFilter(context.getResources().getColor(R.color.mat_primary));
            }
        }
        // Both branches set the background and the text color, because holders are reused and
        // would otherwise keep the colors of the row they last showed.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.mat_primary));
            holder.title.setTextColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.title.setTextColor(context.getResources().getColor(R.color.mat_secondary_text));
        }
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        return new DrawerItemHolder(v, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is the holder's adapter position, read at tap time; the item at that
                // index supplies the section to open.
                listener.onSectionSelected(items.get(position).getTarget());
            }
        });
    }


    // repinta la fila seleccionada anterior y la nueva
    public void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

}
