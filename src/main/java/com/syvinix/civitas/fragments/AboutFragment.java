/*
 * Shows the static about screen by inflating its layout; it takes no arguments and keeps no state.
 */
package com.syvinix.civitas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syvinix.civitascanovelles.R;

public class AboutFragment extends Fragment {
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    public static AboutFragment newInstance() {
        // Takes no arguments, so no Bundle is set on the new fragment.
        return new AboutFragment();
    }
    // ----------------------------------------------------------------------
    // INHERITED METHODS
    // ----------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.about,
                                container, false);
    }
}
