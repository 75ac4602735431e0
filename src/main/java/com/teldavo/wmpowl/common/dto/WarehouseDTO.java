/*
 * Holds four warehouse fields with getters and setters and is built through its constructor; it
 * has no logic of its own.
 */
package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;

/**
 * A warehouse as the WMS gateway lists it.
 */
public class WarehouseDTO implements Serializable {

    private static final long serialVersionUID = 8085063174142371181L;

    private String id;

    private String code;

    private String name;

    private Integer status;

    /**
     * The only constructor, so there is no no-argument form; each instance starts with all four
     * values, any of which may be null.
     */
    public WarehouseDTO(String id, String code, String name, Integer status) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
