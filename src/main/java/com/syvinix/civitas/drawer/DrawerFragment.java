/*
 * Hosts the navigation drawer: it sizes the panel from the screen width and fills a vertical,
 * divided list with a DrawerAdapter. newInstance stores the items and listener in static fields,
 * so every instance shares them and the latest call wins; onCreateView hands them to the adapter.
 * selectByName needs the adapter, so it can only run after onCreateView.
 */
package com.syvinix.civitas.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.utils.ListDividerDecoration;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class DrawerFragment extends Fragment {

    private RecyclerView recycler;
    private DrawerAdapter adapter;
    private static MainActivity.NavigationListener listener;
    private static List<DrawerItem> drawerItems;
    private LinearLayout drawerPanel;
    private App app;

    public static DrawerFragment newInstance(List<DrawerItem> items, MainActivity.NavigationListener listener) {
        DrawerFragment fragment = new DrawerFragment();
        fragment.setItems(items);
        fragment.setListener(listener);

        return fragment;
    }

    private void setListener(MainActivity.NavigationListener listener) {
        this.listener = listener;
    }

    private void setItems(List<DrawerItem> items) {
        this.drawerItems = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.navigation_drawer, container, false);
        this.app = (App) getActivity().getApplication();

        drawerPanel = v.findViewById(R.id.navigation_drawer);
        // el drawer ocupa el 80% del ancho de la pantalla
        double width = app.getScreenWidth() * 0.8;
        // The cast truncates: a 1080-pixel width gives 864, and 1081 gives 864.8, cut to 864.
        drawerPanel.getLayoutParams().width = (int) width;

        recycler = v.findViewById(R.id.recycler_drawer);

        adapter = new DrawerAdapter(getActivity(), drawerItems, listener);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(llm);
        recycler.addItemDecoration(new ListDividerDecoration(getActivity()));
        recycler.setAdapter(adapter);

        return v;
    }

    public void selectByName(String name) {
        // Title match ignores case and the first match wins. The item's id is passed as the row
        // position, so the right row lights up only when each id equals its index in the list. If
        // no title matches, the selection is unchanged.
        for (DrawerItem item : drawerItems) {
            if (item.getTitle().equalsIgnoreCase(name)) {
                adapter.setSelectedPosition(item.getId());
                break;
            }
        }
    }
}
