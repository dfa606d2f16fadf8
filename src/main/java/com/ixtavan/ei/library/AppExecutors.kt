/*
 * Holds three executors for the app: a single-thread executor for disk work, a fixed pool for
 * network work, and one that runs commands on the main thread. The no-argument constructor builds
 * these defaults, and the companion exposes one lazily created shared instance.
 */
package com.ixtavan.ei.library

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
class AppExecutors(private val diskIO: Executor, private val networkIO: Executor, private val mainThread: Executor) {

    fun diskIO(): Executor {
        return diskIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    fun networkIO(): Executor {
        return networkIO
    }

    constructor() : this(Executors.newSingleThreadExecutor(),
            Executors.newFixedThreadPool(THREAD_COUNT),
            MainThreadExecutor())

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        // Runs the command at once when the caller is already on the main looper, otherwise queues
        // it on the main handler, so it may run synchronously or later.
        override fun execute(command: Runnable) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                command.run()
            } else {
                mainThreadHandler.post(command)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance() = instance


        private val THREAD_COUNT = 3

        @JvmStatic
        @get:JvmName("instance")
        val instance: AppExecutors by lazy { AppExecutors() }
    }
}
