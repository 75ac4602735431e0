/*
 * Carries one log entry between MongoDB and the program as plain fields with getters and setters,
 * with no logic of its own. Spring Data reads and writes the fields by name, so renaming a field
 * changes the stored key. The numeric fields use wrapper types, so status and both times stay null
 * when a document lacks them instead of reading as zero.
 */
package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;

import org.springframework.data.annotation.Id;

/**
 * One feedback record of a monitored step, stored in the monitorLog_NNNN collection chosen by its docId.
 */
public class MonitorLog implements Serializable {

    /**
     * Fixed so that Java serialization keeps accepting earlier instances after compatible edits,
     * such as adding a field.
     */
    private static final long serialVersionUID = 8842514861359412280L;

    /**
     * Maps to the document's _id; Spring Data fills it with a generated id when an entry is
     * inserted with it null.
     */
    @Id
    private String id;

    private String requestId;

    private String docId;

    private String local;

    private Integer status;

    private Long sendTime;

    private String msg;

    private String warehouseId;

    private String orderCode;

    private String businessType;

    private Long sourceTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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
}
