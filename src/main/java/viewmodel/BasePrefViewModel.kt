package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.ConcurrentHashMap

/**
 * 开关项 ViewModel 基类。
 * 按 prefKey 缓存各开关项的 LiveData，子类实现 [createPrefLiveData] 创建各项的 LiveData。
 */
abstract class BasePrefViewModel : ViewModel() {

    private val prefCache = ConcurrentHashMap<String, MutableLiveData<PrefItem>>()

    /**
     * source 变化时：按当前项的 key 从缓存取出对应 LiveData，对其当前值应用 [updateValue]，
     * 再 post 回该 LiveData 以触发 UI 刷新。
     */
    protected fun MediatorLiveData<PrefItem>.bindSource(
        source: LiveData<*>,
        updateValue: (PrefItem) -> Unit,
    ) {
        addSource(source) {
            // Uses the mediator's current key, so a value must already be set before the source
            // emits.
            val prefKey = this.value?.key ?: return@addSource
            val cacheData = prefCache[prefKey] ?: return@addSource
            val prefState = cacheData.value ?: return@addSource
            updateValue(prefState)
            // Posts the same mutated instance, so observers receive the changed object
            // asynchronously on the main thread.
            cacheData.postValue(prefState)
        }
    }

    /**
     * 经 [func] 把 prefData 映射为 LiveData&lt;Boolean&gt;。
     */
    protected fun <T> mapPref(
        prefData: LiveData<T>,
        func: (T) -> Boolean,
    ): LiveData<Boolean> {
        val liveData = MediatorLiveData<Boolean>()
        // Seeds synchronously so the value is readable at once, while later changes arrive through
        // postValue.
        prefData.value?.let { liveData.value = func(it) }
        liveData.addSource(prefData) { value ->
            liveData.postValue(func(value))
        }
        return liveData
    }

    /**
     * 获取（或创建）prefKey 对应的 LiveData。
     * ConcurrentHashMap 缓存：同一 key 多次调用返回同一实例，保证观测者不断连。
     */
    open fun getPrefLiveData(prefKey: String): LiveData<PrefItem> {
        val liveData = prefCache[prefKey]
        if (liveData != null) return liveData
        // createPrefLiveData runs only on a cache miss, and later calls for the key return the
        // stored instance.
        val newData = createPrefLiveData(prefKey)
        prefCache[prefKey] = newData
        return newData
    }

    /** 勾选状态变化回调。子类 override 以处理特定 key，默认更新缓存项的 checked 字段并重新 post */
    open fun onPrefChecked(prefKey: String, checked: Boolean) {
        // Does nothing for a key never requested or with no value. Otherwise it mutates the cached
        // item in place and reposts the same instance.
        val prefState = prefCache[prefKey]?.value ?: return
        prefState.checked = checked
        prefCache[prefKey]?.postValue(prefState)
    }

    /** 更新缓存项的 permissionGranted 字段并重新 post */
    fun setPermissionGranted(prefKey: String, granted: Boolean) {
        // Same rules as onPrefChecked: no-op on a missing key or value, with an in-place change
        // and repost.
        val prefState = prefCache[prefKey]?.value ?: return
        prefState.permissionGranted = granted
        prefCache[prefKey]?.postValue(prefState)
    }

    /** 子类实现：为 prefKey 创建对应的 LiveData */
    protected abstract fun createPrefLiveData(prefKey: String): MutableLiveData<PrefItem>
}
