/*
 * Builds the task lists that the loop runs on every pass. Collection tasks map one-to-one onto log
 * service shards, in shard order. Merger tasks split a fixed number of storage collections into
 * equal, contiguous index ranges, one range per configured merger. Each post-merge checker copies
 * the managers and range of one merger, so checkers and mergers match in count and order.
 */
package com.teldavo.wmpowl.biz.factory;

import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.Shard;
import com.teldavo.wmpowl.biz.check.AfterMergeWarningChecker;
import com.teldavo.wmpowl.biz.gather.LogCollectionThread;
import com.teldavo.wmpowl.biz.merger.MonitorLogMergerThread;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.core.diamond.AliyunProps;
import com.teldavo.wmpowl.manager.LogShardManager;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;
import com.teldavo.wmpowl.manager.MonitorLogManager;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 监控日志线程工厂
 */
public abstract class MonitorLogThreadFactory {

	public static List<LogCollectionThread> getLogCollectionThreads(LogShardManager logShardManager,
																	MonitorLogManager monitorLogManager,
																	WarehouseWarningRulesDOManager warehouseWarningRulesDOManager,
																	List<Shard> shards,
																	Client client,
																	AliyunProps aliyunProps) {
		// One task per shard, so an empty shard list gives an empty list; the caller rejects that
		// case before calling.
		List<LogCollectionThread> result = Lists.newLinkedList();
		for (Shard shard : shards) {
			result.add(new LogCollectionThread(logShardManager, monitorLogManager, warehouseWarningRulesDOManager, shard, client, aliyunProps));
		}
		return result;
	}

	//根据配置的合并数目进行分组
	public static List<MonitorLogMergerThread> getMonitorLogMergerThreads(MonitorLogManager monitorLogManager,
																			MonitorBizTypeConfManager monitorBizTypeConfManager,
																			WarehouseWarningRulesDOManager warehouseWarningRulesDOManager,
																			WarningOrderManager warningOrderManager,
																			AliyunProps aliyunProps) {
		Integer mergerNum = aliyunProps.getMergerNum();
		// The merger count must be positive and must divide the collection total evenly so that
		// every range has the same size; otherwise, null included, startup fails with this
		// exception.
		if (mergerNum == null
				|| mergerNum < 1
				|| WmpowlConstant.MONGODB_COLLECTION_NUM % mergerNum != 0) {
			throw new IllegalArgumentException(String.format("合并线程数不正确: %d", mergerNum));
		}
		List<MonitorLogMergerThread> result = Lists.newLinkedList();
		// Each merger covers n consecutive indexes, inclusive at both ends: if the total were 12
		// with a merger count of 3, n would be 4 and the ranges would be 0-3, 4-7 and 8-11.
		int n = WmpowlConstant.MONGODB_COLLECTION_NUM / mergerNum;
		for (int i = 0; i < mergerNum; i++) {
			int start = i * n;
			result.add(new MonitorLogMergerThread(monitorLogManager, monitorBizTypeConfManager, warehouseWarningRulesDOManager, warningOrderManager, start, start + n - 1));
		}
		return result;
	}

	public static List<AfterMergeWarningChecker> getAfterMergeWarningCheckers(List<MonitorLogMergerThread> mergers) {
		// toList returns an immutable list in merger order, so checker i corresponds to merger i.
		return FluentIterable.from(mergers)
				.transform(toAfterMergeWarningChecker).toList();
	}

	/**
	 * Reads the managers and the range through the merger's getters, so each checker uses the same
	 * configuration as the merger it was built from.
	 */
	private static Function<MonitorLogMergerThread, AfterMergeWarningChecker> toAfterMergeWarningChecker = new Function<MonitorLogMergerThread, AfterMergeWarningChecker>() {
		@Nullable
		@Override
		public AfterMergeWarningChecker apply(@Nullable MonitorLogMergerThread monitorLogMergerThread) {
			return new AfterMergeWarningChecker(monitorLogMergerThread.getMonitorBizTypeConfManager(),
					monitorLogMergerThread.getWarningOrderManager(),
					monitorLogMergerThread.getCollectionStartNum(),
					monitorLogMergerThread.getCollectionEndNum());
		}
	};
}
