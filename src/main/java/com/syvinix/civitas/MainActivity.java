/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a container that shows one
 * section at a time. onCreate gets the app object, analytics and session, builds the toolbar and
 * then the drawer, and shows either the first section or the one restored on top. It then sends
 * the push token and starts the location permission and settings checks. A drawer selection is
 * stored as a runnable and runs only when the drawer closes. Each section change replaces the
 * container and is added to the back stack under its title, and a back stack listener keeps
 * currentTitle, currentFragment and the drawer highlight in step.
 */
package com.syvinix.civitas;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.calendario.CalendarFragment;
import com.syvinix.civitas.drawer.DrawerFragment;
import com.syvinix.civitas.drawer.DrawerItem;
import com.syvinix.civitas.feedback.Feedback;
import com.syvinix.civitas.fragments.AboutFragment;
import com.syvinix.civitas.listaIncidencias.IncidenciaActionTask;
import com.syvinix.civitas.listaIncidencias.IncidenciasFragment;
import com.syvinix.civitas.loginUsuario.LoginUsuario;
import com.syvinix.civitas.lugares.LugaresFragment;
import com.syvinix.civitas.notification.NotificationsFragment;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    // Variables de acceso GLOBAL ##################################################################
    private List<DrawerItem> menuItems;
    private FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    /**
     * Serves as both the fragment tag and the back stack entry name. The navigation cases compare
     * against it so that choosing the section already shown does nothing.
     */
    private String currentTitle;
    /**
     * Created with the activity on its thread. It posts the stored navigation after the drawer
     * closes, and the drawer highlight after recreation.
     */
    private Handler handler = new Handler();
    private DrawerFragment drawerFragment;
    /**
     * Holds at most one section change, waiting between a drawer selection and the drawer closing;
     * it is null when nothing is waiting.
     */
    private Runnable pendingNavigation;
    /**
     * Tracks the fragment in the container; onActivityResult checks its class before refreshing a
     * list.
     */
    private Fragment currentFragment;
    private App app;
    /**
     * The shared UserPrefs instance; onCreate must call init on it before sendPushToken or the
     * login check reads tokens.
     */
    private UserPrefs session;

    // Objetos de acceso MODULO ANALYTICS ##########################################################
    private FirebaseAnalytics analytics;

    /**
     * ---- METODOS MANEJO TOOLBAR ------------------------------------------------------------------
     */
    private void setupToolbar() {
        // Must run before setupDrawer, because the drawer toggle is built with this toolbar field.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The text title is hidden, so the logo set below is what the bar shows.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.drawable.img_logo);
        }
    }

    /**
     * ---- METODOS MANEJO DRAWER ------------------------------------------------------------------
     */
    private void setupDrawer() {

        // Definicion datos del drawer y añadirlos a la lista
        menuItems = new ArrayList<>();
        // Ids run 0 to 6 in list order, and each item uses the same icon twice. The DrawerSection
        // values are the ones menuListener switches on.
        menuItems.add(new DrawerItem(0, R.drawable.ic_message_white_24dp, R.drawable.ic_message_white_24dp, getString(R.string.menu_notificaciones), DrawerSection.NOTICIAS));
        menuItems.add(new DrawerItem(1, R.drawable.ic_warning_white_24dp, R.drawable.ic_warning_white_24dp, getString(R.string.menu_incidencias), DrawerSection.AVISOS));
        menuItems.add(new DrawerItem(2, R.drawable.ic_event_white_24dp, R.drawable.ic_event_white_24dp, getString(R.string.menu_calendario), DrawerSection.AGENDA));
        menuItems.add(new DrawerItem(3, R.drawable.ic_location_city_white_24dp, R.drawable.ic_location_city_white_24dp, getString(R.string.menu_interes), DrawerSection.LUGARES));
        menuItems.add(new DrawerItem(4, R.drawable.ic_info_outline_white_24dp, R.drawable.ic_info_outline_white_24dp, getString(R.string.btn_info), DrawerSection.INFO));
        menuItems.add(new DrawerItem(5, R.drawable.ic_feedback_white_24dp, R.drawable.ic_feedback_white_24dp, getString(R.string.btn_feedback), DrawerSection.FEEDBACK));
        menuItems.add(new DrawerItem(6, R.drawable.ic_language_white_24dp, R.drawable.ic_language_white_24dp, getString(R.string.menu_flag), DrawerSection.IDIOMA));

        // Definicion del la interficie FragmentManager y su listener
        fragmentManager = getSupportFragmentManager();
        // Fires after every commit and pop. It reads the top entry's name, which showFragment and
        // showInitialFragment set to the title, so that name also works as the fragment tag for
        // findFragmentByTag.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Obtenemos informacion del ultimo FragmnentTransaction añadido a la pila
                int index = fragmentManager.getBackStackEntryCount() - 1;
                if (index >= 0) {
                    String name = fragmentManager.getBackStackEntryAt(index).getName();
                    // Adaptamos valores en relacion al fragmento mostrado
                    currentTitle = name;
                    currentFragment = fragmentManager.findFragmentByTag(currentTitle);
                    drawerFragment.selectByName(currentTitle);
                } else {
                    // An empty stack means Back has popped the first section too. For example,
                    // with only news shown, Back leaves count 0 and index -1, so the activity
                    // finishes instead of showing an empty container.
                    finish();
                }
            }
        });

        // Obtenemos el ciclo de vida del drawer fragment y lo agregamos al FragmentManager
        drawerFragment = DrawerFragment.newInstance(menuItems, menuListener);
        // A recreated activity (rotation) gets its drawer fragment back from the fragment manager;
        // newInstance has still pointed the shared items and listener at this activity.
        Fragment restoredDrawer = fragmentManager.findFragmentById(R.id.navigation_drawer_frame);
        // Adds the drawer fragment only when none was restored into the frame, so recreation does
        // not stack a second drawer.
        if (restoredDrawer == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.navigation_drawer_frame, drawerFragment);
            ft.commit();
        } else {
            drawerFragment = (DrawerFragment) restoredDrawer;
        }

        // Instancia de DrawerLayout y ToggleButton
        drawerLayout = findViewById(R.id.drawer_layout);
        // Both accessibility descriptions, for open and for close, use app_name.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                // Runs the stored section change only once the close animation ends. Clearing the
                // field right after posting means a later open and close without a choice does not
                // repeat it.
                if (pendingNavigation != null) {
                    handler.post(pendingNavigation);
                    pendingNavigation = null;
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Se añade la flecha el el icono de la app. Pesa lo mismo..
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Matches the toolbar indicator to the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * The caller must set currentTitle to the new section first, because it becomes both the tag
     * and the back stack name. A null fragment leaves the screen unchanged.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.replace(R.id.container, fragment, currentTitle);
            // Every swap is stacked, so Back returns to the previous section, and the listener
            // then restores its title and highlight.
            ft.addToBackStack(currentTitle);
            ft.commit();
        }
    }



    /**
     * ---- METODOS MANEJO INCIDENCIAS PENDIENTES NO AÑADIDAS ---------------------------------------
     */
    private void sendPushToken() {

        // Sends only when a push token exists and has not yet been marked sent. The flag is set
        // only in onSuccess, so a failed send is tried again on the next onCreate.
        if (!session.isRegistrationIdSent() && session.getPushToken() != null) {

            IncidenciaActionTask actionTask = new IncidenciaActionTask(session.getPushToken(), app.getLanguage());
            actionTask.setCallback(new IncidenciaActionTask.ActionCallback() {
                @Override
                public void onSuccess() {
                    session.setRegistrationIdSent(true);
                }

                @Override
                public void onError(ErrorType error) {
                    // Failures reach the user as a toast chosen by showError.
                    showError(error);
                }
            });
            actionTask.execute();

        }
    }

    /**
     * ---- METODOS MANEJO DE LOCALIZACION ---------------------------------------------------------
     */
    private void checkLocationSettings() {

        // Builds a settings request from the app's location request and checks it through the
        // app's GoogleApiClient; the answer arrives in the callback below.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(app.getLocationRequest());
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi
                        .checkLocationSettings(
                                app.getGoogleApiClient(),
                                builder.build()
                        );

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        // Location services are already satisfied. ignore.
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location requirements are not satisfied. Show the user a dialog
                        // to upgrade location settings
                        try {
                            // Request code 0x46 ties this dialog to the branch in onActivityResult
                            // that starts location updates on OK or shows a toast on cancel.
                            status.startResolutionForResult(MainActivity.this, 0x46);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However no way to fix the
                        // settings so ignore
                        Toast.makeText(MainActivity.this, getString(R.string.location_disabled), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

    }

    /**
     * Below SDK 23 nothing is requested. When fine location is already granted the list stays
     * empty and no request is made.
     */
    private void requestLocationPermission() {
        // Permisos a partir de SDK 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Si no hay permisos dados a la aplicacion
            if (permissions.size() != 0) {
                // Solicitar permisos
                ActivityCompat.requestPermissions(
                        this,
                        permissions.toArray(new String[permissions.size()]),
                        0x45
                );
            }
        }
    }

    /**
     * ---- METODOS MANEJO DE ERRORES ---------------------------------------
     */
    public void showError(ErrorType error) {
        // Maps each ErrorType to one message. NO_INTERNET, NONE and any other value share the
        // no-internet text.
        int errorTemplete;

        switch (error) {
            case NO_EXIST:
                errorTemplete = R.string.err_incidencia_no_existe_231;
                break;
            case TOKEN_PUSH:
                errorTemplete = R.string.err_token_push;
                break;
            case LANG_ERROR:
                errorTemplete = R.string.err_lang;
                break;
            case NO_INTERNET:
            case NONE:
            default:
                errorTemplete = R.string.err_no_internet;
                break;
        }
        Toast.makeText(this, getString(errorTemplete), Toast.LENGTH_SHORT).show();
    }

    /**
     * ---- SOBRE ESCRITURA METODOS ACTIVITY ---------------------------------------
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Reconnects the app-wide client only when it is neither connected nor connecting, so a
        // connect already in progress is not started twice.
        if (!app.getGoogleApiClient().isConnected() && !app.getGoogleApiClient().isConnecting())
            app.getGoogleApiClient().connect();

    }

    @Override
    protected void onDestroy() {
        // Pairs with onRestart: the shared client is disconnected here and reconnected there.
        if (app.getGoogleApiClient().isConnected())
            app.getGoogleApiClient().disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Comes back from the resolution dialog that checkLocationSettings starts.
            case 0x46:
                switch (resultCode) {

                    case RESULT_OK:
                        app.requestLocationUpdates();
                        break;

                    case RESULT_CANCELED:
                        Toast.makeText(this, getString(R.string.location_disabled), Toast.LENGTH_SHORT).show();
                        break;
                }
                break;

            case 0x301:
                if (resultCode == RESULT_OK) {

                    // Only the incidents section reacts; with any other fragment on screen the OK
                    // result is ignored.
                    if (currentFragment.getClass().equals(IncidenciasFragment.class)) {
                        IncidenciasFragment fragment = ((IncidenciasFragment) currentFragment);
                        fragment.refreshList();
                    }
                }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 0x45:
                // Inizializamos una lista con los permisos
                Map<String, Integer> permissionMap = new HashMap<>();
                permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Rellenamos la lista con lso resultados de las peticiones de permisos
                for (int i = 0; i < permissions.length; i++) {
                    permissionMap.put(permissions[i], grantResults[i]);
                }
                // Comprobar si el permiso de ubicacion ha sido concedido
                if (permissionMap.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    app.requestLocationUpdates();
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtencion de instancia global de la app y el analytics
        app = (App) getApplication();
        analytics = FirebaseAnalytics.getInstance(this);

        // Obtenemos session y guardamos shared preferences
        session = UserPrefs.getInstance();
        // The session is initialised before sendPushToken reads it.
        session.init(this);

        // Parche para el cambio de locale, ver si ha funcionado
        app.setLocale(app.getLanguage());

        // Definicion del layout y compilacion de menu
        setContentView(R.layout.activity_main);

        // Configuramos toolbar y drawer
        setupToolbar();
        // Both setup methods look up views, so they must follow setContentView, and the toolbar
        // must come first.
        setupDrawer();

        // Mostramos fragment inicial. A recreated activity (rotation) keeps the sections its
        // fragment manager restored and takes up the one on top, highlighted once the drawer shows.
        if (savedInstanceState == null) {
            showInitialFragment();
        } else {
            // After recreation the top back stack entry's name gives the title, and that title is
            // the tag that finds the restored fragment.
            currentTitle = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            currentFragment = fragmentManager.findFragmentByTag(currentTitle);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    drawerFragment.selectByName(currentTitle);
                }
            });
        }

        // Inicio del proceso de recuperacion de incidencias pendientes de registro
        sendPushToken();

        // Solicitar acceso a los permisos de la ubicacion
        requestLocationPermission();
        // Runs whatever the permission state is. Both this check and the permission result can
        // lead to requestLocationUpdates.
        checkLocationSettings();

    }

    /**
     * ---- METODO MOSTRAR FRAGMENT DEL INICIO DEL FRAME --------------------------------------------
     */
    public void showInitialFragment() {

        // The pushNotification extra defaults to false, which selects news. When it is true and a
        // session exists, incidents open; when it is true and there is no session, login opens and
        // news is shown behind it.
        boolean openNotificacion = getIntent().getBooleanExtra("pushNotification", false);
        // Without a session the login opens over the news.
        if (openNotificacion && openLoginWithoutSession()) {
            openNotificacion = false;
        }
        // Fragmento a mostrar
        if (!openNotificacion) {

            currentTitle = getString(R.string.menu_notificaciones);
            // Fragment visualizado por defecto
            currentFragment = NotificationsFragment.newInstance();
            // A null instance returns before any transaction and leaves the container empty.
            if (currentFragment == null) return;

        } else {

            currentTitle = getString(R.string.menu_incidencias);
            // Fragment visualizado por defecto
            currentFragment = IncidenciasFragment.newInstance();
            if (currentFragment == null) return;

        }

        // Transicion de fragmento
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, currentFragment, currentTitle);
        // The first section is stacked too, so Back from it empties the stack and the listener
        // finishes the activity.
        ft.addToBackStack(currentTitle);
        ft.commit();
    }

    /**
     * The incidents section needs a session: without its token LoginUsuario opens instead, and its
     * success comes back here on incidents. Returns whether it opened.
     */
    private boolean openLoginWithoutSession() {
        // A non-null token counts as a session; nothing is opened and the caller goes on to the
        // incidents section.
        if (session.getToken() != null) {
            return false;
        }
        // Login starts as a separate activity, and this activity's current section stays as it is.
        startActivity(new Intent(this, LoginUsuario.class));
        return true;
    }

    /**
     * Carries the outcome of a failed task to showError; NO_INTERNET and NONE show the same
     * message.
     */
    public enum ErrorType {
        NO_EXIST, NO_INTERNET, TOKEN_PUSH, LANG_ERROR, NONE
    }

    /**
     * ---- ENUM ITEMS DEL MENU DRAWER ---------------------------------------
     */
    public enum DrawerSection {
        /**
         * setupDrawer uses seven of these values. NONE has no drawer item and no case in
         * menuListener.
         */
        NOTICIAS, AVISOS, AGENDA, LUGARES, IDIOMA, FEEDBACK, INFO, NONE
    }

    /**
     * ---- INTERFACE ESCUCHA SELECCION ELEMENTOS DRAWER ---------------------------------------
     */
    public interface NavigationListener {
        void onSectionSelected(DrawerSection item);
    }

    /**
     * ---- CALLBACK SELECCION ELEMENTOS DRAWER ---------------------------------------
     */
    private NavigationListener menuListener = new NavigationListener() {
        // Only builds the runnable and closes the drawer; the toggle's onDrawerClosed is what runs
        // it.
        @Override
        public void onSectionSelected(final DrawerSection item) {

            // The section change is stored rather than run here. The toggle's onDrawerClosed posts it
            // and then clears it, so it runs at most once, and a newer selection replaces one not
            // yet posted.
            pendingNavigation = new Runnable() {
                @Override
                public void run() {

                    switch (item) {
                        case AVISOS:

                            // Without a session, login opens and the current section and title
                            // stay unchanged.
                            if (openLoginWithoutSession()) {
                                break;
                            }
                            // Each guard skips the section already shown, which keeps a duplicate
                            // entry for the same title off the back stack.
                            if (!currentTitle.equals(getString(R.string.menu_incidencias))) {
                                currentTitle = getString(R.string.menu_incidencias);
                                currentFragment = IncidenciasFragment.newInstance();
                                showFragment(currentFragment);
                            }

                            break;

                        case NOTICIAS:

                            if (!currentTitle.equals(getString(R.string.menu_notificaciones))) {
                                currentTitle = getString(R.string.menu_notificaciones);
                                currentFragment = NotificationsFragment.newInstance();
                                showFragment(currentFragment);
                            }

                            break;

                        case AGENDA:

                            if (!currentTitle.equals(getString(R.string.menu_calendario))) {
                                currentTitle = getString(R.string.menu_calendario);
                                currentFragment = CalendarFragment.newInstance();
                                showFragment(currentFragment);
                            }

                            break;

                        case IDIOMA:
                            // The language dialog and the feedback screen leave currentTitle,
                            // currentFragment and the back stack unchanged.
                            showLanguageDialog();
                            break;

                        case INFO:

                            if (!currentTitle.equals(getString(R.string.btn_info))) {
                                currentTitle = getString(R.string.btn_info);
                                currentFragment = AboutFragment.newInstance();
                                showFragment(currentFragment);
                            }

                            break;

                        case FEEDBACK:

                            Intent intent = new Intent(MainActivity.this, Feedback.class);
                            startActivity(intent);
                            // Opens feedback as its own activity with a slide-in animation, so
                            // this screen stays under it.
                            overridePendingTransition(R.anim.slide_right_to_left, R.anim.fade_out);
                            break;

                        case LUGARES:

                            if (!currentTitle.equals(getString(R.string.menu_interes))) {
                                currentTitle = getString(R.string.menu_interes);
                                currentFragment = LugaresFragment.newInstance();
                                showFragment(currentFragment);
                            }

                            break;

                    }
                }
            };
            drawerLayout.closeDrawer(Gravity.START);
        }

    };

    /**
     * ---- METODOS MANEJO MULTIIDIOMA ---------------------------------------------------------
     */
    private void showLanguageDialog() {

        // Option order must match languageCodes: index 0 is es and index 1 is ca. Any stored
        // language other than es preselects index 1.
        final String[] languageOptions = getResources().getStringArray(R.array.txt_lang_options);
        final String[] languageCodes = new String[]{"es", "ca"};
        final AlertDialog.Builder alertDialogBuilder;
        int currentLang;

        if (app.getLanguage().equals("es"))
            currentLang = 0;
        else
            currentLang = 1;

        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setSingleChoiceItems(
                        languageOptions,
                        currentLang,
                        null
                )
                .setPositiveButton(R.string.txt_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The selection listener is null, so the checked row is read only here,
                        // when OK is pressed.
                        int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        // Choosing the current language does nothing. Otherwise the language is
                        // saved and applied, an analytics selection event is logged, and the
                        // activity restarts.
                        if (!languageCodes[selectedIndex].equals(app.getLanguage())) {
                            app.saveLanguage(languageCodes[selectedIndex]);
                            app.setLocale(languageCodes[selectedIndex]);

                            // Metodo logEvent para Firebase Analytics (Selección de item)
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Canvi d'idioma");
                            bundle.putString(FirebaseAnalytics.Param.VALUE, languageCodes[selectedIndex]);
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                            // Starting a new MainActivity and finishing this one rebuilds every
                            // view in the new language. The new onCreate runs the push token,
                            // permission and location steps again, and the zero-duration
                            // transition hides the swap.
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                });

        alertDialogBuilder.show();
    }
}
