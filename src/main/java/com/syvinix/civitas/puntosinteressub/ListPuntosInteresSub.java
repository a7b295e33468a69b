/*
 * Hosts two tabs over a ViewPager, a list and a map of points of interest for one category, under
 * a toolbar titled from the launching intent. It acts as the list's ListCallback: points passed to
 * accept are forwarded to the map fragment obtained from the pager adapter.
 */
package com.syvinix.civitas.puntosinteressub;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitas.utils.ListCallback;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class ListPuntosInteresSub extends AppCompatActivity implements ListCallback<PuntoInteres> {
    private com.syvinix.canovelles.App application;
    private Toolbar toolbar;
    private PuntosInteresPagerAdapter pagerAdapter;

    private String categoryName;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Builds the toolbar once and reuses it afterwards. categoryName must be read before the first
     * call, as onCreate does.
     */
    private Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(categoryName);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        return toolbar;
    }

    @Override
    public void accept(List<PuntoInteres> value) {

        // Any failure while reaching or filling the map fragment is caught and dropped, so the map
        // misses that update.
        try {
            MapFragment mapFragment = pagerAdapter.getMapFragment();
            mapFragment.setPuntos(value);
        }catch (Exception ex){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (com.syvinix.canovelles.App) getApplication();
        application.getRepository();

        categoryName = getIntent().getStringExtra("namePuntoInteres");

        setContentView(R.layout.list_puntos_interes_sub);

        toolbar = initToolbar();

        pagerAdapter = new PuntosInteresPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);

        // This assumes the pager adapter supplies at least two pages, since setupWithViewPager
        // creates one tab per page.
        tabLayout.getTabAt(0).setCustomView(R.layout.custom_tab1_1);
        tabLayout.getTabAt(1).setCustomView(R.layout.custom_tab2_1);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
