/*
 * Detail screen for one point of interest, chosen by the id in the intent. onCreate loads the
 * point and its category name from the repository, sets up the toolbar, and builds a pager with a
 * row of two to four tabs depending on whether the point has emails and phones. Content tabs move
 * the pager, while the mail and phone tabs launch an external app and then return the selection to
 * the last content tab. The tab count is passed to the pager, which locks swiping above two tabs.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitascanovelles.R;

public class DetallePuntosInteres extends AppCompatActivity {

    private Toolbar toolbar;
    private String title;
    private DetallePagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private App app;
    private IncidenciaRepository dataStore;
    /**
     * Position of the last tab that showed a page. Mail and phone tabs never change it, so the
     * selection returns here after they launch their app.
     */
    private int currentTab = 0;
    private PuntoInteres pointOfInterest;
    private boolean hasEmails, hasPhones;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        dataStore  = app.getRepository();

        hasEmails  = false;
        hasPhones  = false;

        // A missing extra reads as id 0. The point's parent id gives the category name used as the
        // toolbar title.
        pointOfInterest = dataStore.getPuntoInteres(getIntent().getIntExtra("idPuntoInteresSub",0));
        title = dataStore.getPoiCategoryName(pointOfInterest.getParentId());

        setContentView(R.layout.detalle_puntos_interes);

        toolbar = setupToolbar();

        //Carga del pager
        if(pointOfInterest.getEmails().size() > 0){
            hasEmails = true;
        }
        if(pointOfInterest.getPhones().size() > 0){
            hasPhones = true;
        }

        pagerAdapter = new DetallePagerAdapter(getSupportFragmentManager(),pointOfInterest,hasEmails,hasPhones);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);

        tabLayout = findViewById(R.id.tab_layout);
        // The four branches cover every combination of the two flags. For example, emails without
        // phones gives three tabs (the tab3, tab4 and tab2 layouts, in that order) and a count of
        // 3, which locks swiping. Only the case with neither list keeps two tabs and allows
        // swiping.
        if(!hasEmails && !hasPhones){
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab3));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab2));
            viewPager.setTabsCount(2);
        }
        else if(hasEmails && hasPhones){
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab3));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab4));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab5));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab2));
            viewPager.setTabsCount(4);
        }
        else if(hasEmails && !hasPhones){
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab3));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab4));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab2));
            viewPager.setTabsCount(3);
        }
        else if(!hasEmails && hasPhones){
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab3));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab5));
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.custom_tab2));
            viewPager.setTabsCount(3);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.mat_primary));

        // Swiping the pager selects the matching tab, which runs onTabSelected and calls
        // setCurrentItem on the page already shown.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try{
                    // Action tabs are recognised by the id of their custom view, because their
                    // position shifts with the set of tabs present.
                    if(tab.getCustomView().getId() == R.id.pi_fa_mail){
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse("mailto:" + pointOfInterest.getEmails().get(0)));
                        startActivity(i);
                        // Reselecting the previous tab runs onTabSelected again for that content
                        // tab, leaving currentTab and the page unchanged.
                        tabLayout.getTabAt(currentTab).select();
                    }
                    else if(tab.getCustomView().getId() == R.id.pi_fa_phone){
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + pointOfInterest.getPhones().get(0)));
                        startActivity(intent);
                        tabLayout.getTabAt(currentTab).select();
                    }
                    else{
                        currentTab = tab.getPosition();
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                }
                catch(ActivityNotFoundException e){
                    // When no app can handle the intent, a short message is shown and the
                    // selection goes back to the last content tab.
                    Toast.makeText(DetallePuntosInteres.this,getString(R.string.pis_no_activity), Toast.LENGTH_SHORT).show();
                    tabLayout.getTabAt(currentTab).select();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private Toolbar setupToolbar(){

        // Builds the toolbar only on the first call and returns the same instance afterwards. The
        // up button it enables is handled by onOptionsItemSelected, which finishes the activity.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        return toolbar;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
