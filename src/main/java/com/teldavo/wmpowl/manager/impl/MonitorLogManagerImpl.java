/*
 * Wraps MonitorLogDAO to insert monitor logs, read one collection's logs grouped by doc_id, and
 * delete logs by id.
 */
package com.teldavo.wmpowl.manager.impl;

import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.MonitorLogGroup;
import com.teldavo.wmpowl.dal.dao.MonitorLogDAO;
import com.teldavo.wmpowl.manager.MonitorLogManager;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class MonitorLogManagerImpl implements MonitorLogManager {
	
	@Resource
	private MonitorLogDAO monitorLogDAO;

	@Override
	public void insert(MonitorLog monitorLog) {
		 monitorLogDAO.insert(monitorLog);
	}

	
	/**查询指定集合内以doc_id聚合的结果*/
	public List<MonitorLogGroup> findSingleCollectionGroupByDocId(int tableIndex){
		return monitorLogDAO.findGroupByDocId(tableIndex);
	}
	
	
	
	/**移除消息*/
	public void deleteMonitorLogByIds(List<String> ids){
		// A null or empty id list returns at once, so the DAO is never asked to delete with an
		// empty id set.
		if(CollectionUtils.isEmpty(ids)){
			return ;
		}
		this.monitorLogDAO.deleteMonitorLogByIds(ids);
	}

}
