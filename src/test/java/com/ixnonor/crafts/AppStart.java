/*
 * Seeds prefs from system properties, then builds an intent for the chosen activity, or the
 * launcher one, with extras parsed from a property. It starts that activity through Screens.start
 * and prints its view tree, then the view of each fragment whose dialog exists. The started
 * activity must be a FragmentActivity.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does and prints the screen: each visible
 * view's id and text, then each open dialog or sheet. Not a test; the README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each property "prefs.KEY" is stored as the string KEY; substring(6) drops the "prefs."
        // prefix, and commit finishes the write before the activity starts.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("prefs.")) Screens.prefs().edit().putString(key.substring(6), System.getProperty(key)).commit();
        }
        String name = System.getProperty("activity");
        // Without "activity" the launcher intent is used; a name starting with "." is prefixed
        // with the app's package name.
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        // "extras" is a comma-separated list of key=value. The split limit of 2 keeps any further
        // "=" in the value, and items without "=" are skipped.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            // true and false become booleans and whole numbers become longs, so "conversationId=7"
            // is read by getLongExtra; anything else stays a string.
            if (kv[1].matches("true|false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Long.parseLong(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        Activity activity = Screens.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content), "");
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                System.out.println("== open: " + f.getClass().getSimpleName());
                print(((DialogFragment) f).requireView(), "");
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        // Only ids above 0xFFFFFF are named, so a view with no id (-1) prints without one.
        if (view.getId() > 0xFFFFFF) line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof Checkable && ((Checkable) view).isChecked()) line += " [checked]";
        System.out.println(line);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
