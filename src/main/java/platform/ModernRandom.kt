/*
 * Forwards each Kotlin Random call to ThreadLocalRandom.current(), which is fetched again on every
 * call.
 */
package platform

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A random source over the JDK's thread-local generator.
 */
class ModernRandom : Random() {
    private val impl: java.util.Random get() = ThreadLocalRandom.current()

    /**
     * This keeps the top bitCount bits. The mask is -1 for 1 to 32 and 0 for bitCount 0, where
     * ushr 32 shifts by nothing. For example, 3 gives 0..7.
     */
    override fun nextBits(bitCount: Int): Int =
        (impl.nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = impl.nextInt()

    override fun nextInt(until: Int): Int = impl.nextInt(until)

    override fun nextLong(): Long = impl.nextLong()

    override fun nextDouble(): Double = impl.nextDouble()
}
