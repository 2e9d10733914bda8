package platform

import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * The platform's base strategy: what every Java level offers, for subclasses to improve on.
 */
open class BaseThrowableStrategy {
    /** Adds [exception] to [cause]'s suppressed list where the runtime has the method. */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        try {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java).invoke(cause, exception)
        } catch (_: NoSuchMethodException) {
        }
    }

    /** A random source over java.util.Random. */
    open fun createRandom(): Random = java.util.Random().asKotlinRandom()
}
