/*
 * Collects backup cells from every provider in providerList under one SOS_SETTING_DATA block, and
 * on restore sends that block's children back out to them. Each instance loads its own provider
 * list on first use.
 */
package com.oplus.sos.backup

import com.oplus.sos.backup.cell.BlockCells
import com.oplus.sos.backup.cell.CellFactory
import com.oplus.sos.backup.cell.ICell
import com.oplus.sos.utils.ServiceLoaderUtil

/**
 * @ClassName: SosDataProvider
 * @Description: SOS数据提供入口，获取需要备份的数据，获取需要恢复的数据
 */
class SosDataProvider : IBackupDataProvider {

    private val providerList: List<IBackupDataProvider> by lazy {
        ServiceLoaderUtil.loadAllServices(IBackupDataProvider::class.java)
    }

    companion object {
        //备份SOS设置数据时用到
        const val BLOCK_SOS_SETTING_DATA = "SOS_SETTING_DATA";
    }

    override fun getBackupCells(): List<ICell> {
        val cells = mutableListOf<ICell>()
        providerList.forEach {
            cells.addAll(it.getBackupCells())
        }
        return listOf(CellFactory.createBlock(
            BLOCK_SOS_SETTING_DATA,
            cells
        ))
    }

    override fun restoreCell(cell: ICell) : Boolean {
        // Any other root cell is refused with false. Each child goes to the providers in list
        // order and stops at the first one that accepts it, so a child that no provider claims is
        // dropped.
        if (cell is BlockCells && cell.id == BLOCK_SOS_SETTING_DATA) {
            cell.cells.forEach { child ->
                for(provider in providerList) {
                    if(provider.restoreCell(child)) {
                        break
                    }
                }
            }
            return true
        }
        return false
    }

    override fun onRestoreCompleted() {
        providerList.forEach {
            it.onRestoreCompleted()
        }
    }
}
