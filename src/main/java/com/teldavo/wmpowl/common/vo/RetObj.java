/*
 * Holds the outcome of a lookup as a found flag, the order's code, the found object and a message;
 * the node detail test reads all four under these names as JSON keys.
 */
package com.teldavo.wmpowl.common.vo;

import java.io.Serializable;

/**
 * Answer of a JSON call: flag tells whether obj was found, msg says why not.
 */
public class RetObj implements Serializable {

    private static final long serialVersionUID = 5475270654777870840L;

    /**
     * Primitive, so a new instance reads as not found until setFlag(true) is called.
     */
    private boolean flag;

    private String orderCode;

    private Object obj;

    private String msg;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
