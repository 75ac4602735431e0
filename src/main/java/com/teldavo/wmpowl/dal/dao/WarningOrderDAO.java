package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.dto.SuccessOrder;
import com.teldavo.wmpowl.common.dto.WarningOrder;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface WarningOrderDAO {

    Page<WarningOrder> findAll(Pageable pageable);

    /**
     * Pages through warning orders filtered by error position, warehouse and status; the status is
     * passed as a string here.
     */
    Page<WarningOrder> findAll(Pageable pageable,String errPos,String warehouseId,String status);

    public void insert(WarningOrder order);

    /**
     * Takes the status as an int, unlike the String filter in findAll.
     */
    public long findTotal(int status);

    /**
     * Sets the order state of the order with this id.
     */
    public void updateUncheckWraningOrder(String id, int orderState);

    public void deleteWarningOrderById(String id);

    public void insertSuccessOrder(SuccessOrder successOrder);

    public void updateWarningOrder(WarningOrder warningOrder);

    public WarningOrder findSuccessLogByDocId(String docId);

    public WarningOrder findWaringOrderByDocId(String docId);

    public List<WarningOrder> findWarningOrderList();

    /**
     * Updates all the given orders in one call.
     */
    public void updateByDingSend(List<WarningOrder> warningOrders);

    public long findWarningOrderCountByBizType(String bizType);

    public long findCountByWarehouseId(String warehouseId);

    long findCountByWarning();

    public WarningOrder findWaringOrderById(String docId);
}
