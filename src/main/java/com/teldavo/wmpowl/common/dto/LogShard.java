/*
 * A MongoDB document for one shard of a log key range, from inclusiveBeginKey up to but not
 * including exclusiveEndKey, identified by shardId. Each record also holds a read/write status
 * flag and two millisecond timestamps. LogShardDAO inserts these records, finds one by shardId
 * together with both range keys, and later moves only lastElementTime forward.
 */
package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class LogShard implements Serializable{

    /**
     * Fixed so that instances serialized earlier can still be deserialized after the class
     * changes; a new value makes them unreadable.
     */
    private static final long serialVersionUID = 2908390364206432158L;

    @Id
    private String id;

    /** sharding 开闭区间尾部 */
    private String exclusiveEndKey;

    /** sharding 开闭区间头部 */
    private String inclusiveBeginKey;

    /** 区间ID */
    private int shardId;


    /**
     * 状态
     * R: 正在读取
     * W: 正在写入
     *
     */
    private String status;


    /** 最后一次操作时间 单位: ms */
    private Long creaetTime;


    /** 最后一个元素生成时间 单位: ms */
    private Long lastElementTime;

    /**
     * A missing value reads as 0, so a shard that has never recorded an element looks the same as
     * one whose last element was at epoch 0.
     */
    public long getLastElementTime() {
        return lastElementTime == null ? 0L : lastElementTime;
    }

    /**
     * The primitive parameter means this setter can never put the field back to null.
     */
    public void setLastElementTime(long lastElementTime) {
        this.lastElementTime = lastElementTime;
    }

    public String getExclusiveEndKey() {
        return exclusiveEndKey;
    }

    public void setExclusiveEndKey(String exclusiveEndKey) {
        this.exclusiveEndKey = exclusiveEndKey;
    }

    public String getInclusiveBeginKey() {
        return inclusiveBeginKey;
    }

    public void setInclusiveBeginKey(String inclusiveBeginKey) {
        this.inclusiveBeginKey = inclusiveBeginKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Unlike getLastElementTime, this returns null when the field is unset.
     */
    public Long getCreaetTime() {
        return creaetTime;
    }

    public void setCreaetTime(Long creaetTime) {
        this.creaetTime = creaetTime;
    }

    /**
     * The field is a primitive, so a document without shardId loads as 0.
     */
    public int getShardId() {
        return shardId;
    }

    public void setShardId(int shardId) {
        this.shardId = shardId;
    }
}
