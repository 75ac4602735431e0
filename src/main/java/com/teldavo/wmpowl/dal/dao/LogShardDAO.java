/*
 * The persistence contract for LogShard: insert, lookup by shard id and key range, and update of
 * lastElementTime.
 */
package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.dto.LogShard;

public interface LogShardDAO {

    public void insert(LogShard logShard);

    public LogShard find(int shardId, String inclusiveBeginKey, String exclusiveEndKey);

    public void updateLastElementTime(int shardId, long lastElementTime);
}
