/*
 * Supplies the pages of a point-of-interest detail pager: a detail page first, a map page last,
 * and between them one plain Fragment for each of the emails and phones flags that is set. The
 * constructor fixes the page count once, and getItem picks its page layout from that count alone,
 * so any position at or past the count gets null.
 */
package com.syvinix.civitas.detallepuntosinteres;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvinix.civitas.model.PuntoInteres;

public class DetallePagerAdapter extends FragmentPagerAdapter {
	/**
	 * Fixed at construction to 2, 3 or 4 and never changed, so the pager's page count cannot
	 * follow later changes to the flags.
	 */
	private int count;
	private PuntoInteres poi;

	public DetallePagerAdapter(FragmentManager fm, PuntoInteres poi, boolean emails, boolean phones) {
		super(fm);
		this.poi = poi;
		// For example, emails and phones both true give a count of 4, with the map at position 3.
		count = 2;
		if (emails) {
			count++;
		}
		if (phones) {
			count++;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		// The count alone selects the layout, so emails-only and phones-only both give the same
		// three pages, with the plain Fragment at position 1.
		if (count == 2) {
			switch (position) {
				case 0:
					return PuntoInteresDetalleFragment.newInstance(poi);
				case 1:
					return DetalleMapFragment.newInstance(poi);
				default:
					return null;
			}
		} else if (count == 3) {
			switch (position) {
				case 0:
					return PuntoInteresDetalleFragment.newInstance(poi);
				case 1:
					return new Fragment();
				case 2:
					return DetalleMapFragment.newInstance(poi);
				default:
					return null;
			}
		} else {
			switch (position) {
				case 0:
					return PuntoInteresDetalleFragment.newInstance(poi);
				case 1:
					return new Fragment();
				case 2:
					return new Fragment();
				case 3:
					return DetalleMapFragment.newInstance(poi);
				default:
					return null;
			}
		}
	}
}
