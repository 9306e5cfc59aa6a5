/*
 * Finds one conversation by id in the JSON array stored under the prefs key "conversations", shows
 * its question and answer, and offers the feedback buttons while its isFeedBackGiven is "no".
 * Submitting feedback re-reads the array, marks the entry "yes", writes the array back, logs an
 * analytics event and hides the buttons, so a later open of the same id shows none.
 */
package com.ixnonor.crafts.camera

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows one stored conversation, opened from the history list with its "conversationId". Until
 * feedback is given on it, thumbs-up and thumbs-down open the feedback dialog, whose result comes
 * back to onFeedbackSubmitted.
 */
class ConversationDetailActivity : AppCompatActivity(), RatingDialogFragment.FeedbackListener {
    /**
     * Stays -1 until onCreate reads the extra; findConversation compares every entry against it.
     */
    private var conversationId = -1L

    private fun prefs() = getSharedPreferences(packageName, MODE_PRIVATE)

    /**
     * A missing value reads as "[]" and unparseable JSON reads as an empty array, so callers never
     * see an exception.
     */
    private fun readConversations(): JSONArray = try {
        JSONArray(prefs().getString("conversations", null) ?: "[]")
    } catch (e: Exception) {
        JSONArray()
    }

    // The id is read as the list reads it: a number or a numeric string.
    private fun findConversation(arr: JSONArray): JSONObject? {
        for (i in 0 until arr.length()) {
            // Non-object entries and entries whose id is absent or not numeric are skipped; the
            // first matching entry wins.
            val obj = arr.optJSONObject(i) ?: continue
            val id = try { obj.getLong("id") } catch (e: Exception) { continue }
            if (id == conversationId) return obj
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_conversation_detail)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets ->
            val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(b.left, b.top, b.right, b.bottom)
            insets
        }

        conversationId = intent.getLongExtra("conversationId", -1L)
        val convo = findConversation(readConversations())
        val questionText = findViewById<TextView>(R.id.questionText)
        // An unknown or missing id shows the no-history text and leaves the buttons hidden and
        // without click listeners.
        if (convo == null) {
            questionText.setText(R.string.gemini_no_history)
            showFeedbackButtons(false)
            return
        }
        questionText.text = convo.optString("question", "")
        findViewById<TextView>(R.id.answerText).text = convo.optString("answer", "")
        // A missing flag counts as "no"; any value other than "no" hides the buttons.
        showFeedbackButtons(convo.optString("isFeedBackGiven", "no") == "no")

        findViewById<View>(R.id.thumbsUp).setOnClickListener {
            // The flag is true only for thumbs-down; both dialogs share the tag "feedback".
            RatingDialogFragment.newInstance(false).show(supportFragmentManager, "feedback")
        }
        findViewById<View>(R.id.thumbsDown).setOnClickListener {
            RatingDialogFragment.newInstance(true).show(supportFragmentManager, "feedback")
        }
    }

    private fun showFeedbackButtons(show: Boolean) {
        findViewById<View>(R.id.layoutFeedback).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onFeedbackSubmitted(isNegative: Boolean, feedback: String?, options: List<String>, rating: Int) {
        // Reading again writes back what is stored now: if the id is gone, the array is saved
        // unchanged, and if the stored value cannot be parsed, "[]" is saved.
        val arr = readConversations()
        findConversation(arr)?.put("isFeedBackGiven", "yes")
        prefs().edit().putString("conversations", arr.toString()).apply()

        // Analytics errors are caught, as in the history list.
        try {
            val bundle = Bundle()
            bundle.putString("language", prefs().getString("languageset", "en"))
            bundle.putBoolean("negative", isNegative)
            bundle.putInt("rating", rating)
            bundle.putString("feedback", feedback)
            // Options go out as one string, e.g. ["a", "b"] becomes "a, b"; the language defaults
            // to "en" when unset.
            bundle.putString("options", options.joinToString(", "))
            FirebaseAnalytics.getInstance(this).logEvent("drawingAIFeedback", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        showFeedbackButtons(false)
    }
}
