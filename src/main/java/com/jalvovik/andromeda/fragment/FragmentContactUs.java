/*
 * Inflates a fixed contact layout and holds no logic. Choosing the drawer's contact item puts it
 * in R.id.container in place of the tabs.
 */
package com.jalvovik.andromeda.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovik.andromeda.R;

/**
 * The company's contact details.
 */
public class FragmentContactUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }
}
