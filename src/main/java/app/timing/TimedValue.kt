package app.timing

import kotlin.time.Duration

/** A value together with the duration it took to obtain it. */
public data class TimedValue<T>(
    public val value: T,
    public val duration: Duration,
)
