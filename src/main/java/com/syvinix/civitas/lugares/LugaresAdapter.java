/*
 * Shows a list of place categories and starts the places screen for the tapped one. The list is
 * held by reference; setCategories swaps it, and the caller then notifies the adapter, as
 * LugaresFragment does. Each row's holder listens for clicks and reads its category by adapter
 * position from the current list.
 */
package com.syvinix.civitas.lugares;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.puntosinteressub.ListPuntosInteresSub;
import com.syvinix.civitascanovelles.R;

import java.util.List;

/**
 * Binds place categories to rows: icon glyph on the category's colour, name and number of places.
 * A row opens that category's places.
 */
public class LugaresAdapter extends RecyclerView.Adapter<LugaresAdapter.ViewHolder> {

    private Context context;
    private List<PoiCategory> categories;

    public LugaresAdapter(Context context, List<PoiCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Does not notify observers, so call notifyDataSetChanged afterwards.
     */
    public void setCategories(List<PoiCategory> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lugares_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoiCategory category = categories.get(position);

        holder.nameView.setText(category.getName());
        // String.valueOf keeps setText from taking the count as a string resource id.
        holder.countView.setText(String.valueOf(category.getPoiCount()));

        // Same as the place screens: the colour and the icon are applied only when non-empty, the
        // icon naming a string resource of the app package.
        if (!category.getColor().isEmpty()) {
            // parseColor takes forms such as #RRGGBB and throws on text it cannot parse.
            holder.iconView.setBackgroundColor(Color.parseColor(category.getColor()));
        }
        if (!category.getIcon().isEmpty()) {
            // The icon text is looked up by name among the app's string resources, so the glyph
            // shown comes from that resource, not from the category's text.
            holder.iconView.setText(context.getResources().getIdentifier(
                    category.getIcon(), "string", "com.syvinix.civitascanovelles"));
        }
    }

    /**
     * Inner, not static, so clicks can read the adapter's current list and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView iconView;
        TextView nameView;
        TextView countView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.lugar_icon);
            nameView = itemView.findViewById(R.id.lugar_name);
            countView = itemView.findViewById(R.id.lugar_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            PoiCategory category = categories.get(getAdapterPosition());

            Intent intent = new Intent(context, ListPuntosInteresSub.class);
            // Keys under which the places screen receives the category's id and name.
            intent.putExtra("idPuntoInteres", category.getId());
            intent.putExtra("namePuntoInteres", category.getName());
            context.startActivity(intent);
        }
    }
}
