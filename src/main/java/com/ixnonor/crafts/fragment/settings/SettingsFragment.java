/*
 * Builds a single-choice list of language names whose rows line up by index with
 * R.array.language_codes. The row for the stored code starts checked, and a tap writes the code at
 * the tapped index.
 */
package com.ixnonor.crafts.fragment.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.R;

import java.util.Arrays;

/**
 * The app's one setting: the language that the prefs key "languageset" holds. Picking a language
 * stores its code; when opened from the AI page ("FromAIPage"), a pick also closes settings.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String[] codes = getResources().getStringArray(R.array.language_codes);
        // requireArguments throws when the fragment was created without an arguments bundle.
        boolean isFromAIPage = requireArguments().getBoolean("FromAIPage", false);

        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.language_names)));
        // An unset key checks the "en" row.
        list.setItemChecked(Arrays.asList(codes).indexOf(prefs.getString("languageset", "en")), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // apply updates the in-memory prefs at once, so readers see the new code even before
            // it reaches disk.
            prefs.edit().putString("languageset", codes[position]).apply();
            if (isFromAIPage) requireActivity().finish();
        });
        return list;
    }
}
