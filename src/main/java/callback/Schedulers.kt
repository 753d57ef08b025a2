/*
 * Dispatches work either to a fixed pool of five threads or to the Android main thread, depending
 * on which of two preset instances is used. The pool lives in the companion, so every instance and
 * execute2 share it. Reading dispatcher on the main instance returns one lazily built main-thread
 * dispatcher. On the background instance it returns a new ExecutorDispatcher around the same pool
 * on every read.
 */
package callback

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Schedulers private constructor(private val mainThread: Boolean = false) {

    companion object {

        /**
         * Holds five worker threads; further tasks wait in the pool's queue rather than starting
         * new threads.
         */
        private var ioExecutor: ExecutorService = Executors.newFixedThreadPool(5)

        val backgroundInstance = Schedulers()

        private val mainInstance = Schedulers(true)

        /**
         * 如需后台线程都使用线程池， 要将后台线程也指向[.backgroundInstance].
         *
         * @param task 使用线程池执行的任务
         */
        fun execute2(task: Runnable) {
            ioExecutor.execute(task)
        }
    }

    interface Dispatcher {

        fun execute3(action: Runnable)
    }

    class ExecutorDispatcher(private val executor: Executor) : Dispatcher {
        override fun execute3(action: Runnable) {
            executor.execute(action)
        }
    }

    class MainThreadDispatcher : Dispatcher {

        private val handler = Handler(Looper.getMainLooper())

        override fun execute3(action: Runnable) {
            // When the caller is already on the main thread the action runs synchronously before
            // execute3 returns; otherwise it is queued and runs later on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                handler.post { action.run() }
            }
        }
    }

    /**
     * 延迟创建MainThreadDispatcher。
     */
    private val lazyMainDispatcher = lazy { MainThreadDispatcher() }

    private val mainDispatcher: MainThreadDispatcher
        get() = lazyMainDispatcher.value

    val dispatcher: Dispatcher
        get() = if (mainThread) mainDispatcher else ExecutorDispatcher(
            ioExecutor
        )
}
