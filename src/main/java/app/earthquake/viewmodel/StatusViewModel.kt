/*
 * Keeps a visibility flag that starts false and a text value that starts unset, both writable by
 * any holder of the ViewModel.
 */
package app.earthquake.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StatusViewModel : ViewModel() {

    private val visibleFlag = MutableLiveData(false)
    val visible: MutableLiveData<Boolean>
        get() = visibleFlag

    private val textValue = MutableLiveData<String>()
    val text: MutableLiveData<String>
        get() = textValue
}
