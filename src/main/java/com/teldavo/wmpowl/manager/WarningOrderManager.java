/*
 * Declares the operations on warning orders: paged search, inserts, lookups by doc id or id,
 * updates, counts by business type, warehouse or warning state, and DingTalk text notifications.
 * insertSuccess moves a warning order into the success store. The two sendDingtalk overloads post
 * either a list of orders or a map of counts keyed by business type, the same shape that
 * findWarningOrderMapByBizType returns.
 */
package com.teldavo.wmpowl.manager;

import com.teldavo.wmpowl.common.dto.WarningOrder;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

public interface WarningOrderManager {

	/**
	 * orderCode is escaped before the query; number and size are passed to the pageable unchanged.
	 */
	public Page<WarningOrder> findPage(int number,int size,String businessType,String warehouseId,String orderCode);
	
	/**
	 * 入告警库
	 * @param warningOrder
	 */
	public void insertWaringOrder(WarningOrder warningOrder);
	
	/**
	 * 查询成功的回传信息
	 * 
	 */
	public WarningOrder findSuccessLogByDocId(String docId);
	
	public WarningOrder findWaringOrderByDocId(String docId);
	
	
	public void insertSuccess(WarningOrder warningOrder);
	
	
	public void updateWarningOrder(WarningOrder warningOrder);
	
	public void updateUncheckWraningOrder(String businessType,int timeout);
	
	public List<WarningOrder> findWarningOrderList();
	
	public void sendDingtalk(String url,List<WarningOrder> list);
	
	public void sendDingtalk(String url,Map<String,Long> sendMap);
	
	public Map<String,Long> findWarningOrderMapByBizType();
	
	public long findCountByBizType(String businessType);
	
	public long findCountByWarehouseId(String warehouseId) ;
	
	public long findCountByWarning();
	
	public WarningOrder findWaringOrderById(String id);
}
