package com.alsavik.app.util

/**
 * Snowflake ids: milliseconds since [EPOCH], then 5 bits of data center, 5 bits of machine and a
 * 12-bit sequence within the millisecond.
 */
class SnowFlake(private val dataCenterId: Long, private val machineId: Long) {
    private var sequence = 0L
    private var lastTimestamp = -1L

    init {
        require(dataCenterId in 0..MAX_ID && machineId in 0..MAX_ID) { "ids must be in 0..$MAX_ID" }
    }

    @Synchronized
    fun nextId(): Long {
        var timestamp = System.currentTimeMillis()
        check(timestamp >= lastTimestamp) { "clock moved backwards" }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) and MAX_SEQUENCE
            // The sequence ran out within this millisecond: wait for the next one.
            while (sequence == 0L && timestamp <= lastTimestamp) timestamp = System.currentTimeMillis()
        } else {
            sequence = 0L
        }
        lastTimestamp = timestamp
        return (timestamp - EPOCH) shl 22 or (dataCenterId shl 17) or (machineId shl 12) or sequence
    }

    companion object {
        private const val EPOCH = 1480166465631L
        private const val MAX_ID = 31L
        private const val MAX_SEQUENCE = 4095L
    }
}
