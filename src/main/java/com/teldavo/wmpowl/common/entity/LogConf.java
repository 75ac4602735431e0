package com.teldavo.wmpowl.common.entity;

import java.io.Serializable;

/**
 * One entry of jobconf.json, keyed by its confCode.
 */
public class LogConf implements Serializable {

    private static final long serialVersionUID = 8490539026135319669L;

    private String confCode;

    public String getConfCode() {
        return confCode;
    }

    public void setConfCode(String confCode) {
        this.confCode = confCode;
    }
}
