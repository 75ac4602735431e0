/*
 * Holds MongoDB connection settings and builds itself from one JSON value read from Diamond
 * through getInstanceFromDiamond. Fastjson fills each field from the key of the same name. Fields
 * the JSON leaves out stay at their Java defaults.
 */
package com.teldavo.wmpowl.core.diamond;

import com.alibaba.fastjson.JSON;
import com.taobao.diamond.client.Diamond;
import com.teldavo.wmpowl.common.WmpowlConstant;

import java.io.IOException;
import java.io.Serializable;

/**
 * MongoDB settings: a url, or host, port and credentials; db is the database used either way.
 */
public class MongoDBProps implements Serializable {

    private static final long serialVersionUID = 4267417605511239617L;

    private String url;

    private String host;

    /**
     * Primitive int, so a config without a port reads as 0 rather than null.
     */
    private int port;

    private String username;

    private String db;

    private String password;

    /**
     * Diamond key holding this JSON, read from the WmpowlConstant.DEFAULT_GROUP_ID group.
     */
    private static final String DATA_ID = "wmp.owl.mongodb";

    /**
     * Reads the settings, a JSON object, from Diamond; a failed read stops the caller.
     */
    public static MongoDBProps getInstanceFromDiamond() {
        try {
            // Same read as AliyunProps: 20000 is the timeout given to Diamond, and a null answer
            // gives null rather than an instance.
            return JSON.parseObject(Diamond.getConfig(DATA_ID, WmpowlConstant.DEFAULT_GROUP_ID, 20000), MongoDBProps.class);
        } catch (IOException e) {
            throw new IllegalStateException("获取MongoDB配置失败！", e);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
