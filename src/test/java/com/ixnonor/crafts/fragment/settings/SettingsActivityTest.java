/*
 * Starts the settings screen twice, with and without "FromAIPage". Each time it checks that the
 * checked row matches the stored code, that a tap stores the picked code, and that only the
 * AI-page launch finishes.
 */
package com.ixnonor.crafts.fragment.settings;

import static com.ixnonor.crafts.Screens.prefs;
import static com.ixnonor.crafts.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixnonor.crafts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsStoredLanguageAndStoresThePickedOne() {
        prefs().edit().putString("languageset", "fr").commit();
        String[] codes = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.language_codes);
        for (boolean fromAIPage : new boolean[] {true, false}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
            if (fromAIPage) intent.putExtra("FromAIPage", true);
            SettingsActivity activity = start(SettingsActivity.class, intent);
            ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
            // On the second pass the stored code is the one picked on the first pass, codes[3], so
            // this check follows whatever was saved last.
            assertEquals(codes[list.getCheckedItemPosition()], prefs().getString("languageset", null));

            int pick = fromAIPage ? 3 : 1;
            // performItemClick triggers the fragment's item listener as a tap would.
            shadowOf(list).performItemClick(pick);
            assertEquals(codes[pick], prefs().getString("languageset", null));
            assertEquals(fromAIPage, activity.isFinishing());
        }
    }
}
