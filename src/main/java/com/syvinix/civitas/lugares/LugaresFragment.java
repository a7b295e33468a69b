/*
 * Shows the place categories from the local store at once, then fetches them from the server in
 * the background. A successful fetch replaces the stored categories and refreshes the list from
 * the store; a failed one leaves the stored list on screen. The spinner is shown only when the
 * store held nothing, and it is hidden when the fetch ends either way.
 */
package com.syvinix.civitas.lugares;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.utils.VerticalEdgeSpacingDecoration;
import com.syvinix.civitascanovelles.R;

import java.util.List;

/**
 * The "puntos de interés" section: the place categories, the stored ones at once, then the
 * server's, which replace them. A category opens its places.
 */
public class LugaresFragment extends Fragment {

    private MainActivity activity;
    private App app;
    private IncidenciaRepository repository;

    private RecyclerView recyclerView;
    private LugaresAdapter adapter;
    private ProgressBar progressBar;

    /** Non-null while the categories are being fetched. */
    private PoiCategoriesTask loadTask;

    /**
     * Runs on the UI thread after the fetch. The repository, adapter and spinner it uses are set
     * in onCreateView before the task starts.
     */
    private PoiCategoriesTask.PoiCategoriesCallback taskCallback = new PoiCategoriesTask.PoiCategoriesCallback() {
        @Override
        public void onCategoriesLoaded(List<PoiCategory> categories) {
            loadTask = null;
            repository.deletePoiCategories();
            repository.savePoiCategories(categories);
            // Reads back from the store instead of using the server list, so the rows follow the
            // store's order.
            adapter.setCategories(repository.getPoiCategories());
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            // The stored categories stay shown.
            loadTask = null;
            progressBar.setVisibility(View.GONE);
        }
    };

    public static LugaresFragment newInstance() {
        return new LugaresFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lugares, container, false);

        // The fragment must be attached to a MainActivity whose application is App, or these casts
        // throw.
        activity = (MainActivity) getActivity();
        app = (App) activity.getApplication();
        repository = app.getRepository();

        progressBar = view.findViewById(R.id.progress_lugares);
        recyclerView = view.findViewById(R.id.rv_lugares);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new VerticalEdgeSpacingDecoration((int) app.dpToPixels(6, activity), (int) app.dpToPixels(3, activity)));

        List<PoiCategory> categories = repository.getPoiCategories();
        adapter = new LugaresAdapter(activity, categories);
        recyclerView.setAdapter(adapter);

        // The spinner shows only while nothing is stored yet.
        if (categories.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // loadTask outlives the view, so a second onCreateView on the same fragment does not start
        // another fetch while one is running.
        if (loadTask == null) {
            loadTask = new PoiCategoriesTask(app.getLanguage(), app.getDeviceToken(activity));
            loadTask.setCallback(taskCallback);
            loadTask.execute();
        }

        return view;
    }
}
