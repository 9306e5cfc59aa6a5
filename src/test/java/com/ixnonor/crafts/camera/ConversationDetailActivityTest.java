/*
 * Stores a conversations array in prefs, opens the detail screen for one id and checks what it
 * shows. It then submits negative feedback through the dialog and checks that only that entry is
 * marked and that it stays marked when the screen is opened again.
 */
package com.ixnonor.crafts.camera;

import static com.ixnonor.crafts.Screens.prefs;
import static com.ixnonor.crafts.Screens.start;
import static com.ixnonor.crafts.Screens.tap;
import static com.ixnonor.crafts.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationDetailActivityTest {

    /**
     * Also used by RatingDialogFragmentTest to reach the dialog.
     */
    static ConversationDetailActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationDetailActivity.class);
        return start(ConversationDetailActivity.class, intent.putExtra("conversationId", id));
    }

    @Test
    public void showsConversationAndStoresSubmittedFeedback() throws Exception {
        // Entry 8 has a string id and no isFeedBackGiven, so it must still be found and its
        // buttons shown.
        prefs().edit().putString("conversations", "[{\"id\":7,\"question\":\"q7\",\"answer\":\"a7\",\"isFeedBackGiven\":\"no\"},"
                + "{\"id\":\"8\",\"question\":\"q8\",\"answer\":\"a8\"}]").commit();
        ConversationDetailActivity activity = open(8);
        View screen = activity.getWindow().getDecorView();
        assertEquals("q8 a8", text(screen, R.id.questionText) + " " + text(screen, R.id.answerText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFeedback).getVisibility());

        tap(activity.findViewById(R.id.thumbsDown));
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("feedback").requireView();
        assertEquals(activity.getString(R.string.gemini_what_went_wrong), text(dialog, R.id.titleText));
        // Choosing a rating lets submit go through; an empty submit only warns.
        tap(((ViewGroup) dialog.findViewById(R.id.ratingContainer)).getChildAt(3));
        tap(dialog.findViewById(R.id.submitBtn));

        JSONArray saved = new JSONArray(prefs().getString("conversations", null));
        // Entry 7 keeps "no" and its question, so only the matching entry changed.
        assertEquals("no q7", saved.getJSONObject(0).getString("isFeedBackGiven") + " " + saved.getJSONObject(0).getString("question"));
        assertEquals("yes", saved.getJSONObject(1).getString("isFeedBackGiven"));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutFeedback).getVisibility());
        // A fresh screen reads the stored "yes" and hides the buttons.
        assertEquals(View.GONE, open(8).findViewById(R.id.layoutFeedback).getVisibility());
    }

    @Test
    public void unknownIdShowsNoHistory() {
        // No stored entry has id 99.
        ConversationDetailActivity activity = open(99);
        assertEquals(activity.getString(R.string.gemini_no_history), text(activity.getWindow().getDecorView(), R.id.questionText));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutFeedback).getVisibility());
    }
}
