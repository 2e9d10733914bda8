package com.alsavik.app.bus

import androidx.lifecycle.MutableLiveData

/**
 * App-wide event channels: one MutableLiveData per key, created on first use.
 */
object LiveDataBus {
    private val channels = HashMap<String, MutableLiveData<Any?>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        channels.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)
}
