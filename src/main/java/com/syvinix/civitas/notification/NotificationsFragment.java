/*
 * Shows the user's notifications in a RecyclerView. It starts from the list held in the app
 * repository, then fetches fresh ones with FetchNotificationsTask when the view is created and on
 * every swipe-down refresh. Successful results are saved back to the repository before display. A
 * failed fetch leaves the current list in place and only stops the spinner and the refresh
 * indicator. loadTask is non-null while a fetch runs, which allows at most one fetch at a time.
 */
package com.syvinix.civitas.notification;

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
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PointOfInterest;
import com.syvinix.civitas.utils.SpacingDecoration;
import com.syvinix.civitascanovelles.R;

import java.util.List;

/**
 * Displays the user's notifications.
 *
 */
public class NotificationsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private MainActivity activity;
    private App app;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private NotificationsAdapter adapter;
    private List<PointOfInterest> notifications;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;

    /**
     * Repository from the App instance; onCreateView reads the starting list from it and onLoaded
     * writes each successful result back to it.
     */
    private IncidenciaRepository cache;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    /**
     * Cleared by both callback methods, so a new fetch can begin once the current one has
     * reported.
     */
    private FetchNotificationsTask loadTask;
    /** Triggered when the notifications have been loaded successfully or not. */
    private FetchNotificationsTask.NotificationsCallback loadCallback =
            new FetchNotificationsTask.NotificationsCallback() {

                @Override
                public void onNoData() {
                    // The list already shown is kept as it is; the first-load spinner goes.
                    progressBar.setVisibility(View.GONE);
                    stopRefreshing();
                    loadTask = null;
                }

                @Override
                public void onLoaded(List<PointOfInterest> notifications) {
                    // Saved before display, so cache.getNotifications in the next onCreateView
                    // starts from these results.
                    cache.saveNotifications(notifications);
                    showNotifications(notifications);
                    stopRefreshing();
                    loadTask = null;
                }

            };


    /**
     * The progress bar is hidden here as well, because it is shown while the first load runs on an
     * empty cached list.
     */
    private void showNotifications(List<PointOfInterest> notifications) {
        adapter.setItems(notifications);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    /** Starts refreshing entries. */
    private void loadNotifications() {
        // A refresh swipe during a running fetch starts nothing new; the indicator is then stopped
        // when the running task reports back.
        if (loadTask == null) {
            // The language is read from the app at each load, so a refresh uses the current
            // setting.
            loadTask = new FetchNotificationsTask(activity, app.getLanguage());
            loadTask.setListener(loadCallback);
            loadTask.execute();
        }
    }

    /** Marks the swipe-down-to-refresh indicator as stopped. */
    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_notificaciones, container, false);
        activity = (MainActivity) getActivity();
        app = (App) activity.getApplication();
        cache = app.getRepository();

        progressBar = view.findViewById(R.id.progress_notifiaciones);

        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setColorSchemeResources(
                R.color.mat_primary, R.color.mat_primary_dark,
                R.color.mat_primary, R.color.mat_primary_dark);

        recyclerView = view.findViewById(R.id.lv_notificaciones);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        SpacingDecoration decoration = new SpacingDecoration(11, 4);
        recyclerView.addItemDecoration(decoration);
        // The cached list is shown at once, and the full-screen progress bar appears only when
        // that list is empty.
        notifications = cache.getNotifications();
        adapter = new NotificationsAdapter(activity, notifications);

        if (notifications.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        recyclerView.setAdapter(adapter);
        // A fetch always runs on view creation, even when cached notifications are already
        // displayed.
        loadNotifications();
        return view;
    }

    @Override
    public void onRefresh() {
        // Swipe-down refresh takes the same guarded path as the initial load.
        loadNotifications();
    }
}
