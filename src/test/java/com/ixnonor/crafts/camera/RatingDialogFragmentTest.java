/*
 * Opens the feedback dialog from the detail screen with thumbs-up or thumbs-down and sets a
 * listener that records the four values it receives. Checks the positive form's texts, what submit
 * hands over, the warning on an empty submit, and that cancel reports nothing.
 */
package com.ixnonor.crafts.camera;

import static com.ixnonor.crafts.Screens.prefs;
import static com.ixnonor.crafts.Screens.tap;
import static com.ixnonor.crafts.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {
    /**
     * Null until the dialog calls the listener; then holds isNegative, feedback, options and
     * rating in that order.
     */
    private Object[] result;

    /** Opens the dialog from the detail screen and catches what it hands to its listener. */
    private RatingDialogFragment open(boolean negative) {
        // The entry has no isFeedBackGiven, so the thumbs buttons are visible and clickable.
        prefs().edit().putString("conversations", "[{\"id\":1,\"question\":\"q\",\"answer\":\"a\"}]").commit();
        ConversationDetailActivity activity = ConversationDetailActivityTest.open(1);
        tap(activity.findViewById(negative ? R.id.thumbsDown : R.id.thumbsUp));
        RatingDialogFragment dialog = (RatingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("feedback");
        dialog.setListener((isNegative, feedback, options, rating) -> result = new Object[] {isNegative, feedback, options, rating});
        return dialog;
    }

    @Test
    public void positiveFormHandsRatingAndCheckedStatementsToListener() {
        RatingDialogFragment dialog = open(false);
        View v = dialog.requireView();
        String[] thanks = v.getResources().getStringArray(R.array.Feedback_thanks);
        assertEquals(dialog.getString(R.string.gemini_share_feedback), text(v, R.id.titleText));
        assertEquals(dialog.getString(R.string.gemini_feedback_hint), ((EditText) v.findViewById(R.id.feedbackEdit)).getHint().toString());
        assertEquals(R.drawable.ic_feedback_thumbs_up, shadowOf(((ImageView) v.findViewById(R.id.feedbackImage)).getDrawable()).getCreatedFromResId());
        assertEquals(thanks[4], text(v, R.id.fifthOption));

        // Statements are tapped fourth then second, but the result lists them in option order,
        // thanks[1] before thanks[3].
        tap(v.findViewById(R.id.fourthOption));
        tap(v.findViewById(R.id.secondOption));
        // Child 10 of the rating row gives rating 10.
        tap(((ViewGroup) v.findViewById(R.id.ratingContainer)).getChildAt(10));
        tap(v.findViewById(R.id.submitBtn));
        // Feedback is the empty string, not null, when nothing was typed.
        assertEquals(Arrays.asList(false, "", List.of(thanks[1], thanks[3]), 10), Arrays.asList(result));
        // A successful submit dismisses the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void emptySubmitWarnsAndStaysOpenAndCancelGivesNoResult() {
        RatingDialogFragment dialog = open(true);
        // With nothing chosen, submit shows a toast and keeps the dialog open.
        tap(dialog.requireView().findViewById(R.id.submitBtn));
        assertEquals(dialog.getString(R.string.gemini_select_atleast_one), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        tap(dialog.requireView().findViewById(R.id.cancelBtn));
        assertFalse(dialog.isAdded());
        // Cancel closes the dialog without calling the listener.
        assertNull(result);
    }
}
