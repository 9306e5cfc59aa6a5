/*
 * Shows a feedback dialog with a title, an icon, a free-text field, five statement checkboxes and
 * a row of eleven rating tiles numbered 0 to 10. The isNegative flag passed through newInstance
 * chooses the title, hint, icon and checkbox texts. onCreateView binds the views, fills the
 * checkbox labels from one of two string arrays and builds the tiles, and tapping a tile recolors
 * every tile through selectRating. On submit, the entered text, the checked labels and the chosen
 * rating go to a FeedbackListener, taken from the host context in onAttach or set through
 * setListener. The dialog then dismisses itself.
 */
package com.ixnonor.crafts.camera

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

class RatingDialogFragment : DialogFragment() {

    interface FeedbackListener {
        fun onFeedbackSubmitted(isNegative: Boolean, feedback: String?, options: List<String>, rating: Int)
    }

    /**
     * Stays null when the host context is not a FeedbackListener and setListener is never called;
     * submit then only dismisses.
     */
    private var listener: FeedbackListener? = null
    /**
     * Read from the arguments in onCreate, so it is set before onCreateView uses it to pick texts
     * and icons.
     */
    private var isNegative: Boolean = false

    // Views (findViewById)
    private lateinit var iconImageView: ImageView
    private lateinit var feedbackEdit: EditText
    private lateinit var ratingContainer: LinearLayout
    private lateinit var submitBtn: TextView
    private lateinit var titleText: TextView
    /**
     * Holds the tiles in build order, so a tile's list index equals its rating value, which
     * selectRating relies on.
     */
    private val ratingViews = mutableListOf<TextView>()
    /**
     * Holds -1 until a tile is tapped, and submit treats -1 as no rating chosen.
     */
    private var selectedRating = -1

    // checkboxes for the 5 statements
    private var firstOption: CheckBox? = null
    /**
     * Nullable so that each label and checked-state step becomes a no-op when a checkbox id is
     * absent from the layout.
     */
    private var secondOption: CheckBox? = null
    private var thirdOption: CheckBox? = null
    private var fourthOption: CheckBox? = null
    private var fifthOption: CheckBox? = null

    companion object {
        private const val ARG_IS_NEGATIVE = "arg_is_negative"
        /**
         * Passes the flag through fragment arguments, so it is restored when the system recreates
         * the fragment.
         */
        fun newInstance(isNegative: Boolean): RatingDialogFragment {
            val frag = RatingDialogFragment()
            val b = Bundle()
            b.putBoolean(ARG_IS_NEGATIVE, isNegative)
            frag.arguments = b
            return frag
        }
    }

    // --- Utility: scale a hex color's RGB channels by factor ---
    private fun darkenColor(color: String, factor: Float): Int {
        // Multiplies each RGB channel and clamps to 0..255. With factor 1.12 a channel of 200
        // becomes 224 and one of 250 becomes 280, clamped to 255. With factor 0.9, 200 becomes
        // 180. Alpha is dropped.
        val c = Color.parseColor(color)
        val r = (Color.red(c) * factor).toInt().coerceIn(0, 255)
        val g = (Color.green(c) * factor).toInt().coerceIn(0, 255)
        val b = (Color.blue(c) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }

    // ------------------- Build rating UI -------------------
    private fun buildRatingButtons() {
        // Clearing both the container and the list first keeps a rebuild from doubling the tiles
        // or shifting their indices.
        ratingContainer.removeAllViews()
        ratingViews.clear()
        val ctx = requireContext()
        for (i in 0..10) {
            val tv = TextView(ctx).apply {
                text = i.toString()
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(ctx, android.R.color.black))
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(6.dp(), 0, 6.dp(), 0)
                layoutParams = lp
                setPadding(10.dp(), 8.dp(), 10.dp(), 8.dp())
                background = createRatingBackground(i, false)
                isClickable = true
                isFocusable = true
                // The tag carries the rating value that onRatingClicked casts back to Int.
                tag = i
                setOnClickListener { onRatingClicked(it) }
            }
            ratingContainer.addView(tv)
            ratingViews.add(tv)
        }
    }

    private fun onRatingClicked(view: View) {
        selectRating(view.tag as Int)
    }

    private fun Int.dp(): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics
    ).toInt()

    private fun createRatingBackground(index: Int, isSelected: Boolean): GradientDrawable {
        // Ratings 0 to 5 get the red base, 6 to 8 yellow, and 9 and 10 green; for example index 7
        // is yellow.
        val baseColor = when (index) {
            in 0..5 -> "#FF6B6B" // muted red
            in 6..8 -> "#FFD166" // muted yellow
            else -> "#77DD77" // muted green
        }
        // Unselected tiles are drawn lighter with factor 1.12 and the selected tile darker with
        // 0.9.
        val colorInt = darkenColor(baseColor, if (isSelected) 0.9f else 1.12f)
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 8.dp().toFloat()
            setColor(colorInt)
            setSize(40.dp(), 40.dp())
        }
    }

    // ------------------- Button handling -------------------
    private fun onCancelClicked() {
        dismiss()
    }

    private fun onSubmitClicked() {
        val text = getFeedbackText()
        val options = getSelectedOptions()
        val rating = getSelectedRating()
        // Submit needs at least one input. The text is not trimmed, so a field holding only spaces
        // counts as text.
        if (text.isEmpty() && options.isEmpty() && rating == -1) {
            Toast.makeText(requireContext(), getString(R.string.gemini_select_atleast_one), Toast.LENGTH_SHORT).show()
            return
        }
        // Disabled before notifying so a second tap cannot submit again before dismiss takes
        // effect.
        submitBtn.isEnabled = false
        onSubmitted?.invoke()
        // The listener receives an empty string rather than null when no text was entered, and
        // rating -1 when no tile was chosen.
        listener?.onFeedbackSubmitted(isNegative, text, options, rating)
        dismiss()
    }

    private var onSubmitted: (() -> Unit)? = null

    // ------------------- Rating selection -------------------
    private fun selectRating(index: Int) {
        selectedRating = index
        // Every tile is redrawn so the previously selected one returns to its light background and
        // black text.
        ratingViews.forEachIndexed { i, tv ->
            val isCurrent = (i == index)
            tv.background = createRatingBackground(i, isCurrent)
            tv.setTextColor(
                if (isCurrent) ContextCompat.getColor(requireContext(), android.R.color.white)
                else ContextCompat.getColor(requireContext(), android.R.color.black)
            )
        }
    }

    // ------------------- Lifecycle -------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to the positive variant when no arguments or no flag are present.
        arguments?.let { isNegative = it.getBoolean(ARG_IS_NEGATIVE, false) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.item_feedback_dialog, container, false)

        // bind views
        iconImageView = v.findViewById(R.id.feedbackImage)
        feedbackEdit = v.findViewById(R.id.feedbackEdit)
        ratingContainer = v.findViewById(R.id.ratingContainer)
        submitBtn = v.findViewById(R.id.submitBtn)
        titleText = v.findViewById(R.id.titleText)

        // bind checkboxes
        firstOption = v.findViewById(R.id.firstOption)
        secondOption = v.findViewById(R.id.secondOption)
        thirdOption = v.findViewById(R.id.thirdOption)
        fourthOption = v.findViewById(R.id.fourthOption)
        fifthOption = v.findViewById(R.id.fifthOption)

        // populate checkbox labels from resources (arrays)
        val statements = if (isNegative) {
            // The negative variant uses the suggestion statements and the positive one the thanks
            // statements.
            resources.getStringArray(R.array.Feedback_sugges).toList()
        } else {
            resources.getStringArray(R.array.Feedback_thanks).toList()
        }

        // Set texts only on views that exist
        firstOption?.text = statements.getOrNull(0) ?: ""
        secondOption?.text = statements.getOrNull(1) ?: ""
        thirdOption?.text = statements.getOrNull(2) ?: ""
        fourthOption?.text = statements.getOrNull(3) ?: ""
        fifthOption?.text = statements.getOrNull(4) ?: ""

        // negative / positive UI
        if (isNegative) {
            titleText.text = getString(R.string.gemini_what_went_wrong)
            feedbackEdit.hint = getString(R.string.gemini_description_hint)
            iconImageView.setImageResource(R.drawable.ic_feedback_thumbs_down)
        } else {
            titleText.text = getString(R.string.gemini_share_feedback)
            feedbackEdit.hint = getString(R.string.gemini_feedback_hint)
            iconImageView.setImageResource(R.drawable.ic_feedback_thumbs_up)
        }

        v.findViewById<View>(R.id.cancelBtn).setOnClickListener { onCancelClicked() }
        // Built after ratingContainer is bound, because buildRatingButtons writes into it.
        buildRatingButtons()
        submitBtn.setOnClickListener { onSubmitClicked() }

        return v
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            val params = it.attributes
            // Sets the width to 92% of the screen, truncated; for example a 1080 px wide screen
            // gives 993 px.
            params.width = (resources.displayMetrics.widthPixels * 0.92).toInt()
            it.attributes = params
            // Makes the window background transparent so only the inflated layout's own background
            // is drawn.
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // Removes the dialog's title bar, since the layout supplies its own title text.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return d
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Picks up a host Activity that implements the interface; setListener can set or replace
        // it afterwards.
        if (context is FeedbackListener) listener = context
    }

    fun setListener(l: FeedbackListener) {
        listener = l
    }

    // ------------------- Helper getters -------------------
    fun getFeedbackText(): String = feedbackEdit.text?.toString() ?: ""
    fun getSelectedRating(): Int = selectedRating

    /**
     * Returns the labels of the checked boxes in order from first to fifth, skipping absent ones,
     * and an empty list when none are checked.
     */
    fun getSelectedOptions(): List<String> {
        val selected = mutableListOf<String>()
        listOf(firstOption, secondOption, thirdOption, fourthOption, fifthOption).forEach {
            if (it != null && it.isChecked) {
                selected.add(it.text.toString())
            }
        }
        return selected
    }

}
