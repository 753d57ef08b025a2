package execution

/**
 * 执行结果
 */
internal enum class ExecuteResult {
    /* 执行成功 */
    RESULT_SUCCESS,

    /* 执行失败 */
    RESULT_FAILURE,

    /* 命令未结束 */
    RESULT_NOT_FINISH_STATEMENT,
}
