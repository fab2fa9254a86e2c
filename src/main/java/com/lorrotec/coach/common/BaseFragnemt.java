/*
 * Gives every tab fragment a shortcut to the application object that AppContext.onCreate
 * publishes.
 */
package com.lorrotec.coach.common;

import android.content.Context;

import com.lorrotec.coach.AppContext;

import org.droidparts.fragment.support.v4.Fragment;

/**
 * Base of the tab fragments.
 */
public class BaseFragnemt extends Fragment {

    /**
     * The application context; unlike getActivity() it is there even after the fragment is
     * detached.
     */
    public Context getAppApplication() {
        // Null only if AppContext.onCreate has not yet run in this process.
        return AppContext.getInstance();
    }
}
