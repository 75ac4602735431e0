/*
 * A view object that mirrors MonitorBizTypeConf field for field and adds a nullable Long number.
 * Converting between the two means copying each field, and number must be filled from somewhere
 * else.
 */
package com.teldavo.wmpowl.common.vo;

import java.io.Serializable;
import java.util.List;

public class MonitorBizTypeConfVO implements Serializable{

    /**
     * It shares its serialVersionUID with MonitorBizTypeConf. That causes no clash, because the
     * value is only compared within a single class.
     */
    private static final long serialVersionUID = -3651573580718697232L;

    private String  id;

    private String businessType;

    private String businessName;

    private List<String> netNodes;

    private Integer timeout;

    /**
     * This field has no counterpart in MonitorBizTypeConf and stays null unless it is set
     * explicitly.
     */
    private Long number;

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

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }
}
