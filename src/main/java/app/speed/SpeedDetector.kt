/*
 * Measures upload and download speed: body wrappers add byte counts, and after start succeeds a
 * scheduled task drains both atomic counters every intervalMillis, converts them to speeds and
 * reports them to the listener. Snapshot fields hold a speed that callers freeze with the snapshot
 * methods, and the task fills them only while they are zero or below. isRunning, which means a
 * listener is set, decides whether the wrappers count bytes at all.
 */
package app.speed

import com.heytap.common.iinterface.SpeedListener
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class SpeedDetector(listener: SpeedListener?, intervalMillis: Long, manager: SystemBarHelper) {
    private val speedManager: SystemBarHelper
    private val downBytes: Lazy<AtomicLong>
    private val upBytes: Lazy<AtomicLong>
    /**
     * Created on first use with a pool of two threads, and start refuses to schedule once it has
     * been shut down.
     */
    private val callbackExecutor: Lazy<ScheduledExecutorService>
    private val callbackTask: Lazy<Runnable>

    @Volatile
    private var upSpeed: Long = 0

    @Volatile
    private var downSpeed: Long = 0

    @Volatile
    private var scheduledTask: ScheduledFuture<*>? = null

    /**
     * Frozen speeds in bytes per second, which the body wrappers read when they record a sample.
     */
    @Volatile
    var upSpeedSnapshot: Long = 0

    @Volatile
    var downSpeedSnapshot: Long = 0

    @Volatile
    private var listener: SpeedListener? = null

    @Volatile
    private var intervalMillis: Long = 0

    private fun getCallbackExecutor(): ScheduledExecutorService {
        return callbackExecutor.value
    }

    private fun getDownBytes(): AtomicLong {
        return downBytes.value
    }

    private fun getCallbackTask(): Runnable {
        return callbackTask.value
    }

    private fun getUpBytes(): AtomicLong {
        return upBytes.value
    }

    fun snapshotUpSpeed() {
        upSpeedSnapshot = upSpeed
    }

    fun snapshotDownSpeed() {
        downSpeedSnapshot = downSpeed
    }

    fun addDownBytes(bytes: Long) {
        getDownBytes().getAndAdd(bytes)
    }

    fun addUpBytes(bytes: Long) {
        getUpBytes().getAndAdd(bytes)
    }

    fun start(listener: SpeedListener, intervalMillis: Long): Boolean {
        synchronized(this) {
            // A non-null listener means the detector is already running. One passed to the
            // constructor counts too, so start then returns false until stop clears it.
            if (this.listener != null || getCallbackExecutor().isShutdown) {
                return false
            }
            try {
                this.listener = listener
                this.intervalMillis = intervalMillis
                scheduledTask = getCallbackExecutor().scheduleAtFixedRate(
                    getCallbackTask(),
                    intervalMillis, intervalMillis, TimeUnit.MILLISECONDS
                )
            } catch (e: RejectedExecutionException) {
                this.listener = null
                return false
            }
            return true
        }
    }

    fun isRunning(): Boolean {
        return listener != null
    }

    @Synchronized
    fun stop() {
        if (scheduledTask != null) {
            // cancel(false) lets a callback that is already running finish, and the counters keep
            // any bytes added so far.
            scheduledTask!!.cancel(false)
        }
        listener = null
    }

    companion object {}

    init {
        this.downBytes = lazy { AtomicLong(0) }
        this.upBytes = lazy { AtomicLong(0) }
        this.callbackExecutor = lazy { Executors.newScheduledThreadPool(2) }
        this.callbackTask = lazy {
         Runnable {
              // Example: with intervalMillis 1000, 2048 drained bytes give 2048 / 1000 * 1000/1024
              // = 2.0, a value in KiB per second that is passed to the listener. The stored field
              // becomes 2.0 * 1024 = 2048 bytes per second.
              val upSpeed =
                (getUpBytes().getAndSet(0).toDouble() / this@SpeedDetector!!.intervalMillis * (1000.0 / 1024.0));
              val downSpeed =
                (getDownBytes().getAndSet(0).toDouble() / this@SpeedDetector!!.intervalMillis * (1000.0 / 1024.0));
              this@SpeedDetector!!.upSpeed = (upSpeed * 1024.0).toLong();
              this@SpeedDetector!!.downSpeed = (downSpeed * 1024.0).toLong();
              // Seeds the snapshot from the measured speed whenever it is zero or below, so
              // samples taken before any explicit snapshot call are not paired with zero.
              if (downSpeedSnapshot <= 0) {
                downSpeedSnapshot = this@SpeedDetector!!.downSpeed;
              }
              if (upSpeedSnapshot <= 0) {
                upSpeedSnapshot = this@SpeedDetector!!.upSpeed;
              }

              this@SpeedDetector.listener?.upSpeedCallback(upSpeed, speedManager.upSampleState());
              this@SpeedDetector.listener?.downSpeedCallback(downSpeed, speedManager.downSampleState());
          }
        }
        this.listener = listener
        this.intervalMillis = intervalMillis
        this.speedManager = manager
    }
}
