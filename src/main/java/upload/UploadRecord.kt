package upload

/**
 * Read-only view of one stored upload row. Every getter returns a non-null value.
 */
interface UploadRecord {

    /**
     * 上传记录ID
     *
     * @return 上传记录数据库ID
     */
    val _id: Long

    /**
     * 数据项
     *
     * @return 数据项
     */
    val data: String

    /**
     * 是否是实时上传
     *
     * @return 是否实时上传的标志
     */
    val isRealTime: Boolean

    /**
     * 数据类型
     *
     * @return 数据类型
     */
    val dataType: Int

    /**
     * 获取网络类型
     *
     * @return 网络类型
     */
    val netType: Int

    /**
     * 获取加密类型
     *
     * @return 加密类型
     */
    val encryptType: Int

    val eventTime: Long
    val uploadType: Int

}
