/*
 * Merges per-node monitor logs, or already merged warning orders, for one document ID into a
 * single WarningOrder, and derives an order-level OrderLogStatus from the statuses of its nodes.
 * The first merge while NEW builds the result and a node-name to MonitorLogNodeMerger map: from
 * the configured node list for a log, or from the order's own nodes for a WarningOrder. Later
 * merges with the same document ID update the matching node merger, keep the earliest source time
 * and rerun resetStatus, which also writes the order's warning state. Once the status is SUCCESS,
 * further input is ignored.
 */
package com.teldavo.wmpowl.biz.merger;

import com.alibaba.fastjson.JSON;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.NetNode;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class MonitorLogOrderMerger {

    private static final Logger logger = LoggerFactory.getLogger(MonitorLogOrderMerger.class);

    /**
     * Selects the branch in both merge methods; resetStatus recomputes it and setStatus(Integer)
     * maps it from a warning state.
     */
    private OrderLogStatus status = OrderLogStatus.NEW;

    /**
     * Either built by newMerger(MonitorLog), or the very instance passed to merge(WarningOrder)
     * while NEW, so later merges change that caller's object.
     */
    private WarningOrder result = null;

    private Map<String, MonitorLogNodeMerger> netNodeMap = null;

    private MonitorBizTypeConf conf = null;


    public MonitorLogOrderMerger(MonitorBizTypeConf conf) {
        this.conf = conf;
    }


    /**
     * Applies one node log; a log with another document ID, or from a node that is neither mapped
     * nor configured, is only logged and dropped.
     */
    public void merge(MonitorLog log) {
        switch (status) {
            case NEW:
                newMerger(log);
                resetStatus();
                break;
            case NORMAL:
            case ERROR:
                if (!Objects.equals(result.getDocId(), log.getDocId())) {
                    logger.error("单据ID不匹配，源[{}], 跳过：{}", result.getDocId(), JSON.toJSONString(log));
                    return;
                }
                // Runs before the node lookup, so even a log later dropped for an unknown node can
                // lower the source time.
                setSourceTime(log.getSourceTime());
                MonitorLogNodeMerger nodeMerger = netNodeMap.get(log.getLocal());
                if (nodeMerger == null) {
                    // order新增的, 扩展节点需要处理
                    if (ImmutableSet.copyOf(conf.getNetNodes()).contains(log.getLocal())) {
                        NetNode node = new NetNode();
                        node.setNodeName(log.getLocal());
                        nodeMerger = new MonitorLogNodeMerger();
                        nodeMerger.setNetNode(node);
                        result.getNetNodes().add(node);
                        node.setNodeMsg(log.getMsg());
                        node.setFeedbackTime(log.getSendTime());
                        node.setFeedbackResult(log.getStatus());
                        nodeMerger.setStatus(log.getStatus());
                        netNodeMap.put(log.getLocal(), nodeMerger);
                        // Recomputed here because the return skips the shared resetStatus call
                        // below.
                        resetStatus();
                        return;
                    } else {
                        logger.error("合并节点[{}]不存在, 跳过日志：{}", log.getLocal(), JSON.toJSONString(log));
                        return;
                    }
                } else {
                    nodeMerger.merge(log);
                }
                resetStatus();
                break;
            case SUCCESS:
                break;
            default:
                logger.error("出现不存在的状态 {}，跳过合并. {}", status, JSON.toJSONString(log));
        }
    }

    /**
     * Checks run in a fixed order. All nodes SUCCESS wins first, even over a sticky ERROR, and
     * sets the warning to vanish. Otherwise ERROR stays ERROR, and any ERROR node gives ERROR with
     * the warning on. Failing both, the warning is off and the state is NEW if every node is NEW,
     * else NORMAL. Example: SUCCESS, SUCCESS, NEW gives NORMAL. An empty map counts as all
     * SUCCESS.
     */
    private void resetStatus() {
        HashMultiset<OrderLogStatus> multiset = HashMultiset.create();
        for (MonitorLogNodeMerger monitorLogNodeMerger : netNodeMap.values()) {
            multiset.add(monitorLogNodeMerger.getStatus());
        }
        if (Objects.equals(multiset.count(OrderLogStatus.SUCCESS), netNodeMap.size())) {
            status = OrderLogStatus.SUCCESS;
            result.setWarningState(WmpowlConstant.WARNING_STATUS_VANISH);
            return;
        }

        // 出现过一次ERROR, 永远就是ERROR
        if (Objects.equals(OrderLogStatus.ERROR, status)) {
            return;
        }
        if (multiset.count(OrderLogStatus.ERROR) > 0) {
            status = OrderLogStatus.ERROR;
            result.setWarningState(WmpowlConstant.WARNING_STATUS_ON);
            return;
        }
        result.setWarningState(WmpowlConstant.WARNING_STATUS_OFF);
        if (Objects.equals(multiset.count(OrderLogStatus.NEW), netNodeMap.size())) {
            status = OrderLogStatus.NEW;
            return;
        }
        status = OrderLogStatus.NORMAL;
    }

    /**
     * Creates one node per configured name, in configuration order. Only the node named by the
     * log's local field takes the log's message, send time and status; the others start NEW. With
     * a non-empty list and no matching name, every node stays NEW, so the order stays NEW and the
     * next log rebuilds everything.
     */
    private void newMerger(MonitorLog log) {
        // Spring's Assert throws IllegalArgumentException when no configuration was given.
        Assert.notNull(conf, "必须要有节点配置");
        netNodeMap = Maps.newHashMap();
        result = new WarningOrder();
        result.setWarehouseId(log.getWarehouseId());
        result.setOrderCode(log.getOrderCode());
        result.setBusinessType(log.getBusinessType());
        result.setSourceTime(log.getSourceTime());
        result.setWarningState(WmpowlConstant.STATUS_NORMAL);
        result.setDocId(log.getDocId());
        List<NetNode> netNodes = Lists.newLinkedList();
        result.setNetNodes(netNodes);
        for (String nodeName : conf.getNetNodes()) {
            NetNode node = new NetNode();
            node.setNodeName(nodeName);
            MonitorLogNodeMerger nodeMerger = new MonitorLogNodeMerger();
            nodeMerger.setNetNode(node);
            netNodes.add(node);
            if (Objects.equals(nodeName, log.getLocal())) {
                node.setNodeMsg(log.getMsg());
                node.setFeedbackTime(log.getSendTime());
                node.setFeedbackResult(log.getStatus());
                nodeMerger.setStatus(log.getStatus());
            } else {
                node.setFeedbackResult(WmpowlConstant.STATUS_NORMAL);
                nodeMerger.setStatus(OrderLogStatus.NEW);
            }
            netNodeMap.put(nodeName, nodeMerger);
        }
    }

    public void merge(WarningOrder warningOrder) {
        switch (status) {
            case NEW:
                // Adopts the order and maps its warning state to a status; resetStatus is not run
                // on this path.
                newMerger(warningOrder);
                break;
            case NORMAL:
            case ERROR:
                if (!Objects.equals(result.getDocId(), warningOrder.getDocId())) {
                    logger.error("单据ID不匹配，源[{}], 跳过：{}", result.getDocId(), JSON.toJSONString(warningOrder));
                    return;
                }
                setSourceTime(warningOrder.getSourceTime());
                for (NetNode node : warningOrder.getNetNodes()) {
                    MonitorLogNodeMerger nodeMerger = netNodeMap.get(node.getNodeName());
                    if (nodeMerger == null) {
                        // An unknown node is skipped; the later nodes are still merged.
                        logger.error("合并节点[{}]不存在, 跳过节点：{}", node.getNodeName(), JSON.toJSONString(node));
                        continue;
                    } else {
                        nodeMerger.merge(node);
                    }
                }
                resetStatus();
                break;
            case SUCCESS:
                break;
            default:
                logger.error("出现不存在的状态 {}，跳过合并. {}", status, JSON.toJSONString(warningOrder));
        }
    }

    /**
     * Keeps the minimum: with 1000 stored, 800 replaces it and 1200 leaves it.
     */
    private void setSourceTime(long dest) {
        if (result == null) {
            return;
        }
        if (result.getSourceTime() > dest) {
            result.setSourceTime(dest);
        }
    }

    /**
     * Each node merger starts from its node's feedback result; if two nodes share a name, the
     * later one owns the map entry while both stay in the list.
     */
    private void newMerger(WarningOrder warningOrder) {
        result = warningOrder;
        setStatus(warningOrder.getWarningState());
        netNodeMap = Maps.newHashMap();
        for (NetNode node : warningOrder.getNetNodes()) {
            MonitorLogNodeMerger nodeMerger = new MonitorLogNodeMerger();
            nodeMerger.setStatus(node.getFeedbackResult());
            nodeMerger.setNetNode(node);
            netNodeMap.put(node.getNodeName(), nodeMerger);
        }
    }

    public OrderLogStatus getStatus() {
        return status;
    }

    public void setStatus(OrderLogStatus status) {
        this.status = status;
    }

    public WarningOrder getResult() {
        return result;
    }

    public void setResult(WarningOrder result) {
        this.result = result;
    }

    public Map<String, MonitorLogNodeMerger> getNetNodeMap() {
        return netNodeMap;
    }

    public void setNetNodeMap(Map<String, MonitorLogNodeMerger> netNodeMap) {
        this.netNodeMap = netNodeMap;
    }

    public MonitorBizTypeConf getConf() {
        return conf;
    }

    public void setConf(MonitorBizTypeConf conf) {
        this.conf = conf;
    }

    /**
     * -1 (vanish) gives SUCCESS, 1 (on) gives ERROR, and any other value, including 0 and null,
     * gives NORMAL, so an order adopted from a WarningOrder is never NEW right after adoption.
     */
    public void setStatus(Integer warningStatus) {
        if (Objects.equals(warningStatus, WmpowlConstant.WARNING_STATUS_VANISH)) {
            status = OrderLogStatus.SUCCESS;
            return;
        }
        if (Objects.equals(warningStatus, WmpowlConstant.WARNING_STATUS_ON)) {
            status = OrderLogStatus.ERROR;
            return;
        }

        status = OrderLogStatus.NORMAL;
    }
}
