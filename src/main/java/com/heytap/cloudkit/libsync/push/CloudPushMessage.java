/*
 * Carries one push message for the sync library. It holds op, content, module, action, userId and
 * channel strings, a nested extras object with database and zone, and a handleType naming the kind
 * of work the message stands for. The public constants name a channel key and value and several op
 * and action strings.
 */
package com.heytap.cloudkit.libsync.push;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

@Keep
public class CloudPushMessage {



    public  static final String KEY_MESSAGE_CHANNEL="channel";
    public  static final String VALUE_MESSAGE_CHANNEL="aldator";
    public static final String OP_SYNC="sync";
    public static final String OP_FULL_SYNC="fullSync";
    public static final String ACTION_SYNC="aldator_sync";
    public static final String ACTION_LOG_UPLOAD="enable_log_upload";
    private String op;
    private String content;
    private String module;
    private String action;
    @Keep
    public enum HandleType{
        UNKNOWN,//无法识别的推送消息
       SYNC,//增量同步
        FULL_SYNC,//全量同步
        LOG_UPLOAD//上传日志
    }
    @Keep
    public static class ExtraData{
        private String database;

        public String getDatabase() {
            return database;
        }

        public String getZone() {
            return zone;
        }

        public void setDatabase(String database) {
            this.database = database;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        private String zone;
    }
    private String channel;
    public String getChannel() {
        return this.channel;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Gson reads the JSON key "extends" into this field, because extends is a Java keyword and
     * cannot be used as a field name.
     */
    @SerializedName("extends")
    private ExtraData extraData;

    /**
     * The initializer runs through the implicit no-arg constructor. A new or Gson-built message
     * therefore starts as UNKNOWN unless the payload or setHandleType replaces it.
     */
    private HandleType handleType=HandleType.UNKNOWN;

    public HandleType getHandleType() {
        return handleType;
    }

    public void setHandleType(HandleType handleType) {
        this.handleType = handleType;
    }

    public ExtraData getExtraData() {
        return this.extraData;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    public String getOp() {
        return op;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getModule() {
        return module;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Declared after its accessors; Gson maps fields by name, so their order has no effect.
     */
    private String userId;

    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    /**
     * Returns an empty string when extraData is absent. When extraData is present, its zone is
     * passed through as is, so callers can still receive null.
     */
    public String getZone() {
        return extraData!=null?extraData.getZone():"";
    }

}
