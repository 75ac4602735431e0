/*
 * Declares lookups of business-type monitor settings, either one by its business type or all of
 * them.
 */
package com.teldavo.wmpowl.manager;

import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;

import java.util.List;

public interface MonitorBizTypeConfManager {

	public MonitorBizTypeConf findByBusinessType(String businessType);
	
	public List<MonitorBizTypeConf> findAll();
}
