/*
 * After the merge stage, applies each configured business type's timeout to that type's unchecked
 * warning orders. It reads every configuration row and calls the warning order manager once per
 * business type.
 */
package com.teldavo.wmpowl.biz.check;

import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;

/**
 * 合并后检查
 */
public class AfterMergeWarningChecker implements Callable<Object> {

	private MonitorBizTypeConfManager monitorBizTypeConfManager;

	private WarningOrderManager warningOrderManager;

	private boolean flag = false;

	private int collectionStartNum;

	private int collectionEndNum;


	/**
	 * The collection range is copied from the merger this checker was built for.
	 */
	public AfterMergeWarningChecker(MonitorBizTypeConfManager monitorBizTypeConfManager,
									WarningOrderManager warningOrderManager,
									int collectionStartNum,
									int collectionEndNum) {
		this.monitorBizTypeConfManager = monitorBizTypeConfManager;
		this.warningOrderManager = warningOrderManager;
		this.collectionStartNum = collectionStartNum;
		this.collectionEndNum = collectionEndNum;
	}

	@Override
	public Object call() throws Exception {
		List<MonitorBizTypeConf> confList = monitorBizTypeConfManager.findAll();
		// A null or empty configuration list means no warning orders are updated in this pass.
		if (CollectionUtils.isNotEmpty(confList)) {
			for (MonitorBizTypeConf conf : confList) {
				//按业务类型的超时时间更新未检查的告警单
				warningOrderManager.updateUncheckWraningOrder(conf.getBusinessType(), conf.getTimeout());
			}
		}
		// The result carries nothing; the loop only waits for the call to complete.
		return null;
	}
}
