package com.oplus.sos.backup

import com.oplus.sos.backup.cell.ICell

/**
 * @ClassName: IBackupDataProvider
 * @Description: 备份数据提供者
 */
interface IBackupDataProvider {

    /**
     * 返回需要备份的数据集合
     */
    fun getBackupCells(): List<ICell>

    /**
     * 恢复数据
     */
    fun restoreCell(cell: ICell) : Boolean


    /**
     * 恢复完成
     */
    fun onRestoreCompleted() {

    }
}
