/*
 * Persists one monitored document's merged state: its identity fields, the list of step nodes, its
 * warning state and a posted flag. With no collection name on @Document, Spring Data stores it
 * under the class-derived name warningOrder, the same collection SuccessOrder names explicitly, so
 * both types read the same documents. The tests insert these directly and expect only orders in
 * the ON state to appear on the pages and in the DingTalk posts.
 */
package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The merged state of one document: one node per step, and a warning state of OFF, ON or VANISH.
 */
@Document
public class WarningOrder implements Serializable {

    private static final long serialVersionUID = 545363681616962640L;

    @Id
    private String id;

    /**
     * Composite key holding the warehouse, order code and business type; the test helper shows how
     * it is composed.
     */
    private String docId;

    private String warehouseId;

    private String orderCode;

    private String businessType;

    private Long sourceTime;

    /**
     * Holds one of the WmpowlConstant WARNING_STATUS_* values; as an Integer it is null on an
     * order saved without it.
     */
    private Integer warningState;

    private List<NetNode> netNodes;

    /**
     * Defaults to false rather than null, so an order saved without setting it stores false.
     */
    private Boolean isDingSend = false;

    private Long lastUpdateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public Long getSourceTime() {
        return sourceTime;
    }

    public void setSourceTime(Long sourceTime) {
        this.sourceTime = sourceTime;
    }

    public Integer getWarningState() {
        return warningState;
    }

    public void setWarningState(Integer warningState) {
        this.warningState = warningState;
    }

    public List<NetNode> getNetNodes() {
        return netNodes;
    }

    public void setNetNodes(List<NetNode> netNodes) {
        this.netNodes = netNodes;
    }

    public Boolean getIsDingSend() {
        return isDingSend;
    }

    public void setIsDingSend(Boolean isDingSend) {
        this.isDingSend = isDingSend;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
