// Stand-in for rxlife-coroutine (com.github.liujingxing.rxlife:rxlife-coroutine 2.0.x): a coroutine
// scope on the main thread whose launch reports start, error and end to callbacks; it is cancelled
// with the lifecycle it is bound to (a LifecycleOwner's event, or ViewModel.rxLifeScope's ViewModel).
package com.rxlife.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.Closeable
import java.util.WeakHashMap

class RxLifeScope() : Closeable {
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Cancelled when owner reaches lifeEvent. */
    constructor(owner: LifecycleOwner, lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) : this() {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == lifeEvent) {
                    source.lifecycle.removeObserver(this)
                    close()
                }
            }
        })
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, null)

    /**
     * Runs onStart, then block, on the main thread. A failure of block goes to onError (a
     * cancellation does not); onFinally runs after either.
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null
    ): Job = coroutineScope.launch {
        try {
            onStart?.invoke()
            block()
        } catch (e: Throwable) {
            if (e !is CancellationException) {
                onError?.invoke(e)
            }
        } finally {
            onFinally?.invoke()
        }
    }

    override fun close() {
        coroutineScope.cancel()
    }
}

private val viewModelScopes = WeakHashMap<ViewModel, RxLifeScope>()

/** One scope per ViewModel, cancelled when the ViewModel is cleared. */
val ViewModel.rxLifeScope: RxLifeScope
    get() = synchronized(viewModelScopes) {
        viewModelScopes.getOrPut(this) { RxLifeScope().also { addCloseable(it) } }
    }
