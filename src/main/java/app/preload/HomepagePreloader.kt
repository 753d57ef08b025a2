/*
 * Warms a platform view cache by inflating toolbar and preference layouts on background threads
 * before the homepage shows them. preload works only on its first call, and only when a view cache
 * class found by reflection reports itself enabled and its static putView can be resolved. It then
 * starts one task that inflates the toolbar and reads the title, and splits the preference layout
 * list into two halves, each inflated in its own coroutine on a three-thread pool. Each inflated
 * view goes to putView under its layout id. interruptPreloadTask raises a volatile flag that the
 * loops check between layouts, and clears the cache.
 */
package app.preload

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import items.ItemIds
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import preference.PrefLayoutRes
import satellite.LayoutRes
import coroutine.AppScope
import concurrency.DispatcherProvider
import concurrency.NamedThreadFactory
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

object HomepagePreloader {
    private const val TAG = "HomepagePreloader"

    /**
     * Created lazily, so the preload thread pool exists only once preload launches its first task.
     */
    private val scope: PreloadScope by lazy { PreloadScope() }

    /**
     * Set by interruptPreloadTask and never cleared, so once it is true every inflation loop stops
     * before its next layout, including loops started by a later preload.
     */
    @Volatile
    private var interruptPreload = false

    /**
     * Set only by preload; until then clearPreferenceCache returns early.
     */
    private var viewCacheSupported = false

    /**
     * Cleared on the first preload call, so every later call returns false at once.
     */
    private var needLoad = true

    /**
     * Reflected static putView(int, View); while it is null, no views are handed to the cache.
     */
    @Volatile
    private var putViewMethod: Method? = null

    /**
     * Holds the title read by the toolbar task.
     */
    @Volatile
    private var titleText: String? = null

    private fun clearPreferenceCache() {
        if (!viewCacheSupported) {
            LogUtil.logDebugTagged(TAG, " no need to clear Preference item cache")
            return
        }
        // Runs the reflected clear on the work dispatcher; any Throwable is logged and does not
        // reach the caller.
        AppScope.launch(DispatcherProvider.workDispatcher(Dispatchers)) {
            try {
                Class.forName("com.oplus.view.OplusViewCache").getMethod("clear")
                    .invoke(null as Any?)
            } catch (th: Throwable) {
                LogUtil.logErrorTagged(TAG, "clearPreloadPreference exception: $th")
            }
        }
    }

    private fun createContainer(context: Activity): ViewGroup {
        return PreloadContainer(context)
    }

    /**
     * 24 entries with repeats, in inflation order; each occurrence produces its own view, passed
     * to putView under that id.
     */
    private fun buildLayoutIds(): List<Int> = listOf(
        PrefLayoutRes.preferenceRecyclerview, ItemIds.preferenceCategoryMaterial,
        LayoutRes.preferenceMaterial, LayoutRes.preferenceWidgetSwitchCompat, ItemIds.preferenceCategoryMaterial,
        ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceCategoryMaterial,
        ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceCategoryMaterial,
        ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceMaterial, ItemIds.preferenceWidgetSwitchCompat, ItemIds.preferenceInformationMaterial
    )

    private fun inflateLayouts(
        list: List<Int>,
        activityRef: WeakReference<Activity>,
        viewGroup: ViewGroup
    ) {
        // Returns quietly when the activity has already been collected.
        val activity =
            activityRef.get() ?: run {
                LogUtil.logDebugTagged(TAG, "inflateLayout return: activity = null")
                return
            }

        // cloneInContext gives this loop its own inflater bound to the activity.
        val inflater = LayoutInflater.from(activity).cloneInContext(activity)
        for (num in list) {
            try {
                // Re-read for each layout, so the loop stops as soon as the activity is collected.
                val activity2 =
                    activityRef.get()
                        ?: run {
                            LogUtil.logDebugTagged(TAG, "inflateLayout return2: activity = null")
                            return
                        }
                // use closes the layout parser even when the interrupt check returns from the
                // whole function.
                activity2.resources.getLayout(num).use { layout ->
                    if (interruptPreload) {
                        LogUtil.logDebugTagged(TAG, "inflate return: interruptPreloadItemThread = true")
                        return
                    }
                    // Passing the container with attachToRoot false makes inflate take layout
                    // params from PreloadContainer without adding the view to it.
                    val inflate = inflater.inflate(layout, viewGroup, false)
                    // Static call keyed by the layout id; when no method was resolved, the view is
                    // dropped.
                    putViewMethod?.invoke(null as Any?, num, inflate)
                }
            } catch (e: Exception) {
                // The log tag and text come from the first stack frame, where the exception was
                // thrown; the loop then goes on with the next id.
                val element = e.stackTrace[0]
                val lineNumber = element.lineNumber
                val methodName = element.methodName
                val className = element.className
                LogUtil.logErrorTagged(className, "line:$lineNumber $methodName ${e.message}")
            }
        }
    }

    private fun resolveViewCacheMethod(): Boolean {
        if (!isViewCacheEnabled()) {
            return false
        }
        // Double-checked lock on the volatile field, so concurrent callers resolve the method
        // once; a failed lookup leaves null and the next call tries again.
        if (putViewMethod == null) {
            synchronized(this) {
                if (putViewMethod == null) {
                    putViewMethod = try {
                        Class.forName("com.oplus.view.OplusViewCache")
                            .getMethod(
                                "putView",
                                Int::class.javaPrimitiveType,
                                View::class.java
                            )
                    } catch (e: Exception) {
                        val element = e.stackTrace[0]
                        val lineNumber = element.lineNumber
                        val methodName = element.methodName
                        val className = element.className
                        LogUtil.logErrorTagged(
                            className,
                            "line:$lineNumber $methodName ${e.message}"
                        )
                        null
                    }
                }
            }
        }
        return putViewMethod != null
    }

    fun interruptPreloadTask() {
        interruptPreload = true
        clearPreferenceCache()
    }

    private fun isViewCacheEnabled(): Boolean {
        // Any failure, such as a missing class or method or a result that is not a Boolean, counts
        // as disabled.
        return try {
            return Class.forName("com.oplus.view.OplusViewCache").getMethod("isEnable")
                .invoke(null as Any?) as Boolean
        } catch (e: Exception) {
            LogUtil.logWarnTagged(TAG, "needViewCacheEnabled exception: $e")
            return false
        }
    }

    fun preload(activity: Activity): Boolean {
        if (!needLoad) {
            LogUtil.logDebugTagged(TAG, "preload return: isNeedLoad = false")
            return false
        }
        // Cleared before the support check, so an unsupported device is not checked a second time.
        needLoad = false
        viewCacheSupported = resolveViewCacheMethod()
        if (!viewCacheSupported) {
            LogUtil.logDebugTagged(TAG, "preload return: device version not support")
            return false
        }
        val activityRef = WeakReference(activity)
        // Inflates the ItemIds.abcScreenToolbar layout and reads the title in its own task, alongside the
        // preference chunks.
        this.scope.launch {
            val act = activityRef.get() ?: return@launch
            val parentView = createContainer(act)
            inflateLayouts(listOf(ItemIds.abcScreenToolbar), activityRef, parentView)
            titleText = SOSUtils.getTitleFromSetting(act)
        }
        preloadPreferences(activityRef)
        return true
    }

    private fun preloadPreferences(activityReference: WeakReference<Activity>) {
        try {
            val activityId = buildLayoutIds()
            val activity = activityReference.get()
            if (activity == null) {
                LogUtil.logDebugTagged(TAG, "preloadPreferenceInternal return: activity = null")
                return
            }
            val parentView = createContainer(activity)
            // With 24 ids the chunk size is (24 + 1) / 2 = 12, giving two chunks of 12 that are
            // inflated in separate coroutines sharing one container; an odd count such as 23 would
            // give chunks of 12 and 11.
            activityId.chunked((activityId.size + 1) / 2).forEach {
                // Checked only between launches; chunks already launched stop through the check
                // inside inflateLayouts.
                if (interruptPreload) {
                    LogUtil.logDebugTagged(TAG, "for each return: interruptPreloadItemThread = true")
                    return
                }
                this.scope.launch {
                    inflateLayouts(it, activityReference, parentView)
                }
            }
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            val lineNumber = element.lineNumber
            val methodName = element.methodName
            val className = element.className
            LogUtil.logErrorTagged(className, "line:$lineNumber $methodName ${e.message}")
        }
    }

    private class PreloadScope : CoroutineScope {
        /**
         * Three threads let the toolbar task and both preference chunks run at once.
         */
        private val executor: ExecutorService = Executors.newScheduledThreadPool(3, NamedThreadFactory("Preload", -1, 10))
        private val dispatcher = executor.asCoroutineDispatcher()
        /**
         * SupervisorJob keeps one failed task from cancelling the others, and the exception
         * handler receives their uncaught failures.
         */
        override val coroutineContext: CoroutineContext = CoroutineName("HomepagePreloader") +
                dispatcher +
                DispatcherProvider.exceptionHandler() +
                SupervisorJob()

    }

    /**
     * Never attached or laid out; it gives inflate a parent that can build margin layout params.
     */
    private class PreloadContainer(private val activity: Activity) : ViewGroup(activity) {
        override fun onLayout(z: Boolean, i: Int, i2: Int, i3: Int, i4: Int) {}
        /**
         * Builds MarginLayoutParams from the layout's attributes, so inflated views keep their
         * margins as well as their width and height.
         */
        override fun generateLayoutParams(attributeSet: AttributeSet): LayoutParams {
            return MarginLayoutParams(activity, attributeSet)
        }
    }
}
