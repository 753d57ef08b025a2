/*
 * Groups child cells under an id and writes them between "BEGIN:id" and "END:id" lines; CellParser
 * appends to the live cells list while the block is open.
 */
package com.oplus.sos.backup.cell

import java.util.StringJoiner

class BlockCells(
    override val id: String,
    val cells: MutableList<ICell> = mutableListOf()
) : ICell {

    private val beginCell by lazy { CellFactory.createCell(CellFactory.BLOCK_BEGIN, id) }
    private val endCell by lazy { CellFactory.createCell(CellFactory.BLOCK_END, id) }

    fun isEndCell(cell: ICell) = endCell == cell

    /**
     * Example: a block with id X and one child a:1 gives "BEGIN:X\r\na:1\r\nEND:X".
     */
    override fun toBackupString(): String {
        val sj = StringJoiner(CellFactory.END_OF_LINE)
        sj.add(beginCell.toBackupString())
        cells.forEach {
            sj.add(it.toBackupString())
        }
        sj.add(endCell.toBackupString())
        return sj.toString()
    }

}
