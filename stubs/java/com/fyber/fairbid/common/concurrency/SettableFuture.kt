// Stand-in for the offer-wall SDK's SettableFuture: a result or an exception set once, handed to each listener on its executor.
package com.fyber.fairbid.common.concurrency

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SettableFuture<V> {

    fun interface Listener<V> {
        fun onComplete(result: V?, exception: Throwable?)
    }

    private val lock = Any()
    private var done = false
    private var result: V? = null
    private var exception: Throwable? = null
    private val listeners = mutableListOf<Pair<Listener<V>, Executor>>()

    val isDone: Boolean
        get() = synchronized(lock) { done }

    /** Completes with [value]; false if already completed. */
    fun set(value: V?): Boolean = complete(value, null)

    /** Completes with [exception]; false if already completed. */
    fun setException(exception: Throwable): Boolean = complete(null, exception)

    /** Calls [listener] on [executor] once completed (at once if already). */
    fun addListener(listener: Listener<V>, executor: Executor) {
        val (value, error) = synchronized(lock) {
            if (!done) {
                listeners += listener to executor
                return
            }
            result to exception
        }
        executor.execute { listener.onComplete(value, error) }
    }

    private fun complete(value: V?, error: Throwable?): Boolean {
        val waiting = synchronized(lock) {
            if (done) return false
            done = true
            result = value
            exception = error
            listeners.toList().also { listeners.clear() }
        }
        waiting.forEach { (listener, executor) -> executor.execute { listener.onComplete(value, error) } }
        return true
    }
}

/** A future completed like this one, or with a [TimeoutException] if this one is not completed within [timeout]. */
fun <V> SettableFuture<V>.withTimeout(
    executor: ScheduledExecutorService,
    timeout: Long,
    unit: TimeUnit
): SettableFuture<V> {
    val timed = SettableFuture<V>()
    val timer = executor.schedule(
        Runnable { timed.setException(TimeoutException("No result within $timeout $unit")) },
        timeout,
        unit
    )
    addListener({ result, exception ->
        timer.cancel(false)
        if (exception != null) timed.setException(exception) else timed.set(result)
    }, Executor { it.run() })
    return timed
}

val Throwable?.isTimeoutException: Boolean
    get() = this is TimeoutException
