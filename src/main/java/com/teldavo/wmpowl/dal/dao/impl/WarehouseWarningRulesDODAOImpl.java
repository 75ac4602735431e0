/*
 * Reads and writes warehouse warning rules in MongoDB. Rules are looked up by warehouse id or
 * code, and a rule's copy of the warehouse name and status can be refreshed from a WarehouseDTO.
 */
package com.teldavo.wmpowl.dal.dao.impl;

import com.teldavo.wmpowl.common.dto.WarehouseDTO;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;
import com.teldavo.wmpowl.dal.dao.WarehouseWarningRulesDODAO;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class WarehouseWarningRulesDODAOImpl implements WarehouseWarningRulesDODAO {

    @Resource
    private MongoTemplate mongoTemplate;

    @Override
    public void insert(WarehouseWarningRulesDO warehouseWarningRulesDO) {
        // insert fails if a document with the same id already exists, unlike save.
        mongoTemplate.insert(warehouseWarningRulesDO);
    }

    @Override
    public void save(WarehouseWarningRulesDO warehouseWarningRulesDO) {
        // Replaces the stored rule with the same id, or adds it when none exists.
        mongoTemplate.save(warehouseWarningRulesDO);
    }

    @Override
    public void update(WarehouseDTO warehouseDTO) {
        // Only name and status are copied, and null values from the DTO are written as nulls.
        // Matching is by warehouseId, only the first matching rule is changed, and nothing is
        // created when no rule matches.
        Update update = new Update();
        update.set("warehouseName", warehouseDTO.getName());
        update.set("status", warehouseDTO.getStatus());
        mongoTemplate.updateFirst(new Query(Criteria.where("warehouseId").is(warehouseDTO.getId())),
                update, WarehouseWarningRulesDO.class);
    }

    @Override
    public WarehouseWarningRulesDO findByWarehouseId(String warehouseId) {
        Query query = new Query();
        query.addCriteria(Criteria.where("warehouseId").is(warehouseId));
        // findOne returns null when no rule matches and the first match when several do.
        return mongoTemplate.findOne(query, WarehouseWarningRulesDO.class);
    }

    @Override
    public WarehouseWarningRulesDO findByWarehouseCode(String warehouseCode) {
        Query query = new Query();
        query.addCriteria(Criteria.where("warehouseCode").is(warehouseCode));
        return mongoTemplate.findOne(query, WarehouseWarningRulesDO.class);
    }

    @Override
    public List<WarehouseWarningRulesDO> findAll() {
        // Loads every rule in the collection into memory.
        return mongoTemplate.findAll(WarehouseWarningRulesDO.class);
    }
}
