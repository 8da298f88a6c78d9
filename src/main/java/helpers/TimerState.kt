package helpers

/**
 * [time] is the seconds left of a countdown; [isOver] is set once it has run out.
 */
data class TimerState(val time: Long = 0L, val isOver: Boolean = false)
