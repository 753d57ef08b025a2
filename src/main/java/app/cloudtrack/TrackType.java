package app.cloudtrack;

/**
 * @description 数据类型
 */
public enum TrackType {
    // 用户行为类数据，使用V3统计
    NORMAL,

    // 日志类型数据上报到公共属性库
    LOG
}
