package com.syvinix.civitas.listaIncidencias;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitas.detalleIncidencia.DetalleIncidencia;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.utils.BitmapCache;
import com.syvinix.civitas.utils.DateFormatter;
import com.syvinix.civitascanovelles.R;

import java.util.List;
import java.util.Locale;

/** Adapter (model-view intermediary) for recyclerview widget with incidents info */

public class IncidenciasAdapter extends RecyclerView.Adapter<IncidenciaViewHolder> {

    /** Context needed for controlling flux. */
    private final Context context;

    /** Incidents to show */
    private List<Incident> incidencias;

    /**
     * Long clicks call this without a null check, so the adapter must be built with a non-null
     * listener.
     */
    private OnItemSelectedListener listener;
    public interface OnItemSelectedListener{
        public void onItemSelected(int id);
    }

    /**
     * Default constructor
     * @param ctx context needed for flux control
     * @param incidencias incidents to show
     * @param listener listener to interact with surroundings
     */
    public IncidenciasAdapter(final Context ctx,  List<Incident> incidencias, final OnItemSelectedListener listener){
        this.context = ctx;
        this.incidencias = incidencias;
        this.listener = listener;
    }

    /**
     * Helper function for capitalising a word
     * @param word word to capitalise
     * @return capitalised word
     */
    private String capitalize( String word ) {
        // The word must be non-empty, since charAt(0) throws on an empty string. For example,
        // "marzo" becomes "Marzo".
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /**
     * getItemId gets incident identifier
     * @param i position of incident in incident list
     * @return identifier
     */
    @Override
    public long getItemId(int i) {
        // Returns the incident's id, not the position i.
        return incidencias.get(i).getId();
    }

    /**
     * onBindViewHolder update cell info
     * @param holder view holder containing cell info
     * @param i incident position
     */
    @Override
    public void onBindViewHolder(IncidenciaViewHolder holder, int i){
        final Incident incident = incidencias.get(i);
        // Day and month are formatted in the device's configured locale, so the month name follows
        // the UI language.
        Locale locale = context.getResources().getConfiguration().locale;
        holder.numIncidencias.setText(String.valueOf(incident.getId()));

        //get day and month from timestamp of incident status
        holder.diaText.setText(DateFormatter.formatTimestamp(locale, incident.getTime(), "dd"));
        String month = DateFormatter.formatTimestamp(locale, incident.getTime(), "MMMM");
        holder.mesText.setText(capitalize(month));

        // Bitmaps are cached by incident id. On a hit the image is set at once and no thread
        // is started.
        Bitmap bit = BitmapCache.get(incident.getId());
        if (bit != null){
            holder.image.setImageBitmap(bit);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            // The context must be an AppCompatActivity: the cast throws otherwise, and the loader
            // needs it to post view changes back to the UI thread.
            final AppCompatActivity activity = (AppCompatActivity) context;
            new Thread(new LoadBitmapTask(this, incident, activity, holder)).start();
        }
    }

    /**
     * getItemCount get number of incidents to show
     * @return number of incidents to show
     */
    @Override
    public int getItemCount() {
        return incidencias.size();
    }

    /**
     * onCreateViewHolder inflates the cell layout from the XMLs to a view holder
     * @param viewGroup parent view group
     * @param i position of the cell
     * @return view holder with cell info
     */
    @Override
    public IncidenciaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_incidencias_item, viewGroup, false);
        return new IncidenciaViewHolder(itemView,
                new ItemActionListener() {
                    /**
                     * Builds detail view with intent and starts it
                     * @param position position of the incident to show
                     */
                    @Override
                    public void onItemClicked(int position) {
                        Intent detalleIncidencia = new Intent(context, DetalleIncidencia.class);
                        // The detail screen receives the incident's id under "idIncidencia".
                        detalleIncidencia.putExtra("idIncidencia", incidencias.get(position).getId());
                        context.startActivity(detalleIncidencia);
                    }

                    /**
                     * onItemLongClicked notifies the selection listener
                     * @param position position of the selected incident
                     * @return true
                     */
                    @Override
                    public boolean onItemLongClicked(int position){
                        listener.onItemSelected(incidencias.get(position).getId());
                        // Always reports the long click as handled.
                        return true;
                    }
                });
    }

    /** Listener to interact with view holder from caller. */
    public static interface ItemActionListener {
        /**
         * Both methods receive a position in the list, which is used to index incidencias.
         */
        void onItemClicked(int position);
        boolean onItemLongClicked(int position);
    }
}
