/*
 * Folds stored MonitorLog rows into WarningOrder records, one doc group at a time, over an
 * inclusive range of collection numbers. For each number, call loads groups by docId and skips any
 * group that already has a success order. It builds a MonitorLogOrderMerger from the warehouse's
 * rule for the group's business type, merges the existing warning order and then each log, and
 * saves the result according to its status. The group's log rows are deleted only after that save.
 * Groups with no matching rule, and groups already successful, keep their logs.
 */
package com.teldavo.wmpowl.biz.merger;

import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.MonitorLogGroup;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;
import com.teldavo.wmpowl.manager.MonitorLogManager;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorLogMergerThread implements Callable<Object> {

    private final static Logger logger = LoggerFactory.getLogger(MonitorLogMergerThread.class);

    private MonitorLogManager monitorLogManager;

    private MonitorBizTypeConfManager monitorBizTypeConfManager;

    private WarningOrderManager warningOrderManager;

    private WarehouseWarningRulesDOManager warehouseWarningRulesDOManager;

    /**
     * Start and end are both inclusive; each number in the range is passed to
     * findSingleCollectionGroupByDocId in turn.
     */
    private int collectionStartNum;

    private int collectionEndNum;

    public MonitorLogMergerThread(MonitorLogManager monitorLogManager,
                                  MonitorBizTypeConfManager monitorBizTypeConfManager,
                                  WarehouseWarningRulesDOManager warehouseWarningRulesDOManager,
                                  WarningOrderManager warningOrderManager,
                                  int collectionStartNum, int collectionEndNum) {
        this.monitorLogManager = monitorLogManager;
        this.monitorBizTypeConfManager = monitorBizTypeConfManager;
        this.warehouseWarningRulesDOManager = warehouseWarningRulesDOManager;
        this.warningOrderManager = warningOrderManager;
        this.collectionStartNum = collectionStartNum;
        this.collectionEndNum = collectionEndNum;
    }

    @Override
    public Object call() throws Exception {

        for (int i = collectionStartNum; i <= collectionEndNum; i++) {

            if (i == 57) {
                System.out.println(" i == " + i);
            }
            List<MonitorLogGroup> logGroups = monitorLogManager.findSingleCollectionGroupByDocId(i);
            if (CollectionUtils.isEmpty(logGroups)) {
                continue;
            }
            for (MonitorLogGroup monitorLogGroup : logGroups) {
                // 跳过已经处理成功的id
                WarningOrder successOrder = warningOrderManager.findSuccessLogByDocId(monitorLogGroup.getId());
                // A skipped group is not cleared, so its log rows stay stored.
                if (successOrder != null) {
                    continue;
                }

                MonitorLogOrderMerger orderMerger = mergeLogGroup(monitorLogGroup);
                if (orderMerger == null) {
                    continue;
                }
                // If saving throws, the exception leaves call before clearGroupLogs runs, so the
                // logs remain for a later run.
                saveMergedOrder(orderMerger);
                // 清理已合并的临时数据
                clearGroupLogs(monitorLogGroup);
            }
        }
        return null;
    }

    /**
     * 将该订单组内日志删除
     */
    private void clearGroupLogs(MonitorLogGroup monitorLogGroup) {

        // Builds one entry per log from its docId, so logs that share a docId produce repeated
        // entries.
        monitorLogManager.deleteMonitorLogByIds(monitorLogGroup.getLogs().stream()
                .map(MonitorLog::getDocId).collect(Collectors.toList()));
    }

    /**
     * 合并日志链,日志单据合并
     */
    private MonitorLogOrderMerger mergeLogGroup(MonitorLogGroup monitorLogGroup) {


        // The warehouse and business type come from the first log only, so the group must hold at
        // least one log.
        String warehouseId = monitorLogGroup.getLogs().get(0).getWarehouseId();
        String businessType = monitorLogGroup.getLogs().get(0).getBusinessType();
        // 根据仓库id进行配置的规则生成对应的配置类型
        MonitorBizTypeConf conf = findConfByWarehouseId(warehouseId, businessType);
        if (conf == null) {
            logger.warn("当前未配置类型为 [{}] 的规则", businessType);
            return null;
        }
        MonitorLogOrderMerger orderMerger = new MonitorLogOrderMerger(conf);

        // 合并已存在的预警单据
        WarningOrder warningOrder = warningOrderManager.findWaringOrderByDocId(monitorLogGroup.getId());
        if (warningOrder != null) {
            orderMerger.merge(warningOrder);
        }
        // 合并日志回传
        for (MonitorLog monitorLog : monitorLogGroup.getLogs()) {
            orderMerger.merge(monitorLog);
        }
        return orderMerger;
    }

    /**
     * 根据仓库id获取配置的规则信息
     */
    private MonitorBizTypeConf findConfByWarehouseId(String warehouseId, String bizType) {
        WarehouseWarningRulesDO warningRulesDO = warehouseWarningRulesDOManager.findByWarehouseId(warehouseId);
        // Returns null when there is no rule row, the config map is empty, or it has no entry for
        // the type; in every such case mergeLogGroup skips the group.
        if (warningRulesDO != null && MapUtils.isNotEmpty(warningRulesDO.getConfig())) {
            return warningRulesDO.getConfig().get(bizType);
        }
        return null;
    }

    /**
     * 将结果录入
     */
    private void saveMergedOrder(MonitorLogOrderMerger orderMerger) {
        WarningOrder warningOrder = orderMerger.getResult();
        // SUCCESS goes to insertSuccess. ERROR and NORMAL update when the result has an id and
        // insert when it has none. Any other status is only logged.
        switch (orderMerger.getStatus()) {
            case SUCCESS:
                warningOrderManager.insertSuccess(warningOrder);
                break;
            case ERROR:
            case NORMAL:
                logger.info("warningOrder 内容 id= " + warningOrder.getId() + " docId= " + warningOrder.getDocId());
                if (warningOrder.getId() != null) {
                    warningOrderManager.updateWarningOrder(warningOrder);
                    break;
                }
                warningOrderManager.insertWaringOrder(warningOrder);
                break;
            default:
                logger.warn("单据回传: [{}] 没有合并结果", warningOrder.getDocId());
                break;
        }
    }

    public MonitorLogManager getMonitorLogManager() {
        return monitorLogManager;
    }

    public void setMonitorLogManager(MonitorLogManager monitorLogManager) {
        this.monitorLogManager = monitorLogManager;
    }

    public int getCollectionStartNum() {
        return collectionStartNum;
    }

    public void setCollectionStartNum(int collectionStartNum) {
        this.collectionStartNum = collectionStartNum;
    }

    public int getCollectionEndNum() {
        return collectionEndNum;
    }

    public void setCollectionEndNum(int collectionEndNum) {
        this.collectionEndNum = collectionEndNum;
    }

    public MonitorBizTypeConfManager getMonitorBizTypeConfManager() {
        return monitorBizTypeConfManager;
    }

    public void setMonitorBizTypeConfManager(MonitorBizTypeConfManager monitorBizTypeConfManager) {
        this.monitorBizTypeConfManager = monitorBizTypeConfManager;
    }

    public WarningOrderManager getWarningOrderManager() {
        return warningOrderManager;
    }

    public void setWarningOrderManager(WarningOrderManager warningOrderManager) {
        this.warningOrderManager = warningOrderManager;
    }
}
