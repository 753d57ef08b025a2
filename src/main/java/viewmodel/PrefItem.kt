/*
 * Holds the UI state of one preference row as a mutable data class with public JVM fields, so the
 * base ViewModel can change an item in place and post it again. Equality and hash cover the same
 * five fields.
 */
package viewmodel

/**
 * 开关项的 UI 状态，通过 getPrefLiveData(key) 获取。
 */
data class PrefItem(
    @JvmField var key: String,
    @JvmField var enabled: Boolean,
    @JvmField var checked: Boolean,
    @JvmField var assignment: String = "",
    @JvmField var permissionGranted: Boolean = true,
) {
    override fun equals(other: Any?): Boolean {
        if (other !is PrefItem) return false
        return enabled == other.enabled
                && checked == other.checked
                && this.assignment == other.assignment
                && permissionGranted == other.permissionGranted
                && key == other.key
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + checked.hashCode()
        result = 31 * result + assignment.hashCode()
        result = 31 * result + permissionGranted.hashCode()
        result = 31 * result + key.hashCode()
        return result
    }

    /**
     * Logs only the assignment's length, not its text, which may hold a phone number or contact
     * name.
     */
    override fun toString(): String {
        return "{key :$key, enabled:$enabled, checked:$checked, assignment length:${assignment.length}, permissionGranted: $permissionGranted}"
    }
}
