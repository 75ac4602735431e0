/*
 * A MongoDB document holding the monitoring settings for one business type: a display name, a list
 * of node names and a timeout. MonitorBizTypeConfDAO looks records up by businessType, which is
 * indexed here. MonitorBizTypeConfVO carries the same fields plus a count.
 */
package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class MonitorBizTypeConf implements Serializable{

    private static final long serialVersionUID = -3651573580718697232L;

    @Id
    private String  id;

    /**
     * The index is not unique, so two documents can share a business type. findByBusinessType,
     * which expects one result, then fails.
     */
    @Indexed
    private String businessType;

    private String businessName;

    /**
     * Node entries are stored as plain strings, not as NetNode objects.
     */
    private List<String> netNodes;

    /**
     * The type is Integer, so the timeout is null when it was never set, and callers must check
     * for that before unboxing.
     */
    private Integer timeout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public List<String> getNetNodes() {
        return netNodes;
    }

    public void setNetNodes(List<String> netNodes) {
        this.netNodes = netNodes;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
