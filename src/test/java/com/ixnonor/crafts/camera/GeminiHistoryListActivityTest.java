/*
 * Checks the history list against prefs written just before start. It covers the ordering, the
 * skipping of non-objects, the detail intent a tap sends, and the empty state for values that hold
 * no conversation.
 */
package com.ixnonor.crafts.camera;

import static com.ixnonor.crafts.Screens.prefs;
import static com.ixnonor.crafts.Screens.start;
import static com.ixnonor.crafts.Screens.tap;
import static com.ixnonor.crafts.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeminiHistoryListActivityTest {

    private GeminiHistoryListActivity open(String conversations) {
        prefs().edit().putString("conversations", conversations).commit();
        // A null intent is passed, so the list needs no extras.
        return start(GeminiHistoryListActivity.class, null);
    }

    @Test
    public void listsNewestFirstAndTapOpensDetail() {
        // Entry 3's answeredAt is later than every timestamp even though its own timestamp is the
        // oldest, so it comes first. The string entry is skipped, which leaves three rows.
        GeminiHistoryListActivity activity = open("[{\"id\":1,\"question\":\"q1\",\"answer\":\"a1\",\"timestamp\":\"2026-01-05\"},"
                + "{\"id\":\"3\",\"question\":\"q3\",\"answer\":\"a3\",\"timestamp\":\"2026-01-01\",\"answeredAt\":\"2026-03-01\"},"
                + "\"not an object\",{\"id\":2,\"question\":\"q2\",\"answer\":\"a2\",\"timestamp\":\"2026-02-01\"}]");
        RecyclerView list = activity.findViewById(R.id.recyclerHistory);
        assertEquals(3, list.getChildCount());
        assertEquals("q3 a3", text(list.getChildAt(0), R.id.questionText) + " " + text(list.getChildAt(0), R.id.answerText));
        assertEquals("q2", text(list.getChildAt(1), R.id.questionText));
        assertEquals("q1", text(list.getChildAt(2), R.id.questionText));

        tap(list.getChildAt(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id stored as the string "3" arrives as a long extra.
        assertEquals(3L, next.getLongExtra("conversationId", -1));
    }

    @Test
    public void missingBlankInvalidOrObjectlessValueShowsEmptyState() {
        // null removes the key, "  " is blank, "{not json" fails to parse, and the last value is
        // an array with no objects; each must give the empty state.
        for (String value : new String[] {null, "  ", "{not json", "[1, \"two\"]"}) {
            GeminiHistoryListActivity activity = open(value);
            // The input value is the assertion message, so a failure names the input.
            assertEquals(value, View.VISIBLE, activity.findViewById(R.id.layoutEmptyState).getVisibility());
            assertEquals(value, View.GONE, activity.findViewById(R.id.recyclerHistory).getVisibility());
            assertEquals(activity.getString(R.string.gemini_no_history), text(activity.getWindow().getDecorView(), R.id.emptyText));
        }
    }
}
