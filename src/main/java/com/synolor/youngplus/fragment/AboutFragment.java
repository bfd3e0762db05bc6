/*
 * Shows the static about screen by inflating its layout into the container without attaching it,
 * leaving attachment to the fragment system.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolor.youngplus.R;

public class AboutFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
