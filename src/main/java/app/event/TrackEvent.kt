/*
 * Value type whose equals and hashCode both use the group and the id, so two instances built from
 * the same pair are interchangeable as map keys or set members.
 */
package app.event

/**
 * 埋点事件，由事件组与事件 id 标识
 *
 * @param eventGroup 事件组
 * @param eventId 事件 id
 */
class TrackEvent(
    private val eventGroup:String,
    private val eventId:String) {

    //region overriding
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrackEvent

        if (eventGroup != other.eventGroup) return false
        if (eventId != other.eventId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventGroup.hashCode()
        // Multiplying by 31 mixes the two hashes, so swapping the group and id values usually
        // gives a different hash.
        result = 31 * result + eventId.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackEvent(eventGroup=$eventGroup, eventId=$eventId)"
    }
    //endregion

}
