/*
 * Passes log-shard inserts, lookups and last-element-time updates straight through to LogShardDAO.
 */
package com.teldavo.wmpowl.manager.impl;

import com.teldavo.wmpowl.common.dto.LogShard;
import com.teldavo.wmpowl.dal.dao.LogShardDAO;
import com.teldavo.wmpowl.manager.LogShardManager;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LogShardManagerImpl implements LogShardManager {
	
	private static final Logger logger = LoggerFactory.getLogger(LogShardManagerImpl.class);
	
	@Resource
	private LogShardDAO logShardDAO;

	public void insert(LogShard logshard){
		this.logShardDAO.insert(logshard);
	}
	

    public LogShard find(int shardId,String inclusiveBeginKey,String exclusiveEndKey){
    	LogShard ls = null;
    	// Any lookup failure is logged and becomes a null result, so callers cannot tell a
    	// database error from a missing shard; insert and updateLastElementTime let DAO exceptions
    	// propagate.
    	try{
    		ls = this.logShardDAO.find(shardId, inclusiveBeginKey, exclusiveEndKey);
    	}catch(Exception e){
    		logger.error("db error",e);
    	}
    		
    	return ls;
    	
    }
	
	public void updateLastElementTime(int shardId,long lastElementTime){
		this.logShardDAO.updateLastElementTime(shardId, lastElementTime);
	}
}
