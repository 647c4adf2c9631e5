/*
 * Builds an intent for a host activity that names the fragment class and carries its argument
 * Bundle. ContainerActivity shows the fragment under a toolbar, and PopUpActivity shows it as an
 * overlay.
 */
package com.nt.app.uilib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nt.app.uilib.activity.ContainerActivity;
import com.nt.app.uilib.activity.PopUpActivity;

/**
 * Opens a fragment in its own host activity.
 */
public class FragmentUtil {

    public static void navigateToInNewActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        start(context, ContainerActivity.class, fragmentClass, args);
    }

    public static void popUpWindow(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        start(activity, PopUpActivity.class, fragmentClass, args);
    }

    private static void start(Context context, Class<?> host, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, host);
        intent.putExtra(ContainerActivity.EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(ContainerActivity.EXTRA_ARGS, args);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires a new task, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
