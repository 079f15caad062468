/*
 * Inflates fragment_telegu3 as the fragment's whole view, with no fetching, listeners or state;
 * the empty public constructor lets the framework recreate it.
 */
package com.beltatra.beltatra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltatra.beltatra.R;

public class Telegu3Fragment extends Fragment {


    public Telegu3Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_telegu3, container, false);
    }

}
