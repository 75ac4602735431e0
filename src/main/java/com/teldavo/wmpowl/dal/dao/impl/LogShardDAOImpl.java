/*
 * Saves, finds and updates logical shard records in MongoDB through an injected MongoTemplate.
 * Records are saved whole, looked up by shard id plus an exact key range, and have their last
 * element time changed in place by shard id alone.
 */
package com.teldavo.wmpowl.dal.dao.impl;

import com.teldavo.wmpowl.common.dto.LogShard;
import com.teldavo.wmpowl.dal.dao.LogShardDAO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * LogShard 逻辑分片信息表
 */
@Repository
public class LogShardDAOImpl implements LogShardDAO{
	
	private static final Logger logger = LoggerFactory.getLogger(LogShardDAOImpl.class);
	
	@Resource
	private MongoTemplate template;
	
	public MongoTemplate getTemplate() {
		return template;
	}

	public void setTemplate(MongoTemplate template) {
		this.template = template;
	}

	@Override
	public void insert(LogShard logshard) {
		// save upserts, so a shard carrying an existing id replaces that document instead of
		// adding a second one.
		template.save(logshard);
	}

	@Override
	public LogShard find(int shardId, String begin, String end) {
		// All three fields must match exactly, so a shard whose range bounds differ from the
		// stored ones is not found.
		Query query = new Query();
		query.addCriteria(Criteria.where("shardId").is(shardId));
		query.addCriteria(Criteria.where("exclusiveEndKey").is(end));
		query.addCriteria(Criteria.where("inclusiveBeginKey").is(begin));
		
		LogShard ls = null;
		
		// Database errors are logged and swallowed, so null means either no match or a failed
		// query.
		try {
			ls = template.findOne(query, LogShard.class);
		} catch (Exception e) {
			logger.error("db error ", e);
		}
		return ls;
	}

	@Override
	public void updateLastElementTime(int shardId, long time) {
		Query query = new Query();
		// Only shardId is matched, so when several records share a shard id just the first one
		// found gets the new time.
		query.addCriteria(Criteria.where("shardId").is(shardId));
		
		Update up = new Update();
		up.set("lastElementTime", time);
		
		template.updateFirst(query, up, LogShard.class);

	}


}
