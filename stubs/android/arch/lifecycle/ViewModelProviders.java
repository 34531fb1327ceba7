package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for android.arch.lifecycle:extensions' ViewModelProviders (not served by Maven
 * Central): the served ViewModelProvider over the activity's store.
 */
public class ViewModelProviders {

    public static ViewModelProvider of(FragmentActivity activity) {
        return of(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
    }

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(activity, factory);
    }
}
