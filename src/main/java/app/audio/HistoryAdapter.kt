/*
 * Binds a caller-supplied list of conversations to rows of item_history, filling the question and
 * answer text views; rows appear in the list's own order.
 */
package app.audio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnonor.crafts.R

/** One row per conversation, showing its question and answer; a tap hands that conversation to onClick. */
class HistoryAdapter(
    private val items: List<Conversation>,
    private val onClick: (Conversation) -> Unit
) : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    /**
     * Both text views are looked up once per inflated row, so rebinding a recycled row only sets
     * text.
     */
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val question: TextView = v.findViewById(R.id.questionText)
        val answer: TextView = v.findViewById(R.id.answerText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val convo = items[position]
        holder.question.text = convo.question
        holder.answer.text = convo.answer
        // The listener captures this row's conversation and replaces the one left from the row's
        // previous bind.
        holder.itemView.setOnClickListener { onClick(convo) }
    }
}
