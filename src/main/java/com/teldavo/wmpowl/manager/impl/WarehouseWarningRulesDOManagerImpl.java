/*
 * Keeps per-warehouse warning rules in WarehouseWarningRulesDODAO and fills them from
 * WarehouseDAO. The lookup, insert and list methods pass straight through to the rules DAO.
 * synchronizeWarehouseRule walks every warehouse, creates a rule for each warehouse that has none,
 * and hands the rest to the DAO's update.
 */
package com.teldavo.wmpowl.manager.impl;

import com.teldavo.wmpowl.common.dto.WarehouseDTO;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;
import com.teldavo.wmpowl.dal.dao.WarehouseDAO;
import com.teldavo.wmpowl.dal.dao.WarehouseWarningRulesDODAO;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class WarehouseWarningRulesDOManagerImpl implements WarehouseWarningRulesDOManager {

    @Resource
    private WarehouseWarningRulesDODAO warehouseWarningRulesDODAO;

    @Resource
    private WarehouseDAO               warehouseDAO;

    @Override
    public void insert(WarehouseWarningRulesDO warehouseWarningRulesDO) {
        warehouseWarningRulesDODAO.insert(warehouseWarningRulesDO);
    }

    @Override
    public WarehouseWarningRulesDO findByWarehouseId(String warehouseId) {
        return warehouseWarningRulesDODAO.findByWarehouseId(warehouseId);
    }

    @Override
    public WarehouseWarningRulesDO findByWarehouseCode(String warehouseCode) {
        return warehouseWarningRulesDODAO.findByWarehouseCode(warehouseCode);
    }

    @Override
    public List<WarehouseWarningRulesDO> findAll() {
        return warehouseWarningRulesDODAO.findAll();
    }

    @Override
    public void synchronizeWarehouseRule() {

        List<WarehouseDTO> warehouseList =  warehouseDAO.findAllWarehouse();

        // A null or empty warehouse list makes the sync do nothing.
        if (CollectionUtils.isNotEmpty(warehouseList)) {

            for (WarehouseDTO warehouseDTO : warehouseList) {

                // Rules are matched to warehouses by warehouse id, with one DAO lookup per
                // warehouse.
                WarehouseWarningRulesDO rule = warehouseWarningRulesDODAO.findByWarehouseId(warehouseDTO
                        .getId());

                if (rule == null) {

                    // A new rule takes its status, code, id and name from the warehouse record,
                    // and no other field is set here.
                    rule = new WarehouseWarningRulesDO();

                    rule.setStatus(warehouseDTO.getStatus());
                    rule.setWarehouseCode(warehouseDTO.getCode());
                    rule.setWarehouseId(warehouseDTO.getId());
                    rule.setWarehouseName(warehouseDTO.getName());
                    System.out.println("insert ==> " + rule.getWarehouseId());
                    warehouseWarningRulesDODAO.insert(rule);
                } else {
                    System.out.println("update ==> " + rule.getWarehouseId());
                    // An existing rule is updated from the warehouse record itself, so the DAO's
                    // update decides which fields change.
                    warehouseWarningRulesDODAO.update(warehouseDTO);
                }

            }
        }

    }

}
