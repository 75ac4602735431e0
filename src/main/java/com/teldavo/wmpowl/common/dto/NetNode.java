/*
 * A plain serializable bean that records one node's feedback: the node name, a result code, a
 * message body and a feedback time.
 */
package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;

/**
 * It has no mapping annotations. When it is embedded in a mapped document, Spring Data maps its
 * fields by their names.
 */
public class NetNode implements Serializable{

    private static final long serialVersionUID = 3382006547622257510L;

    private String nodeName;

    /** 回执结果 */
    private Integer feedbackResult;

    /** 消息体 */
    private String nodeMsg;

    /** 回执时间 */
    private Long feedbackTime;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Integer getFeedbackResult() {
        return feedbackResult;
    }

    public void setFeedbackResult(Integer feedbackResult) {
        this.feedbackResult = feedbackResult;
    }

    public String getNodeMsg() {
        return nodeMsg;
    }

    public void setNodeMsg(String nodeMsg) {
        this.nodeMsg = nodeMsg;
    }

    public Long getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(Long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }
}
