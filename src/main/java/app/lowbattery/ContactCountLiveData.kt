/*
 * Emits true or false only when the contact count crosses between zero and nonzero, and lets the
 * enable switch set its value while contacts exist.
 */
package app.lowbattery

import androidx.lifecycle.MediatorLiveData

class ContactCountLiveData : MediatorLiveData<Boolean>() {

	private var contactCount = -1

	/**
	 * Starts at -1, so the first count emits nothing, whatever it is.
	 */
	private var previousCount = -1

	fun setContactCount(contactCount: Int) {
		this.contactCount = contactCount
		if (contactCount > 0 && previousCount == 0) {
			value = true
		} else if (contactCount == 0 && previousCount > 0) {
			value = false
		}
		previousCount = contactCount
	}

	fun updateEnabled(enabled: Boolean) {
		if (enabled != value && contactCount > 0) {
			super.setValue(enabled)
		}
	}
}
