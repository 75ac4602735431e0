/*
 * A Spring Data repository for WarehouseWarningRulesDO with String ids. findByWarehouseId and
 * findByWarehouseCode are derived queries that each expect one match. update takes a WarehouseDTO
 * rather than the rules document.
 */
package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.dto.WarehouseDTO;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WarehouseWarningRulesDODAO extends org.springframework.data.repository.Repository<WarehouseWarningRulesDO, String> {
    public void insert(WarehouseWarningRulesDO warehouseWarningRulesDO);

    public void save(WarehouseWarningRulesDO warehouseWarningRulesDO);

    public void update(WarehouseDTO warehouse);

    public WarehouseWarningRulesDO findByWarehouseId(String warehouseId);

    public WarehouseWarningRulesDO findByWarehouseCode(String warehouseCode);

    List<WarehouseWarningRulesDO> findAll();

}
