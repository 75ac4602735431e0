package com.teldavo.wmpowl.manager;

import com.teldavo.wmpowl.common.dto.LogShard;

/**
 * 日志总记录统计
 */
public interface LogShardManager {

	public void insert(LogShard logshard);
	

	/**
	 * Looks up one shard's record between mindate and maxdate.
	 */
	public LogShard find(int shard,String mindate,String maxdate);
	
	public void updateLastElementTime(int shard,long lasttime);
}
