/*
 * Gives screen tests one prefs file, the same one the app's screens open by package name. It also
 * wraps Robolectric so that each start or tap ends with the main looper idle.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the screen tests share: the app's prefs file, starting a screen, tapping a view. */
public final class Screens {

    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs posted main-thread work, such as fragment transactions and dialogs shown during
        // setup, before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void tap(View view) {
        // Idles again so that anything the click posted, e.g. a dialog, exists when the test looks
        // for it.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
