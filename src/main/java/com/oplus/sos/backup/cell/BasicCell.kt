/*
 * Holds one id/value pair, written as "id:value". Helper functions read the value as a typed
 * result and give null for any cell that is not a BasicCell.
 */
package com.oplus.sos.backup.cell

import com.oplus.sos.utils.parseBoolean
import com.oplus.sos.utils.parseInteger
import com.oplus.sos.utils.parseLong

fun ICell.stringValue(): String? = if (this is BasicCell) value else null
fun ICell.booleanValue(): Boolean? = if (this is BasicCell) value.parseBoolean() else null
fun ICell.floatValue(): Float? = if (this is BasicCell) value.toFloatOrNull() else null
fun ICell.intValue(): Int? = if (this is BasicCell) value.parseInteger() else null
fun ICell.longValue(): Long? = if (this is BasicCell) value.parseLong() else null
// The same readings for callers that pass the cell as an argument.
@JvmName("booleanValueOf") fun booleanValue(cell: ICell): Boolean? = cell.booleanValue()
/**
 * Each top-level twin needs its own JvmName because an ICell extension compiles to a static method
 * with the same parameters; floatValue has no twin.
 */
@JvmName("stringValueOf") fun stringValue(cell: ICell): String? = cell.stringValue()
@JvmName("intValueOf") fun intValue(cell: ICell): Int? = cell.intValue()
@JvmName("longValueOf") fun longValue(cell: ICell): Long? = cell.longValue()

class BasicCell(
    override val id: String,
    var value: String
) : ICell {
    override fun toBackupString(): String {
        return "$id${CellFactory.ID_VALUE_SEPARATOR}$value"
    }

    // Equality by id and value lets a parsed "END:x" line match the end marker that BlockCells
    // builds. Because value is a var, changing it also changes hashCode.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BasicCell

        if (id != other.id) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }
}
