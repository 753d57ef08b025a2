package com.oplus.sos.backup.cell

/**
 * @ClassName: ICell
 * @Description: 备份Cell
 */
interface ICell {
    val id: String
    /**
     * The text must be one or more CRLF-separated lines that parseCell can read back.
     */
    fun toBackupString(): String
}
