/*
 * Shows a paged, pull-to-refresh list of the points of interest in the category given by the
 * activity's intent. Points already stored in the repository appear at once. PuntosTask then
 * fetches pages starting from page 1. Each page is saved to the repository and shown in the list,
 * and the category's full stored list is passed to the activity for the map. loadTask is non-null
 * while a request is pending and gates every new request, so at most one runs at a time, and page
 * advances only after a successful load.
 */
package com.syvinix.civitas.puntosinteressub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitas.utils.ListCallback;
import com.syvinix.civitas.utils.VerticalEdgeSpacingDecoration;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class PuntosListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private App app;
    private IncidenciaRepository repository;

    private ListPuntosInteresSub activity;
    private ListCallback<PuntoInteres> puntosListener;

    private int categoryId;

    private List<PuntoInteres> puntos;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private PuntosInteresListAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;

    private ProgressBar emptyProgress;

    private ProgressBar loadMoreProgress;

    /**
     * This becomes false once a page reports no more data or any error occurs. Scrolling then
     * stops requesting pages until a refresh sets it back to true.
     */
    private boolean hasMore;

    /**
     * This is the next page to request, starting at 1.
     */
    private int page;

    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    private PuntosTask loadTask;

    /**
     * Runs on the main thread once a PuntosTask finishes.
     */
    private PuntosTask.PuntosTaskCallback taskCallback = new PuntosTask.PuntosTaskCallback() {
        @Override
        public void onPuntosLoaded(List<PuntoInteres> pois, boolean isMore) {
            try {
                hasMore = isMore;
                // Page 1 clears this category's stored points first, so a refresh replaces the data
                // rather than adding to it.
                if (page == 1) {
                    repository.deletePuntos(categoryId);
                }
                repository.savePuntos(pois);
                if (page == 1) {
                    replacePuntos(pois);
                }
                else {
                    addPuntos(pois);
                }
                // The listener gets every stored point of this category, not just the page just
                // loaded.
                puntosListener.accept(repository.getPuntos(categoryId));
                page++;
                loadTask = null;
                hideLoading();
            } catch (Exception ex) {
                onError();
            }
        }

        @Override
        public void onError() {
            loadTask = null;
            hasMore = false;
            hideLoading();
        }
    };

    private void addPuntos(List<PuntoInteres> puntos) {
        adapter.addPlaces(puntos);
        adapter.notifyDataSetChanged();
        emptyProgress.setVisibility(View.GONE);
    }

    private void replacePuntos(List<PuntoInteres> puntos) {
        adapter.setPlaces(puntos);
        adapter.notifyDataSetChanged();
        emptyProgress.setVisibility(View.GONE);
    }

    /**
     * Resets paging so a new view starts from page 1, unless a request is still pending: that
     * one keeps the page it asked for.
     */
    private void setupViews(View view) {
        if (loadTask == null) {
            page = 1;
            hasMore = true;
        }

        recyclerView = view.findViewById(R.id.rv_encuestas);
        loadMoreProgress = view.findViewById(R.id.rv_progressBar);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalEdgeSpacingDecoration((int) app.dpToPixels(6, activity), (int) app.dpToPixels(3, activity)));
        // loads the next page when the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Fires when the last item is on screen. With 10 children, the first visible item
                // at 40 and 50 items in all, 10 + 40 >= 50 starts the next page.
                if (loadTask == null && (visibleItemCount + firstVisibleItem >= totalItemCount) && hasMore) {
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    // Without a known location, the request uses 0 for both latitude and
                    // longitude.
                    double latitude = app.getCurrentLocation() == null ? 0 : app.getCurrentLocation().getLatitude();
                    double longitude = app.getCurrentLocation() == null ? 0 : app.getCurrentLocation().getLongitude();
                    loadTask = new PuntosTask(app.getLanguage(), app.getDeviceToken(activity), latitude, longitude, categoryId, page);
                    loadTask.setCallback(taskCallback);
                    loadTask.execute();
                }
            }
        });

        emptyProgress = view.findViewById(R.id.progress_encuestas);

        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.mat_primary, android.R.color.white, R.color.mat_primary, android.R.color.white);
    }

    public static PuntosListFragment newInstance() {
        return new PuntosListFragment();
    }

    private void setupAdapter() {
        // The list starts with whatever the repository holds for this category, shown before any
        // network result.
        puntos = repository.getPuntos(categoryId);
        adapter = new PuntosInteresListAdapter(activity, puntos);

        // The empty-state spinner shows only when nothing is stored, and the first loaded page
        // hides it.
        if (puntos.size() == 0) {
            emptyProgress.setVisibility(View.VISIBLE);
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides both the bottom spinner and the pull-to-refresh spinner, since either kind of load
     * ends here.
     */
    private void hideLoading() {
        loadMoreProgress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_puntos_interes, container, false);

        activity = (ListPuntosInteresSub) getActivity();

        puntosListener = activity;
        app = (App) activity.getApplication();
        repository = app.getRepository();

        // 0 is used when the intent carries no category id.
        categoryId = activity.getIntent().getIntExtra("idPuntoInteres", 0);

        // The views must exist before setupAdapter runs, because it uses recyclerView and
        // emptyProgress.
        setupViews(rootView);
        setupAdapter();

        if (loadTask == null) {
            double latitude = app.getCurrentLocation() == null ? 0 : app.getCurrentLocation().getLatitude();
            double longitude = app.getCurrentLocation() == null ? 0 : app.getCurrentLocation().getLongitude();
            loadTask = new PuntosTask(app.getLanguage(), app.getDeviceToken(activity), latitude, longitude, categoryId, page);
            loadTask.setCallback(taskCallback);
            loadTask.execute();
        }

        return rootView;
    }

    @Override
    public void onRefresh() {
        // While a request is pending, a refresh starts nothing, and its spinner stops when that
        // request ends.
        if (loadTask == null) {
            page = 1;
            hasMore = true;
            double latitude = app.getCurrentLocation() == null ? 0 : app.getCurrentLocation().getLatitude();
            double longitude = app.getCurrentLocation() == null ? 0 : app.getCurrentLocation().getLongitude();
            loadTask = new PuntosTask(app.getLanguage(), app.getDeviceToken(activity), latitude, longitude, categoryId, page);
            loadTask.setCallback(taskCallback);
            loadTask.execute();
        }
    }

}
