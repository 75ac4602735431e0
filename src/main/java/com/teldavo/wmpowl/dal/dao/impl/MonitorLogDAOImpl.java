/*
 * Spreads monitor logs over numbered MongoDB collections, choosing each log's collection from a
 * hash of its docId. Inserts and deletes route through the same index and name helpers. Grouping
 * reads one collection chosen by index, so covering all logs means calling it for each index.
 */
package com.teldavo.wmpowl.dal.dao.impl;

import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.MonitorLogGroup;
import com.teldavo.wmpowl.dal.dao.MonitorLogDAO;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBObject;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class MonitorLogDAOImpl implements MonitorLogDAO {

	/**
	 * Documents fetched per round trip while reading aggregation results.
	 */
	private static final int MONGODB_CURSOR_BATCH_SIZE = 100;

	private static final String TABLE_NAME_FORMAT_STRING = "monitorLog_%04d";

	@Resource
	private MongoTemplate mongoTemplate;

	@Override
	public void insert(MonitorLog ml) {
		mongoTemplate.insert(ml, getCollectionName(getCollectionIndex(ml.getDocId())));
	}

	@Override
	public List<MonitorLogGroup> findGroupByDocId(int tableIndex) {

		// Results come back through a cursor in batches, and allowDiskUse lets the $group stage
		// spill to disk when it outgrows the server's memory limit.
		AggregationOptions aggregationOptions = AggregationOptions.builder().batchSize(MONGODB_CURSOR_BATCH_SIZE)
				.outputMode(AggregationOptions.OutputMode.CURSOR).allowDiskUse(true).build();
		// group all logs of the collection by docId
		Cursor result = mongoTemplate.getCollection(getCollectionName(tableIndex)).aggregate(Lists.<DBObject>newArrayList(new BasicDBObject("$group", new BasicDBObject("_id", "$docId").append("logs", new BasicDBObject("$addToSet", "$$ROOT")))), aggregationOptions);


		List<MonitorLogGroup> monitorLogGroups = Lists.newLinkedList();
		try {
			while (result.hasNext()) {

				// Each result has _id set to the docId and logs holding the whole matching
				// documents, with exact duplicates dropped by $addToSet. The template's converter
				// maps this shape onto MonitorLogGroup.
				MonitorLogGroup monitorLogGroup = mongoTemplate.getConverter().read(MonitorLogGroup.class, result.next());

				monitorLogGroups.add(monitorLogGroup);
			}
		} finally {
			// Closing in finally frees the server-side cursor even if conversion throws.
			result.close();
		}

		return monitorLogGroups;
	}

	@Override
	public void deleteMonitorLogByIds(List<String> ids) {
		// Groups ids by the collection they hash to, so each delete can use $in against that
		// collection's own id list.
		Multimap<Integer, String> multimap = LinkedListMultimap.create();
		for(String id : ids) {
			multimap.put(getCollectionIndex(id), id);
		}

		for(Integer tableIndex : multimap.keys()) {
			mongoTemplate.remove(new Query(Criteria.where("docId").in(multimap.get(tableIndex))), getCollectionName(tableIndex));
		}
	}

	private int getCollectionIndex(String docId) {
		// The remainder of hashCode lies strictly between minus and plus the collection count, so
		// abs gives an index from zero to count minus one; with a count of 10, a hash of -23 gives
		// -3 and index 3.
		return Math.abs(docId.hashCode() % WmpowlConstant.MONGODB_COLLECTION_NUM);
	}

	private String getCollectionName(int collectionIndex) {
		// Pads the index to four digits, so index 3 names collection monitorLog_0003.
		return String.format(TABLE_NAME_FORMAT_STRING, collectionIndex);
	}

}
