/*
 * Declares storage and lookup of per-warehouse warning rules by id, by code or in full, plus a
 * call that syncs those rules with the warehouse list.
 */
package com.teldavo.wmpowl.manager;

import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;

import java.util.List;

/**
 * 仓库规则
 */
public interface WarehouseWarningRulesDOManager {

	public void insert(WarehouseWarningRulesDO warehouseRuleDO);
	
	public WarehouseWarningRulesDO findByWarehouseId(String warehouseId);
	
	public WarehouseWarningRulesDO findByWarehouseCode(String warehouseCode);
	
	public List<WarehouseWarningRulesDO> findAll();
	
	public void synchronizeWarehouseRule();
}
