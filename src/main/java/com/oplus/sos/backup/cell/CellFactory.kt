/*
 * Builds cells, and parses one backup line into a cell by splitting it at the first colon.
 */
package com.oplus.sos.backup.cell

/**
 * @ClassName: CellFactory
 * @Description: 创建ICell
 */
object CellFactory {

    const val END_OF_LINE = "\r\n"
    const val ID_VALUE_SEPARATOR = ":"

    const val BLOCK_BEGIN = "BEGIN"
    const val BLOCK_END = "END"

    fun createBlock(id: String, cells: List<ICell> = mutableListOf()): BlockCells {
        // toMutableList makes a copy, so later changes to the block do not affect the caller's
        // list.
        return BlockCells(id, cells.toMutableList())
    }

    fun createCell(id: String, value: Any): ICell {
        return BasicCell(id, value.toString())
    }

    /**
     * 将字符串解析为ICell类
     *
     */
    fun parseCell(restoreStr: String): ICell? {
        val index = restoreStr.indexOf(ID_VALUE_SEPARATOR)
        // Both parts must be non-empty: ":x" and "x:" give null, "a:b:c" gives id a with value
        // "b:c", and "BEGIN:X" starts an empty block X.
        var id: String? = if (index > 0) restoreStr.substring(0, index) else null
        var value: String? = if (index < restoreStr.length - 1) restoreStr.substring(index + 1) else null
        return if (id != null && value != null) {
            if (id == BLOCK_BEGIN) {
                createBlock(value)
            } else {
                createCell(id, value)
            }

        } else {
            null
        }
    }

}
