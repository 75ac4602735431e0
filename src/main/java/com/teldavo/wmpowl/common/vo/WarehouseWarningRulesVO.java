/*
 * Carries a warehouse rule record to the pages under the same field names as the stored form. The
 * shared Dozer mapper copies the fields that two classes have under the same name, so mapping a
 * stored record into this class fills every field except number. Number has no counterpart in the
 * stored form and stays null until it is set.
 */
package com.teldavo.wmpowl.common.vo;

import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;

import java.io.Serializable;
import java.util.Map;

/**
 * Same fields as WarehouseWarningRulesDO, plus number.
 */
public class WarehouseWarningRulesVO implements Serializable {

    private static final long serialVersionUID = 968196408185819179L;

    private String id;

    private String warehouseId;

    private String warehouseCode;

    private String warehouseName;

    private Integer status;

    private Map<String, MonitorBizTypeConf> config;

    /**
     * A Long rather than a long, so it reads null until a caller sets it.
     */
    private Long number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    public void setWarehouseCode(String warehouseCode) {
        this.warehouseCode = warehouseCode;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Map<String, MonitorBizTypeConf> getConfig() {
        return config;
    }

    public void setConfig(Map<String, MonitorBizTypeConf> config) {
        this.config = config;
    }

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }
}
