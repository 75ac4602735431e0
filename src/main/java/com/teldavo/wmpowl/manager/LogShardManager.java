package com.teldavo.wmpowl.manager;

import com.teldavo.wmpowl.common.dto.LogShard;

/**
 * 日志总记录统计
 */
public interface LogShardManager {

	public void insert(LogShard logshard);
	

	/**
	 * Looks up one shard's record by its id and the bounds of its key range.
	 */
	public LogShard find(int shardId,String inclusiveBeginKey,String exclusiveEndKey);
	
	public void updateLastElementTime(int shardId,long lastElementTime);
}
