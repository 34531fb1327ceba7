package com.dravelor.fort.nite.videogame.videorecorder.base.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; each fragment names itself for page reports with getPageName().
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The name that page reports use for this fragment.
     */
    public abstract String getPageName();
}
