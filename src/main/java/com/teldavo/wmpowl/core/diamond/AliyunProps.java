/*
 * Holds the log service connection and placement settings plus a merger count, and builds itself
 * from one JSON value read from Diamond. getInstanceFromDiamond is the entry point: fastjson maps
 * each JSON key to the setter of the same name, so a key missing from the config leaves its field
 * null. The tests build an instance this way and then replace its endpoint to point a collector at
 * another server.
 */
package com.teldavo.wmpowl.core.diamond;

import com.alibaba.fastjson.JSON;
import com.taobao.diamond.client.Diamond;
import com.teldavo.wmpowl.common.WmpowlConstant;

import java.io.IOException;
import java.io.Serializable;

/**
 * Log Service settings: endpoint, keys, project, logstore, and the number of merger threads.
 */
public class AliyunProps implements Serializable {

    private static final long serialVersionUID = 7305464747235938445L;

    private String endPoint;

    private String accessKeyId;

    private String accessKeySecret;

    private String project;

    private String logstore;

    private Integer mergerNum;

    /**
     * Diamond key under which this JSON is stored, read from the WmpowlConstant.DEFAULT_GROUP_ID
     * group.
     */
    private static final String DATA_ID = "wmp.owl.aliyun";

    /**
     * Reads the settings, a JSON object, from Diamond; a failed read stops the caller.
     */
    public static AliyunProps getInstanceFromDiamond() {
        try {
            // 20000 is the read timeout handed to Diamond.
            return JSON.parseObject(Diamond.getConfig(DATA_ID, WmpowlConstant.DEFAULT_GROUP_ID, 20000), AliyunProps.class);
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so callers need no throws
            // clause and the failure propagates up to them.
            throw new IllegalStateException("获取日志服务配置失败！", e);
        }
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getLogstore() {
        return logstore;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public Integer getMergerNum() {
        return mergerNum;
    }

    public void setMergerNum(Integer mergerNum) {
        this.mergerNum = mergerNum;
    }
}
