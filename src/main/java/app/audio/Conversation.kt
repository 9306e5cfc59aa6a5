package app.audio

/** One stored question to the AI and its answer, as the history list reads it. */
data class Conversation(
    val id: Long,
    val question: String,
    val answer: String,
    val isFeedBackGiven: String,
    val timestamp: String?,
    val answeredAt: String?
)
