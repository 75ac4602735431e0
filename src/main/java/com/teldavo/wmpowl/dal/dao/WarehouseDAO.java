/*
 * A contract that returns every warehouse as a WarehouseDTO.
 */
package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.dto.WarehouseDTO;

import java.util.List;

public interface WarehouseDAO {
    List<WarehouseDTO> findAllWarehouse();
}
