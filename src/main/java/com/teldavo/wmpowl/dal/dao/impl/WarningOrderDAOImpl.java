/*
 * Stores and queries warning orders in MongoDB, where warningState holds states such as off, on
 * and vanish, and an isDingSend flag marks whether an on order has been sent.
 * updateUncheckWraningOrder switches stale off orders on, findWarningOrderList returns on orders
 * not yet sent, and updateByDingSend marks a list of orders sent. The paged listing and most
 * counts cover on orders only. Success orders are inserted through the same template.
 */
package com.teldavo.wmpowl.dal.dao.impl;

import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.SuccessOrder;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.teldavo.wmpowl.dal.dao.WarningOrderDAO;
import com.mongodb.WriteResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class WarningOrderDAOImpl implements WarningOrderDAO {	
	
	
	@Resource
	private MongoTemplate template;

	/**
	 * 以分页形式返回mongodb数据
	 */
	@Override
	public Page<WarningOrder> findAll(Pageable pageable) {
		    // Empty strings are blank, so none of the optional filters apply and only the on-state
		    // filter remains.
		    return findAll(pageable,"", "", "");
	}
	
	@Override
	public Page<WarningOrder> findAll(Pageable pageable,String busType,String warehouseId,String orderCode) {  
        Query query = new Query();
        
        // Only orders whose warning is on are listed here.
        query.addCriteria(Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_ON));
        
        if(StringUtils.isNotBlank(busType)){
        	query.addCriteria(Criteria.where("businessType").is(busType));
        }
        if(StringUtils.isNotBlank(warehouseId)){
        	query.addCriteria(Criteria.where("warehouseId").is(warehouseId));
        }
        if(StringUtils.isNotBlank(orderCode)){
        	// Pattern.quote makes the order code match literally, so regex characters in it count
        	// as plain text. The result is a case-insensitive substring match; for example "ab"
        	// matches order code X-AB-9.
        	Pattern pattern = Pattern.compile("^.*"+Pattern.quote(orderCode)+".*$", Pattern.CASE_INSENSITIVE );
        	query.addCriteria(Criteria.where("orderCode").regex(pattern));
        }
               
        // The total is taken before query.with(pageable) adds paging to this same query object, so
        // it counts every matching order; the page list then comes from the paged query.
        Long count = template.count(query, WarningOrder.class);
        List<WarningOrder> list = template.find(query.with(pageable), WarningOrder.class);
        return new PageImpl<WarningOrder>(list, pageable, count);
    }

	@Override
	public void insert(WarningOrder wo) {
		
		template.insert(wo);
	}

	@Override
	public void deleteWarningOrderById(String id) {
		// Removes by primary key; an unknown id removes nothing.
		template.remove(new Query(Criteria.where("_id").is(id)),WarningOrder.class);
		
	}
	

	public List<WarningOrder> findByStatus(int status)
	{
		Query query = new Query();
		// Returns every order in the given state, with no paging.
		query.addCriteria(Criteria.where("warningState").is(status));
		return template.find(query, WarningOrder.class);
	}
	
	public MongoTemplate getTemplate() {
		return template;
	}

	public void setTemplate(MongoTemplate template) {
		this.template = template;
	}
	
	@Override
	public long findTotal(int status)
	{
		Query query = new Query();
		query.addCriteria(Criteria.where("warningState").is(status));
		return template.count(query, WarningOrder.class);
	}

	@Override
	public void updateUncheckWraningOrder(String bizType, int timeout) {
		// The cutoff is now minus timeout multiples of MILLISECOND_RULE. Orders of this business
		// type that are still off and whose sourceTime is earlier than the cutoff are switched on
		// and stamped with the current time.
		long timeoutLong = new Date().getTime() - WmpowlConstant.MILLISECOND_RULE * timeout;
		Query query = new Query();
		query.addCriteria(Criteria.where("businessType").is(bizType));
    	query.addCriteria(Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_OFF));
    	query.addCriteria(Criteria.where("sourceTime").lt(timeoutLong));
    	
    	Update update = new Update();
    	update.set("warningState", WmpowlConstant.WARNING_STATUS_ON);
    	update.set("lastUpdateTime", new Date().getTime());
    	// updateMulti changes every matching order, not just the first.
    	WriteResult writeResult = template.updateMulti(query, update, WarningOrder.class);
    	System.out.println("updateUncheckWraningOrder 影响的行数 = " + writeResult.getN());
	}

	@Override
	public List<WarningOrder> findWarningOrderList() {
		
    	Query query = new Query();
    	query.addCriteria(Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_ON));
    	// Matches only orders whose isDingSend is stored as false; an order with the field missing
    	// or null is not returned.
    	query.addCriteria(Criteria.where("isDingSend").is(false));
    	return template.find(query, WarningOrder.class);
	}

	@Override
	public void insertSuccessOrder(SuccessOrder successOrder) {
		template.insert(successOrder);
		
	}

	@Override
	public void updateWarningOrder(WarningOrder warningOrder) {
		template.save(warningOrder);
	}

	@Override
	public WarningOrder findSuccessLogByDocId(String docId) {
		Query query = new Query();
		query.addCriteria(Criteria.where("docId").is(docId));
		// Matches the docId only among orders in the vanish state; findOne returns null when there
		// is none.
		query.addCriteria(Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_VANISH));
    	return template.findOne(query, WarningOrder.class);
	}

	@Override
	public WarningOrder findWaringOrderByDocId(String docId) {
		Query query = new Query();
		Criteria c1 = Criteria.where("docId").is(docId);
		Criteria c2 = Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_OFF);
		Criteria c3 = Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_ON);
		// The empty Criteria only carries the $or, so the query is docId AND (state off OR state
		// on); a vanished order with the same docId is not returned.
		Criteria c = new Criteria();
		query.addCriteria(c1);		
    	query.addCriteria(c.orOperator(c2,c3));
    	return template.findOne(query, WarningOrder.class);
	}

	@Override
	public void updateByDingSend(List<WarningOrder> list) {
		
		List<String> ids = new ArrayList<String>();
		// Only the ids are used; no other field of the passed orders is written.
		for (WarningOrder wo : list) {
			ids.add(wo.getId());
		}
		// Spring Data maps the id property to _id. An empty list gives an $in over nothing, which
		// updates no order.
		WriteResult res = template.updateMulti(
				new Query(Criteria.where("id").in(ids)),
				new Update().set("isDingSend", true), WarningOrder.class);
		
		System.out.println("updateByDingSend 影响行数 = " + res.getN() );
	}

	@Override
	public long findWarningOrderCountByBizType(String bizType) {
		Query query = new Query();
		query.addCriteria(Criteria.where("businessType").is(bizType));
    	query.addCriteria(Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_ON));
    	return template.count(query, WarningOrder.class);
	}

	@Override
	public long findCountByWarehouseId(String warehouseId) {
		Query query = new Query();
		query.addCriteria(Criteria.where("warehouseId").is(warehouseId));
		// Counts only this warehouse's orders whose warning is on.
		query.addCriteria(Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_ON));
		return template.count(query, WarningOrder.class);
	}

	@Override
	public long findCountByWarning() {
		Query query = new Query();
		query.addCriteria(Criteria.where("warningState").is(WmpowlConstant.WARNING_STATUS_ON));
		return template.count(query, WarningOrder.class);
	}

	@Override
	public WarningOrder findWaringOrderById(String id) {
    	// Returns null when no order has this id.
    	return template.findById(id, WarningOrder.class);
	}
	
	
}
