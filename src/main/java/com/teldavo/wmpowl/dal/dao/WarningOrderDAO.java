/*
 * The persistence contract for warning orders. It covers paged listing, with or without filters,
 * and counts by status, business type, warehouse or warning. It also covers status changes after a
 * timeout, lookups by docId or id, deletion, bulk updates of a list, and storing a SuccessOrder.
 */
package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.dto.SuccessOrder;
import com.teldavo.wmpowl.common.dto.WarningOrder;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface WarningOrderDAO {

    /**
     * This unfiltered overload pages over all warning orders; the overload below narrows the
     * result by business type, warehouse and order code.
     */
    Page<WarningOrder> findAll(Pageable pageable);

    /**
     * Pages through ON warning orders filtered by business type, warehouse and order code.
     */
    Page<WarningOrder> findAll(Pageable pageable,String busType,String warehouseId,String orderCode);

    public void insert(WarningOrder order);

    /**
     * Counts orders whose status equals the given code.
     */
    public long findTotal(int status);

    /**
     * Turns ON the OFF orders of this business type older than timeout minutes.
     */
    public void updateUncheckWraningOrder(String bizType, int timeout);

    public void deleteWarningOrderById(String id);

    public void insertSuccessOrder(SuccessOrder successOrder);

    public void updateWarningOrder(WarningOrder warningOrder);

    public WarningOrder findSuccessLogByDocId(String docId);

    public WarningOrder findWaringOrderByDocId(String docId);

    public List<WarningOrder> findWarningOrderList();

    public void updateByDingSend(List<WarningOrder> warningOrders);

    public long findWarningOrderCountByBizType(String bizType);

    public long findCountByWarehouseId(String warehouseId);

    long findCountByWarning();

    public WarningOrder findWaringOrderById(String id);
}
