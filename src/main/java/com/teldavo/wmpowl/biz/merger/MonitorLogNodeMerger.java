/*
 * Keeps one merged NetNode and a status, so the result shows a success if one has arrived and
 * otherwise the latest feedback. The status starts as NEW and the first merge takes its input.
 * After SUCCESS, later merges change nothing. Before the first merge(MonitorLog), setNetNode must
 * be called, because that path writes into the existing node.
 */
package com.teldavo.wmpowl.biz.merger;

import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.NetNode;

import java.util.Objects;

public class MonitorLogNodeMerger {

    /**
     * 合并后的节点
     */
    private NetNode netNode;

    /**
     * 合并状态
     */
    private OrderLogStatus status = OrderLogStatus.NEW;


    public NetNode getNetNode() {
        return netNode;
    }

    public void setNetNode(NetNode netNode) {
        this.netNode = netNode;
    }

    public OrderLogStatus getStatus() {
        return status;
    }

    public void setStatus(OrderLogStatus status) {
        this.status = status;
    }

    /**
     * Objects.equals accepts null. Example: the success constant gives SUCCESS, the failure
     * constant gives ERROR, and any other value, null included, gives NORMAL.
     */
    public void setStatus(Integer status) {
        if (Objects.equals(status, WmpowlConstant.STATUS_SUCCESS)) {
            this.status = OrderLogStatus.SUCCESS;
        } else if (Objects.equals(status, WmpowlConstant.STATUS_FAILURE)) {
            this.status = OrderLogStatus.ERROR;
        } else {
            this.status = OrderLogStatus.NORMAL;
        }
    }

    /**
     * 以monitorlog为基准进行数据填充
     */
    public void merge(MonitorLog log) {

        // A success log always replaces the node. Any other log replaces it when it has a later
        // send time, or when the node has no feedback time yet.
        switch (status) {

            case SUCCESS:
                break;
            case ERROR:
            case NORMAL:
                // 订单成功回传替换为成功
                if (Objects.equals(WmpowlConstant.STATUS_SUCCESS, log.getStatus())) {
                    // 覆盖老数据
                    overwriteMerger(log);
                    break;
                }
                // 保留最新时间的数据
                if (netNode.getFeedbackTime() == null || netNode.getFeedbackTime() < log.getSendTime()) {
                    // 覆盖老数据
                    overwriteMerger(log);
                }
                break;
            case NEW:

                overwriteMerger(log);
                break;
            default:
                break;
        }
    }


    /**
     * Changes the current node object in place, whereas merge(NetNode) swaps in a different
     * object.
     */
    private void overwriteMerger(final MonitorLog log) {
        netNode.setNodeMsg(log.getMsg());
        netNode.setFeedbackResult(log.getStatus());
        netNode.setFeedbackTime(log.getSendTime());
        setStatus(log.getStatus());
    }

    /**
     * 以已有节点数据进行合并
     */
    public void merge(NetNode node) {
        switch (status) {
            case SUCCESS:
                break;
            case ERROR:
            case NORMAL:
                if (Objects.equals(WmpowlConstant.STATUS_SUCCESS, node.getFeedbackResult())) {
                    // 覆盖老数据
                    netNode = node;
                    setStatus(node.getFeedbackResult());
                    break;
                }
                // 保留最新时间的数据; a node with a time replaces one that has none
                if (node.getFeedbackTime() != null
                        && (netNode.getFeedbackTime() == null || netNode.getFeedbackTime() < node.getFeedbackTime())) {
                    netNode = node;
                    setStatus(node.getFeedbackResult());
                }
                break;
            case NEW:
                netNode = node;
                setStatus(node.getFeedbackResult());
                break;
            default:
                break;
        }
    }
}
