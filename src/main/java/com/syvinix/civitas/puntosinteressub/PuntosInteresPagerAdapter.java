/*
 * Supplies a two-page pager: the points list at position 0 and the map at 1. getMapFragment
 * returns null until getItem has built page 1, and FragmentPagerAdapter calls getItem only when
 * the manager lacks that page's fragment.
 */
package com.syvinix.civitas.puntosinteressub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PuntosInteresPagerAdapter extends FragmentPagerAdapter {

	private PuntosListFragment listFragment;
	private MapFragment mapFragment;

	public PuntosInteresPagerAdapter(FragmentManager fm) {

		super(fm);
	}

	@Override
	public int getCount() {

		return 2;
	}

	@Override
	public Fragment getItem(int position) {

		switch (position) {

		case 0:
			listFragment = PuntosListFragment.newInstance();
			return listFragment;
		case 1:
			mapFragment = MapFragment.newInstance();
			return mapFragment;
		}

		return null;
	}

	public MapFragment getMapFragment() {

		return mapFragment;
	}

}
