/*
 * Runs three Spring-scheduled jobs. Two fetch a map from WarningOrderManager and send it to the
 * DingDing robot URL when it has entries; they share one body and differ only in schedule. Their
 * hour lists are disjoint and together cover all 24 hours. The third asks
 * WarehouseWarningRulesDOManager to synchronize warehouse rules.
 */
package com.teldavo.wmpowl.biz.task;

import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;
import com.teldavo.wmpowl.utils.DateTools;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class TimingTask {
    @Resource
    private WarningOrderManager warningOrderManager;

    @Resource
    private WarehouseWarningRulesDOManager warehouseWarningRulesDOManager;

    private static final Logger logger = LoggerFactory.getLogger(TimingTask.class);

    /**
     * Six-field Spring cron: second 0, every fifth minute, hours 8 through 18, so runs go 08:00,
     * 08:05 up to 18:55.
     */
    @Scheduled(cron = "0 0/5 8,9,10,11,12,13,14,15,16,17,18 * * ?")
    public void executeDingDingWarningTaskForWorking() {
        Thread current = Thread.currentThread();
        System.out.println("定时任务1:" + current.getId() + DateTools.dateFormat(new Date().getTime()));
        Map<String, Long> map = warningOrderManager.findWarningOrderMapByBizType();
        // MapUtils.isNotEmpty is false for a null map as well as an empty one, so nothing is sent
        // then.
        if (MapUtils.isNotEmpty(map)) {
            warningOrderManager.sendDingtalk(WmpowlConstant.DINGDING_URL, map);
        }
    }

    /**
     * Every fifteenth minute in the remaining hours: 00:00 to 07:45 and 19:00 to 23:45.
     */
    @Scheduled(cron = "0 0/15 0,1,2,3,4,5,6,7,19,20,21,22,23 * * ?")
    public void executeDingDingWarningTaskForOffWork() {
        Thread current = Thread.currentThread();
        System.out.println("定时任务1:" + current.getId() + DateTools.dateFormat(new Date().getTime()));
        Map<String, Long> map = warningOrderManager.findWarningOrderMapByBizType();
        if (MapUtils.isNotEmpty(map)) {
            warningOrderManager.sendDingtalk(WmpowlConstant.DINGDING_URL, map);
        }
    }
    /**
     * Once a day at 02:18:00.
     */
    @Scheduled(cron = "0 18 2 * * ?")
    public void executeSynchronizeWarehouseRule() {
        Thread current = Thread.currentThread();
        System.out.println("定时任务1:" + current.getId() + DateTools.dateFormat(new Date().getTime()));
        warehouseWarningRulesDOManager.synchronizeWarehouseRule();
    }

}
