/*
 * Turns the SOS settings into CRLF-separated "id:value" lines for backup, and rebuilds cells from
 * those lines for restore. Backup asks a fresh SosDataProvider for its root cells and joins their
 * text. Restore hands the parsed root cells to another fresh provider, then signals completion
 * once. CellParser must be fed one line at a time, in order, before getResult is read.
 */
package com.oplus.sos.backup

import com.oplus.sos.backup.cell.BlockCells
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import java.util.Stack
import java.util.StringJoiner

/**
 * @ClassName: BackupRestoreManager
 * @Description: 备份与恢复管理类
 */
object BackupRestoreManager {

    /**
     * 获取备份的数据
     *
     */
    fun getBackupData(): String? {
        val rootCell = SosDataProvider().getBackupCells()
        return if (rootCell.isEmpty()) {
            null
        } else {
            // A block spans several lines, so root cells are joined with the same CRLF separator
            // that their inner lines use.
            val sj = StringJoiner(CellFactory.END_OF_LINE)
            rootCell.forEach {
                sj.add(it.toBackupString())
            }
            return sj.toString()
        }
    }

    /**
     * 恢复数据
     */
    fun restore(rootCells: List<ICell>) {
        val dataProvider = SosDataProvider()
        rootCells.forEach {
            dataProvider.restoreCell(it)
        }
        dataProvider.onRestoreCompleted()
    }

    /**
     * 解析数据转换为Cell类
     */
    class CellParser {
        /**
         * Blocks that are opened but not yet closed; the top one receives the cell from the next
         * parsed line.
         */
        private val stack = Stack<BlockCells>()
        private val result = mutableListOf<ICell>()

        private fun parseBlockData(cells: BlockCells, str: String) {
            val cell = CellFactory.parseCell(str)
            if (cell != null) {
                // A line equal to "END:<top id>" closes the top block, while an END line for any
                // other id is kept as an ordinary child.
                if (cells.isEndCell(cell)) {
                    stack.pop()
                } else {
                    cells.cells.add(cell)
                    if (cell is BlockCells) {
                        stack.push(cell)
                    }
                }
            }
        }

        fun parseRestoreData(restoreStr: String) {
            if (stack.size > 0) {
                val blockCell = stack.peek()
                parseBlockData(blockCell, restoreStr)
            } else {
                val cell = CellFactory.parseCell(restoreStr)
                if (cell is BlockCells) {
                    stack.push(cell)
                }
                if (cell != null) {
                    result.add(cell)
                }
            }
        }

        fun getResult(): List<ICell> {
            return result
        }
    }
}
