/*
 * Drives the collect, merge and check cycle in an endless loop. Each pass runs every shard
 * collection task in parallel on the gather pool and waits for all of them, then pauses 20
 * seconds. It then runs all merger tasks on the merge pool and waits, runs the post-merge checkers
 * on that same pool and waits, and pauses 60 seconds before the next pass. If any stage is
 * interrupted, the interrupt is logged, the loop waits 60 seconds, and the pass restarts from
 * collection, skipping the later stages.
 */
package com.teldavo.wmpowl.biz;

import com.alibaba.fastjson.JSON;
import com.teldavo.wmpowl.biz.check.AfterMergeWarningChecker;
import com.teldavo.wmpowl.biz.gather.LogCollectionThread;
import com.teldavo.wmpowl.biz.merger.MonitorLogMergerThread;
import com.teldavo.wmpowl.manager.WarningOrderManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监测日志主阻塞循环
 */
public class MonitorLogLoopThread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(MonitorLogLoopThread.class);

	/**
	 * Seconds to wait after an interrupted stage before the pass restarts; it is multiplied by
	 * 1000 because Thread.sleep takes milliseconds.
	 */
	private static int RETRY_INTERVAL_SECOND = 60;

	private ExecutorService gatherPool;

	private ExecutorService mergePool;

	private WarningOrderManager warningOrderManager;

	private List<LogCollectionThread> logCollectionThreads;
	private List<MonitorLogMergerThread> monitorLogMergerThreads;
	private List<AfterMergeWarningChecker> afterMergeWarningCheckers;


	public MonitorLogLoopThread(List<LogCollectionThread> logCollectionThreads,
								List<MonitorLogMergerThread> monitorLogMergerThreads,
								List<AfterMergeWarningChecker> afterMergeWarningCheckers,
								WarningOrderManager warningOrderManager) {
		// Cached pools add a thread for each task submitted at the same time, so each stage runs
		// all its tasks at once: 8 shards give 8 collection threads.
		gatherPool = Executors.newCachedThreadPool();
		mergePool = Executors.newCachedThreadPool();

		this.logCollectionThreads = logCollectionThreads;
		this.monitorLogMergerThreads = monitorLogMergerThreads;
		this.afterMergeWarningCheckers = afterMergeWarningCheckers;
		this.warningOrderManager = warningOrderManager;
	}

	@Override
	public void run() {
		long t;
		while (true) {
			t = System.currentTimeMillis();
			//----------------------↓ gatherPool ↓----------------------
			logger.info("开始采集，logstore shard 数量：{}", logCollectionThreads.size());
			try {
				// invokeAll blocks until every task has finished; an exception thrown inside a
				// task is kept in its Future and not rethrown here, so it does not stop the pass.
				gatherPool.invokeAll(logCollectionThreads);
				Thread.sleep(20 * 1000);
			} catch (InterruptedException e) {
				logger.error("执行收集线程出现错误，{} 秒后重试....", RETRY_INTERVAL_SECOND, e);
				try {
					Thread.sleep(RETRY_INTERVAL_SECOND * 1000);
				} catch (InterruptedException e1) {
					logger.error("未知错误", e1);
				}
				continue;
			}
			//----------------------↑ gatherPool ↑----------------------

			//----------------------↓ mergePool ↓-----------------------
			logger.info("开始合并，合并线程数量：{}", monitorLogMergerThreads.size());
			try {
				List<Future<Object>> invokeAll = mergePool.invokeAll(monitorLogMergerThreads);
				System.out.println("mergePool.invokeAll == " + JSON.toJSONString(invokeAll));
			} catch (InterruptedException e) {
				logger.error("执行合并线程出现错误，{} 秒后重试....", RETRY_INTERVAL_SECOND, e);
				try {
					Thread.sleep(RETRY_INTERVAL_SECOND * 1000);
				} catch (InterruptedException e1) {
					logger.error("未知错误", e1);
				}
				continue;
			}
			//----------------------↑ mergePool ↑-----------------------

			//-------------↓ mergePool (afterMergeWarningCheckers) ↓-------------
			logger.info("开始合并后检查，检查线程数量：{}", afterMergeWarningCheckers.size());
			try {
				// Checking starts only after every merger of this pass has returned, because the
				// previous invokeAll blocks until then.
				mergePool.invokeAll(afterMergeWarningCheckers);
				// With the 20-second pause after collection, this sleep puts at least 80 seconds,
				// plus the time the tasks take, between the starts of two passes.
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				logger.error("执行合并后检查线程出现错误，{} 秒后重试....", RETRY_INTERVAL_SECOND, e);
				try {
					Thread.sleep(RETRY_INTERVAL_SECOND * 1000);
				} catch (InterruptedException e1) {
					logger.error("未知错误", e1);
				}
				continue;
			}
			//-------------↑ mergePool (afterMergeWarningCheckers) ↑-------------

			logger.info("本次采集分析计算完毕，共耗时：{}", System.currentTimeMillis() - t);
		}
	}

	/**
	 * Stops both pools from accepting new work; tasks that are already running are not
	 * interrupted.
	 */
	public void shutdown() {
		if (gatherPool != null && !gatherPool.isShutdown()) {
			gatherPool.shutdown();
		}
		if (mergePool != null && !mergePool.isShutdown()) {
			mergePool.shutdown();
		}
	}
}
