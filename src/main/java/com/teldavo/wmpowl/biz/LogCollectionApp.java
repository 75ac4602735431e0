/*
 * Builds the log collection pipeline when the Spring context starts, and stops it when the context
 * closes. On startup it creates a log service client from the configured properties and lists the
 * shards of the configured logstore. It then asks the thread factory for one collection task per
 * shard, the merger tasks, and one post-merge checker per merger. These three lists go to a single
 * loop runnable that runs on its own single-thread executor, so startup returns without waiting
 * for any collection. The injected managers are only passed through to the tasks.
 */
package com.teldavo.wmpowl.biz;

import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.Shard;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.response.ListShardResponse;
import com.teldavo.wmpowl.biz.check.AfterMergeWarningChecker;
import com.teldavo.wmpowl.biz.factory.MonitorLogThreadFactory;
import com.teldavo.wmpowl.biz.gather.LogCollectionThread;
import com.teldavo.wmpowl.biz.merger.MonitorLogMergerThread;
import com.teldavo.wmpowl.core.diamond.AliyunProps;
import com.teldavo.wmpowl.manager.LogShardManager;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;
import com.teldavo.wmpowl.manager.MonitorLogManager;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 数据采集App
 */
@Component
public class LogCollectionApp {

	private static final Logger logger = LoggerFactory.getLogger(LogCollectionApp.class);

	/**
	 * Read once when the bean is created; the endpoint, credentials, project, logstore and merger
	 * count used below all come from this object.
	 */
	private AliyunProps aliyunProps = AliyunProps.getInstanceFromDiamond();

	/**
	 * Runs only the loop runnable, whose while loop has no exit of its own, so one thread is
	 * enough.
	 */
	private ExecutorService loopPool = Executors.newSingleThreadExecutor();
	private MonitorLogLoopThread loopThread;

	@Resource
	private MonitorLogManager monitorLogManager;
	@Resource
	private LogShardManager logShardManager;
	@Resource
	private WarningOrderManager warningOrderManager;
	@Resource
	private MonitorBizTypeConfManager monitorBizTypeConfManager;
	@Resource
	private WarehouseWarningRulesDOManager warehouseWarningRulesDOManager;


	@PostConstruct
	public void start() throws LogException {
		logger.info("采集分析任务准备开始...");
		//获取日志服务客户端
		Client client = new Client(aliyunProps.getEndPoint(), aliyunProps.getAccessKeyId(), aliyunProps.getAccessKeySecret());
		//获取所有分片
		ListShardResponse listShard = client.ListShard(aliyunProps.getProject(), aliyunProps.getLogstore());
		List<Shard> shards = listShard.GetShards();

		// A null or empty shard list aborts startup: the exception leaves the post-construct
		// method, so the bean fails to initialize and no loop is started.
		if (CollectionUtils.isEmpty(shards)) {
			throw new IllegalArgumentException("获取日志分片失败！");
		}
		//初始化采集处理队列
		List<LogCollectionThread> logCollectionThreads = MonitorLogThreadFactory
				.getLogCollectionThreads(logShardManager, monitorLogManager, warehouseWarningRulesDOManager, shards, client, aliyunProps);
		//初始化合并处理队列
		List<MonitorLogMergerThread> monitorLogMergerThreads = MonitorLogThreadFactory
				.getMonitorLogMergerThreads(monitorLogManager, monitorBizTypeConfManager, warehouseWarningRulesDOManager, warningOrderManager, aliyunProps);
		//初始化合并后处理队列
		List<AfterMergeWarningChecker> afterMergeWarningCheckers = MonitorLogThreadFactory.getAfterMergeWarningCheckers(monitorLogMergerThreads);
		logger.info("采集分析任务准备完毕...");
		// The loop keeps these lists and runs the same task objects again on every pass, so the
		// tasks are built only once, here.
		loopThread = new MonitorLogLoopThread(logCollectionThreads, monitorLogMergerThreads, afterMergeWarningCheckers, warningOrderManager);
		loopPool.execute(loopThread);
	}

	@PreDestroy
	public void destroy() {
		// shutdown only stops new submissions and does not interrupt the running loop, so the
		// loop's own gather and merge pools are shut down next.
		if (loopPool != null && !loopPool.isShutdown()) {
			loopPool.shutdown();
		}
		if (loopThread != null) {
			loopThread.shutdown();
		}
	}
}
