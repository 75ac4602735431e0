package com.teldavo.wmpowl.manager;

import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.MonitorLogGroup;

import java.util.List;

/**
 * 
 * 监控入日志库
 *
 */
public interface MonitorLogManager {

	/**监控插入*/
	public void insert(MonitorLog monitorLog);
	
	
	/**查询指定集合内以doc_id聚合的结果*/
	public List<MonitorLogGroup> findSingleCollectionGroupByDocId(int tableIndex);
	
	/**移除消息*/
	public void deleteMonitorLogByIds(List<String> ids);
}
