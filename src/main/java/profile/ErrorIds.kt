package profile

import kotlin.random.Random

/** A short random id that ties a failure shown to the user to its log line. */
internal fun newErrorId(): Int = Random.nextInt(100_000, 1_000_000)
