/*
 * Hosts the settings screen. On creation it inflates the activity layout, pads its root so content
 * clears the system bars, and puts a new SettingsFragment in the container, passing on the
 * caller's "FromAIPage" flag as a fragment argument.
 */
package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crafts_activity_settings);

        RelativeLayout mainLay = findViewById(R.id.mainLay);
        // Top and bottom padding are overwritten rather than added to, so repeated inset
        // dispatches don't stack padding.
        ViewCompat.setOnApplyWindowInsetsListener(mainLay, (v, insets) -> {
            return applyWindowInsetsPadding(v, insets);
        });

        // Defaults to false when the launching intent lacks the extra.
        boolean isFromAIPage = getIntent().getBooleanExtra("FromAIPage", false);

        Fragment fragment = new SettingsFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("FromAIPage",isFromAIPage);
        fragment.setArguments(bundle);

        // Runs on every onCreate, so after recreation a new fragment replaces any restored one in
        // the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }




    /**
     * Side insets, such as a landscape navigation bar, are not applied.
     */
    private static WindowInsetsCompat applyWindowInsetsPadding(View view, WindowInsetsCompat windowInsets) {
        // Apply padding to status and navigation bars
        Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Apply top padding for the status bar and bottom padding for the navigation bar
        view.setPadding(
                view.getPaddingLeft(),
                systemBarInsets.top, // Top padding (Status bar)
                view.getPaddingRight(),
                systemBarInsets.bottom // Bottom padding (Navigation bar)
        );

        return windowInsets; // Insets are passed on unchanged
    }

}
