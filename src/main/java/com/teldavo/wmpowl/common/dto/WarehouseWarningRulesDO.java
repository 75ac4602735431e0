/*
 * Stores one warehouse's identity, status and per-business-type configuration as a MongoDB
 * document. With no collection name on @Document, Spring Data derives the collection from the
 * class name. The tests expect a warehouse sync to insert a record for a new warehouse and, for a
 * known one, to update name and status while config keeps its entries.
 */
package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A warehouse with its rules: config maps a business type to the node configuration used for it.
 */
@Document
public class WarehouseWarningRulesDO implements Serializable {

    private static final long serialVersionUID = 7674918311415852851L;

    /**
     * Document _id, separate from warehouseId; the tests look rules up by warehouseId.
     */
    @Id
    private String id;

    private String warehouseId;

    private String warehouseCode;

    private String warehouseName;

    private Integer status;

    /**
     * May be null when the stored document has no config key.
     */
    private Map<String, MonitorBizTypeConf> config;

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
}
