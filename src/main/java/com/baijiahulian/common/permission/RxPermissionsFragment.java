package com.baijiahulian.common.permission;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The headless fragment the BJ common permission helper adds to ask for runtime permissions; it
 * shows nothing (the crash report leaves it out of "currentFragment").
 */
public class RxPermissionsFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
