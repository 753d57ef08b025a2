/*
 * Holds a single observable tone flag that starts as true.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 警告音设置 ViewModel，[toneState] 初始为 true。
 */
class WarningToneViewModel : ViewModel() {

    val toneState = MutableLiveData(true)
}
