/*
 * Shows a list of saved conversations, newest first, read from the app's private shared
 * preferences, and opens a detail screen for the tapped item. onCreate sets up the layout, the
 * window insets and an analytics event, then calls setupRecyclerView. That method builds the
 * adapter over the shared conversations list and then calls loadConversations. loadConversations
 * refills that same list from the stored JSON array and sorts it with ConversationComparator.
 * showEmptyState switches between the list and an empty-state view whenever loading finds nothing
 * or fails.
 */
package com.ixnonor.crafts.camera

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.Conversation
import app.audio.HistoryAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONArray
import org.json.JSONObject

class GeminiHistoryListActivity : AppCompatActivity() {
    /**
     * Created in setupRecyclerView before loadConversations runs, because loadConversations calls
     * notifyDataSetChanged on it and an earlier call would throw an uninitialized-property error.
     */
    private lateinit var adapter: HistoryAdapter
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current entries.
     */
    private val conversations = ArrayList<Conversation>()

    /**
     * Reads "id" as a number, or as numeric text such as "42". When the id is missing or not a
     * whole number, for example "abc", it falls back to the current time in milliseconds, so such
     * an entry gets a new id on every load.
     */
    private fun parseConversationId(obj: JSONObject): Long {
        return try {
            if (obj.has("id")) {
                try {
                    obj.getLong("id")
                } catch (e: Exception) {
                    val s = obj.getString("id")
                    s.toLongOrNull() ?: System.currentTimeMillis()
                }
            } else {
                System.currentTimeMillis()
            }
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }

    private fun loadConversations() {
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val json = prefs.getString("conversations", null)
        // Cleared first so that a reload never appends to the entries of a previous load.
        conversations.clear()
        if (json.isNullOrBlank()) {
            showEmptyState(true)
            adapter.notifyDataSetChanged()
            return
        }
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                // Elements that are not JSON objects are skipped instead of failing the whole
                // load.
                val obj = arr.optJSONObject(i) ?: continue
                val id = parseConversationId(obj)
                val q = obj.optString("question", "")
                val a = obj.optString("answer", "")
                val isFeedBackGiven = obj.optString("isFeedBackGiven", "no")
                // Missing time fields stay null so the comparator can fall through to the next
                // key.
                val ts = obj.optString("timestamp", null)
                val answeredAt = obj.optString("answeredAt", null)
                conversations.add(Conversation(id, q, a, isFeedBackGiven, ts, answeredAt))
            }
            if (conversations.isEmpty()) {
                showEmptyState(true)
            } else {
                if (conversations.size > 1) conversations.sortWith(ConversationComparator())
                showEmptyState(false)
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("GeminiHistory", "Failed to parse conversations JSON: ${e.message}")
            // Malformed JSON leaves the empty state showing instead of crashing the screen.
            showEmptyState(true)
        }
    }

    // Edge-to-edge insets
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Pads the root by the system bar sizes so content is not drawn under the bars after
        // enableEdgeToEdge, and returns the insets unconsumed.
        v.setPadding(b.left, b.top, b.right, b.bottom)
        return insets
    }
    private fun setupRecyclerView() {
        val rv = findViewById<RecyclerView>(R.id.recyclerHistory)
        // Tapping an item opens ConversationDetailActivity with the item's Long id under the
        // "conversationId" extra.
        adapter = HistoryAdapter(conversations) { convo ->
            Log.d("GeminiHistory", "Clicked item id=${convo.id}")
            val i = Intent(this, ConversationDetailActivity::class.java).apply {
                putExtra("conversationId", convo.id)
            }
            startActivity(i)
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // Loading must follow adapter creation, because loadConversations notifies the adapter.
        loadConversations()
    }

    private fun showEmptyState(show: Boolean) {
        // The lookups are nullable, so a layout without one of these ids just skips that view.
        val emptyView: View? = findViewById(R.id.layoutEmptyState)
        val recyclerView: RecyclerView? = findViewById(R.id.recyclerHistory)
        val emptyText: TextView? = findViewById(R.id.emptyText)

        if (show) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }

        emptyText?.text = resources.getString(R.string.gemini_no_history)
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_gemini_history)
        // Must come after setContentView, because the root view is looked up in the inflated
        // layout.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets -> applyWindowInsets(v, insets) }

        // Analytics failures are caught so they cannot stop the list from being set up; the event
        // carries the stored "languageset" value, or "en" when none is stored.
        try {
            val bundle = Bundle()
            bundle.putString("language", getSharedPreferences(packageName, MODE_PRIVATE).getString("languageset", "en"))
            FirebaseAnalytics.getInstance(this).logEvent("drawingAIHistoryList", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setupRecyclerView()
    }

    // Newest first: compares answeredAt, then timestamp, then id, in descending order
    class ConversationComparator : Comparator<Conversation> {
        override fun compare(a: Conversation, b: Conversation): Int {
            // Each side uses its own first non-null key, and the keys compare as strings, so one
            // item's timestamp can be ranked against another item's answeredAt. An id fallback of
            // "9" ranks above "10" because text order is used. Passing bt before at to
            // compareValues gives the descending order.
            val at = a.answeredAt ?: a.timestamp ?: a.id.toString()
            val bt = b.answeredAt ?: b.timestamp ?: b.id.toString()
            return compareValues(bt, at)
        }
    }
}
