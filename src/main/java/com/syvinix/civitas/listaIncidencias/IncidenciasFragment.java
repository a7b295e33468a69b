/*
 * Screen that lists stored incidents. onCreateView binds the views, fills the RecyclerView from
 * the app repository and starts a background fetch of categories, which are saved to the
 * repository. Choosing an item asks for confirmation. On yes, an IncidenciaLoadTask deletes the
 * incident on the server, and the local copy is then removed and the list rebuilt. The floating
 * button runs a chain of animations: shrinkFab, FabRotateListener, FabRotateEndListener, then
 * pulseFab alternating with FabResetListener and FabPulseListener. listTask and loadTask let at
 * most one fetch and one delete run at a time.
 */
package com.syvinix.civitas.listaIncidencias;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.Category;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;
import com.syvinix.civitas.utils.SpacingDecoration;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class IncidenciasFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IncidenciasAdapter.OnItemSelectedListener, IncidenciaItemListener {
    /**
     * Host cast once in onCreateView. It is the Context for the dialogs, tasks, adapter and layout
     * manager, and the target of runOnUiThread.
     */
    private MainActivity activity;

    private App app;
    private IncidenciaRepository incidenciasRepository;
    private List<Incident> incidencias;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private IncidenciasAdapter adapter;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Package-visible so FabRotateListener can animate it directly.
     */
    FloatingActionButton fab;
    /**
     * Loaded only on API 21 and later. The animation calls that pass it are also made only on
     * those versions.
     */
    private Interpolator interpolator;
    /**
     * Created in onResume before shrinkFab starts the chain, because pulseFab hands resetListener
     * to the animator.
     */
    FabResetListener resetListener;
    FabPulseListener pulseListener;

    private UserPrefs session;

    /**
     * Non-null while a category fetch runs. loadCategories starts one only when it is null, and
     * both list callbacks clear it.
     */
    private ListaIncidenciasTask listTask;
    /**
     * Non-null while a delete runs. It is cleared in both loadCallback methods, which lets a later
     * delete start.
     */
    private IncidenciaLoadTask loadTask;

    public IncidenciasFragment() {
        // Required public no-argument constructor
        new ListaMarker() {};
    }

    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void clearListTask() {
        listTask = null;
    }

    /**
     * Ignores the request while a delete is in flight. The key is resolved to the stored Incident
     * here, so the task works on the repository's object.
     */
    private void deleteIncidencia(long key) {
        if (loadTask == null) {
            loadTask = new IncidenciaLoadTask(activity, incidenciasRepository.getIncidencia(key), session.getToken());
            loadTask.setCallback(loadCallback);
            loadTask.execute();
        }
    }
    /**
     * onSuccess deletes the stored Incident and then rebuilds the whole list through refreshList.
     */
    private IncidenciaLoadTask.IncidenciaCallback loadCallback = new IncidenciaLoadTask.IncidenciaCallback() {
        @Override
        public void onSuccess(Incident incidencia) {
            loadTask = null;
            incidenciasRepository.deleteIncidencia(incidencia);
            refreshList();
        }

        @Override
        public void onError(MainActivity.ErrorType errorType) {
            // Clearing the guard on error lets the user try the delete again.
            loadTask = null;
            activity.showError(errorType);
        }
    };

    private void shrinkFab(Interpolator interpolator) {
        // Duration 0 makes the button vanish at once at scale 0 and alpha 0. Its end listener then
        // grows and rotates it back, which forms the entry animation.
        fab.animate().scaleX(0F).scaleY(0F).alpha(0F).setInterpolator(interpolator).setDuration(0).setListener(new FabRotateListener(this, interpolator));
    }

    private void expandFab(Interpolator interpolator) {
        // Grows the button to 30 times its size over 400 ms. NuevaIncidenciaLauncher, built with
        // the activity, takes over when it ends.
        fab.animate().scaleX(30F).scaleY(30F).setInterpolator(interpolator).setDuration(400).setListener(new NuevaIncidenciaLauncher(activity));
    }

    void pulseFab(Interpolator interpolator) {
        // Grows to 110% over 800 ms, then resetListener returns to 100% over 800 ms and
        // FabPulseListener calls this again, so one cycle lasts 1600 ms and repeats.
        fab.animate().scaleX(1.1F).scaleY(1.1F).setInterpolator(interpolator).setDuration(800).setListener(resetListener);
    }

    /**
     * Second half of the pulse loop: restarts the grow step when the shrink-back ends.
     */
    private class FabPulseListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) {
            pulseFab(interpolator);
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    }

    /**
     * Brings the button back to normal size after each grow step and sets FabPulseListener for the
     * next cycle.
     */
    private class FabResetListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) {
            fab.animate().scaleX(1F).scaleY(1F).setInterpolator(interpolator).setDuration(800).setListener(pulseListener);
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    }

    public static IncidenciasFragment newInstance() {
        return new IncidenciasFragment();
    }

    private void bindViews(View view) {
        recyclerView =  view.findViewById(R.id.lv_incidencias);

        // Built with the activity, so the host must already be cached when bindViews runs.
        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpacingDecoration(11, 4));

        emptyImage = view.findViewById(R.id.img_empty);

        // The swipe gesture is disabled here, so onRefresh does not run from a pull while it stays
        // disabled.
        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(false);
        swipeRefresh.setColorSchemeResources(R.color.mat_primary,
                android.R.color.white,
                R.color.mat_primary,
                android.R.color.white);

        fab = view.findViewById(R.id.fab);
    }

    /**
     * Saves the fetched categories to the repository, but the incident list on screen is not
     * rebuilt.
     */
    private ListaIncidenciasTask.ListCallback listCallback = new ListaIncidenciasTask.ListCallback() {
        @Override
        public void onSuccess(List<Category> listJsonCategory) {

            clearListTask();
            incidenciasRepository.saveCategories(listJsonCategory);
        }

        // The error is told and listTask cleared, so a later loadCategories tries again.
        @Override
        public void onFailure() {
            clearListTask();
            activity.showError(MainActivity.ErrorType.NO_INTERNET);
        }
    };

    private void loadCategories() {
        // Skips the call while an earlier fetch is still pending.
        if (listTask == null) {
            listTask = new ListaIncidenciasTask(activity, session.getToken());
            listTask.setCallback(listCallback);
            listTask.execute();
        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, which is how refreshList
     * shows repository changes.
     */
    private void setupList() {
        // Init with the activity before any token read, because loadCategories and
        // deleteIncidencia take the token from this instance.
        session = UserPrefs.getInstance();
        session.init(activity);
        incidencias = incidenciasRepository.getIncidencias();
        // An empty list shows the placeholder image and sets the vid counter to 1. One or more
        // incidents hide the image.
        if (incidencias.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            session.setVidCounter(1);
        }
        adapter = new IncidenciasAdapter(activity, incidencias, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The host returned by getActivity() must be a MainActivity or the cast throws. bindViews must run
     * before setupList, which uses its views. setupList sets session before loadCategories reads
     * the token.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_incidencias, container, false);
        activity = (MainActivity) getActivity();
        app = (App) activity.getApplication();
        incidenciasRepository = app.getRepository();
        bindViews(view);
        setupList();
        loadCategories();
        return view;
    }

    @Override
    public void onItemSelected(final int id) {
        // The yes button starts the delete for the captured id. The no button has no listener, so
        // it only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.txt_dialog_delete_title));
        builder.setMessage(getString(R.string.txt_dialog_delete_content));
        builder.setPositiveButton(getResources().getString(R.string.txt_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The incident id is widened to long and used as the key for getIncidencia.
                deleteIncidencia((long) id);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.txt_dialog_no), null);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden on every resume, then shown again after 300 ms, which restarts the entry
        // animation each time the screen comes back.
        fab.setVisibility(View.GONE);
        fab.setImageResource(R.drawable.ic_add_white_24dp);

        // A separate thread sleeps so the UI thread is not blocked. View work is posted back with
        // runOnUiThread because views may only be touched on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(300);

                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            fab.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in);
                            }

                            fab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On API 21 and later the icon is cleared and the button set
                                    // to full size with no delay before it expands. Older versions
                                    // start NuevaIncidencia directly with request code 769.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        fab.setImageBitmap(null);
                                        fab.animate().scaleX(1F).scaleY(1F).alpha(1F).setInterpolator(interpolator).setDuration(0).setStartDelay(0);
                                        expandFab(interpolator);
                                    } else {
                                        Intent intent = new Intent(activity, NuevaIncidencia.class);
                                        activity.startActivityForResult(intent, 769);
                                    }
                                }
                            });

                            // Both listeners must exist before shrinkFab, because the chain it
                            // starts ends in pulseFab, which passes resetListener.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                resetListener = new FabResetListener();
                                pulseListener = new FabPulseListener();
                                shrinkFab(interpolator);
                            }
                        }
                    });

                } catch (InterruptedException e) {

                }
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Reloads the list and stops the refresh spinner. It also runs after a successful delete.
     */
    public void refreshList() {
        setupList();
        hideRefreshing();
    }
}
