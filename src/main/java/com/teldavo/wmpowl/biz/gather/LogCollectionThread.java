/*
 * Reads one log-service shard from a saved or default start time up to the shard's current end,
 * and turns "message:" contents into stored MonitorLog rows. call first finds the shard's LogShard
 * row, or creates one, to choose the start second. It then pages through BatchGetLog between a
 * begin cursor and an end cursor. Each log group goes to parseLogs, which cuts out the JSON text
 * and passes it to parseAndAddMonitorLog to be checked and inserted. The time of the last log read
 * is written back to the LogShard row, so the next run starts from there.
 */
package com.teldavo.wmpowl.biz.gather;

import com.alibaba.fastjson.JSON;
import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.Consts;
import com.aliyun.openservices.log.common.LogGroupData;
import com.aliyun.openservices.log.common.Logs;
import com.aliyun.openservices.log.common.Shard;
import com.aliyun.openservices.log.response.BatchGetLogResponse;
import com.aliyun.openservices.log.response.GetCursorResponse;
import com.teldavo.wmpowl.common.dto.LogShard;
import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;
import com.teldavo.wmpowl.core.diamond.AliyunProps;
import com.teldavo.wmpowl.manager.LogShardManager;
import com.teldavo.wmpowl.manager.MonitorLogManager;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves the single shard given to its constructor, and it reads only that shard.
 */
public class LogCollectionThread implements Callable<Object> {

    private static Logger logger = LoggerFactory.getLogger(LogCollectionThread.class);

    private LogShardManager logShardManager;

    private MonitorLogManager monitorLogManager;

    private WarehouseWarningRulesDOManager warehouseWarningRulesDOManager;

    private Shard shard;

    private Client client;

    private AliyunProps aliyunProps;

    public LogCollectionThread(LogShardManager logShardManager,
                               MonitorLogManager monitorLogManager,
                               WarehouseWarningRulesDOManager warehouseWarningRulesDOManager,
                               Shard shard, Client client, AliyunProps aliyunProps) {
        this.logShardManager = logShardManager;
        this.monitorLogManager = monitorLogManager;
        this.warehouseWarningRulesDOManager = warehouseWarningRulesDOManager;
        this.shard = shard;
        this.client = client;
        this.aliyunProps = aliyunProps;
    }

    @Override
    public Object call() throws Exception {
        logger.info("=============【开始】" + shard.GetShardId() + " 分片程序运行 ============= ");
        // 获取当前分片已经采集到的日志时间
        try {
            // 默认采集时间为28天前
            long startTime = System.currentTimeMillis() / 1000L - 2419200L;
            logger.debug("logShardManager == " + logShardManager);
            // The row is matched on the shard id together with the shard's begin and end key
            // range, not on the id alone.
            LogShard ls = logShardManager.find(shard.GetShardId(), shard.getInclusiveBeginKey(), shard.getExclusiveEndKey());
            logger.info("编号为 " + shard.GetShardId() + " 的LogShard 是否在db中 " + JSON.toJSONString(ls));
            if (ls != null) {
                // 从db中获取最近一次log采集时间，作为开始采集时间
                if (ls.getLastElementTime() > 0) {
                    startTime = ls.getLastElementTime();
                }
            } else {
                ls = new LogShard();
                try {
                    // Bean properties with matching names are copied from the SDK Shard. A
                    // reflection failure is only logged, and the row is still inserted with the
                    // fields set below.
                    BeanUtils.copyProperties(ls, shard);
                } catch (IllegalAccessException e) {
                    logger.error(" 安全权限异常 == " + e.getMessage());
                } catch (InvocationTargetException e) {
                    logger.error(" 反射异常 == " + e.getMessage());
                }
                ls.setCreaetTime((long) shard.getCreateTime());
                // 设置从0时刻进行开始分片采集
                ls.setShardId(shard.GetShardId());
                // This run still starts from the 28-day default, because startTime is not changed
                // in this branch.
                ls.setLastElementTime(0L);
                logShardManager.insert(ls);
            }
            // Holds the time of the last log read; if it stays 0 because nothing was read, the
            // stored resume time is left unchanged.
            long tmpTime = 0L;
            logger.debug(" startTime == " + startTime);
            GetCursorResponse cursorRes = client.GetCursor(aliyunProps.getProject(), aliyunProps.getLogstore(), shard.GetShardId(), startTime);
            String beginCursor = cursorRes.GetCursor();
            // The end cursor is fixed once per call, so logs that arrive after this point are left
            // for the next run.
            cursorRes = client.GetCursor(aliyunProps.getProject(), aliyunProps.getLogstore(), shard.GetShardId(), Consts.CursorMode.END);
            String endCursor = cursorRes.GetCursor();
            String curCursor = beginCursor;
            while (!curCursor.equals(endCursor)) {
                // Asks for at most five log groups per request; the loop goes on until the next
                // cursor reaches endCursor.
                int loggroup_count = 5;
                BatchGetLogResponse logDataRes = client.BatchGetLog(
                        aliyunProps.getProject(),
                        aliyunProps.getLogstore(),
                        shard.GetShardId(), loggroup_count, curCursor,
                        endCursor);
                List<LogGroupData> logGroups = logDataRes.GetLogGroups();
                if (CollectionUtils.isNotEmpty(logGroups)) {

                    logger.info(" logGroups size == " + logGroups.size());
                    for (LogGroupData logGroupData : logGroups) {
                        Logs.LogGroup log_group_pb = logGroupData.GetLogGroup();
                        // source、topic只打印,不进行解析
                        logger.info("Source:" + log_group_pb.getSource());
                        logger.info("Topic:" + log_group_pb.getTopic());
                        List<Logs.Log> logsList = log_group_pb.getLogsList();
                        parseLogs(ls, logsList);
                        // Each group overwrites tmpTime, so the final value comes from the last
                        // log of the last group read. It is later passed to GetCursor as a start
                        // time, so it is in the same unit as startTime.
                        Logs.Log log = logsList.get(logsList.size() - 1);
                        tmpTime = log.getTime();
                    }
                }

                String next_cursor = logDataRes.GetNextCursor();
                logger.info("The Next cursor:" + next_cursor);
                // Moving to the next cursor is what ends the loop: it stops once this value equals
                // endCursor.
                curCursor = next_cursor;
            }
            // 更新分片最后一次采集时间,本次未采集到日志时保留原有时间
            if (ls != null && tmpTime > 0L) {
                // Runs only after the whole cursor range has been read; if an exception is thrown
                // first, the stored time is not updated.
                logShardManager.updateLastElementTime(shard.GetShardId(), tmpTime);
            }
        } catch (Exception e) {
            logger.error(" 采集线程出错,错误异常 == " + e.getMessage());
            // Rethrown after logging, so whoever runs call sees the failure; the next run then
            // repeats from the previously stored time.
            throw e;
        }
        logger.info("=============【结束】" + shard.GetShardId() + " 分片程序运行 ============= ");
        return null;
    }


    /**
     * Only contents whose key is "message", in any case, are used. The JSON text is whatever
     * follows the first "message:"; for example, "lvl:info message:[{...}]" yields "[{...}]".
     */
    public void parseLogs(LogShard ls, List<Logs.Log> logsList) {

        if (CollectionUtils.isNotEmpty(logsList)) {
            for (Logs.Log log_pb : logsList) {
                logger.info("LogTime:" + log_pb.getTime());
                List<Logs.Log.Content> contentsList = log_pb.getContentsList();
                if (CollectionUtils.isNotEmpty(contentsList)) {
                    for (Logs.Log.Content content : contentsList) {
                        // 只抓取message开头的内容
                        logger.info(content.getKey() + ":" + content.getValue());
                        // 强约束,所有规则数据key为message
                        if (content.getKey().equalsIgnoreCase("message")) {
                            String info = content.getValue();
                            if (StringUtils.isNotBlank(info)) {
                                // substringAfter gives an empty string when "message:" is absent,
                                // so such values are skipped by the blank check below.
                                String message = StringUtils.substringAfter(info, "message:");
                                logger.info("sub str:" + message);
                                if (StringUtils.isNotBlank(message)) {

                                    // A failure is logged per message, so the other logs continue.
                                    // Records earlier in the same array that were already inserted
                                    // stay inserted.
                                    try {
                                        // json字符串格式处理
                                        parseAndAddMonitorLog(message);
                                    } catch (Exception e) {
                                        logger.error(" 该日志信息错误: " + e.getMessage() + " message=" + message);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * json字符串格式处理
     * <p>
     * 支持批量,单条数据转json格式批量过来
     */
    public void parseAndAddMonitorLog(String message) throws Exception {
        List<MonitorLog> coll = JSON.parseArray(message, MonitorLog.class);
        if (CollectionUtils.isNotEmpty(coll)) {
            for (MonitorLog monitorLog : coll) {
                if (StringUtils.isBlank(monitorLog.getId())) {
                    throw new Exception(" 日志格式不正确=>id为空 ");
                }
                if (StringUtils.isBlank(monitorLog.getLocal())) {
                    throw new Exception(" 日志格式不正确=>local为空 ");
                }
                if (monitorLog.getStatus() == null) {
                    throw new Exception(" 日志格式不正确=>status为空 ");
                }
                if (monitorLog.getSendTime() == null) {
                    throw new Exception(" 日志格式不正确=>SendTime为空 ");
                }
                // The raw id is kept in requestId because id is cleared before the insert.
                monitorLog.setRequestId(monitorLog.getId());
                // Everything before the last '#', that is, the first two segments joined by '#'.
                String docId = StringUtils.substringBeforeLast(monitorLog.getRequestId(), "#");

                // Commons-lang split skips empty tokens, so an id such as "a##b" gives two parts
                // and is rejected.
                String[] strings = StringUtils.split(monitorLog.getRequestId(), "#");
                if (strings.length != 3) {
                    throw new Exception("原始id数据格式有误");
                }
                if (strings[1].equalsIgnoreCase("WMS_ORDER_CONFIRM")) {
                    // The pipe is escaped because String.split takes a regex. Exactly four parts
                    // are needed; index 0 is the warehouse and index 2 is the order code.
                    String[] ele = strings[0].split("\\|");
                    if (ele.length != 4) {
                        throw new Exception("业务类型为【WMS_ORDER_CONFIRM】,原始id数据格式有误");
                    }
                    monitorLog.setWarehouseId(ele[0]);
                    monitorLog.setOrderCode(ele[2]);
                    // Only WMS_ORDER_CONFIRM records need a warehouse rule row; other business
                    // types skip this check and leave warehouseId unset.
                    WarehouseWarningRulesDO rule = warehouseWarningRulesDOManager.findByWarehouseId(ele[0]);
                    if (rule == null) {
                        throw new Exception("仓库id为【" + ele[0] + "】,该仓库未配置规则不可进入原始数据");
                    }
                }
                monitorLog.setBusinessType(strings[1]);
                String st = strings[2];

                // A third segment that is not a number makes Long throw NumberFormatException,
                // which parseLogs logs as a bad message.
                monitorLog.setSourceTime(new Long(st));
                monitorLog.setDocId(docId);
                monitorLog.setId(null);
                monitorLogManager.insert(monitorLog);
            }

        }

    }

}
