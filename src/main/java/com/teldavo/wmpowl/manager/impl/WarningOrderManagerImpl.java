/*
 * Manages warning orders through WarningOrderDAO and sends DingTalk text alerts. Queries and
 * counts go to the DAO. insertSuccess copies an order into the success store and then deletes the
 * warning order. findWarningOrderMapByBizType builds per-business-type counts from
 * MonitorBizTypeConfManager's list. Both sendDingtalk overloads format text, wrap it as a JSON
 * text message, POST it and log the outcome, and only the order-list overload marks orders as sent
 * after a 200 reply.
 */
package com.teldavo.wmpowl.manager.impl;

import com.alibaba.fastjson.JSON;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.common.dto.SuccessOrder;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.teldavo.wmpowl.common.vo.SpringDataPageable;
import com.teldavo.wmpowl.dal.dao.WarningOrderDAO;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;
import com.teldavo.wmpowl.utils.DateTools;
import com.teldavo.wmpowl.utils.DozerBeanMapperUtil;
import com.teldavo.wmpowl.utils.StringTools;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class WarningOrderManagerImpl implements WarningOrderManager {
	@Resource
	private WarningOrderDAO            warningOrderDAO;
	@Resource
	private MonitorBizTypeConfManager  monitorBizTypeConfManager;
    private static Logger              logger = LoggerFactory.getLogger(WarningOrderManagerImpl.class);

	@Override
	public Page<WarningOrder> findPage(int number, int size,
			String businessType, String warehouseId,String orderCode) {
		SpringDataPageable pageable = new SpringDataPageable();
		pageable.setPagenumber(number);
		pageable.setPagesize(size);
		 // Only non-blank orderCodes go through escapeExprSpecialWord; blank values reach the DAO
		 // unchanged.
		 if (StringUtils.isNotBlank(orderCode)) {
			 orderCode = StringTools.escapeExprSpecialWord(orderCode);
		 }
		return warningOrderDAO.findAll(pageable,
				businessType, warehouseId,orderCode);
	}

	@Override
	public void insertWaringOrder(WarningOrder warningOrder) {
		warningOrderDAO.insert(warningOrder);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.teldavo.wmpowl.manager.WarningOrderManager#findSuccessLogByDocId(java
	 * .lang.String)
	 */
	@Override
	public WarningOrder findSuccessLogByDocId(String docId) {
		return warningOrderDAO.findSuccessLogByDocId(docId);
	}

	@Override
	public WarningOrder findWaringOrderByDocId(String docId) {
		return warningOrderDAO.findWaringOrderByDocId(docId);
	}

	@Override
	public void insertSuccess(WarningOrder warningOrder) {
		// A null, empty or blank doc id throws IllegalArgumentException before anything is copied
		// or written.
		Assert.hasText(warningOrder.getDocId(), "必须要有回传主键");
		
		// Dozer copies the matching fields of the warning order into a new SuccessOrder, which
		// gets an id of its own.
		SuccessOrder successOrder = DozerBeanMapperUtil.getMapper().map(
				warningOrder, SuccessOrder.class);
		// Clearing the copied id means the success record does not carry the warning order's id
		// into the insert.
		successOrder.setId(null);
		warningOrderDAO.insertSuccessOrder(successOrder);

		// The warning order is deleted only once the success record is stored, so if the insert
		// fails the warning order remains.
		if(warningOrder.getId() != null){
			warningOrderDAO.deleteWarningOrderById(warningOrder.getId());
		}
	}

	@Override
	public void updateWarningOrder(WarningOrder warningOrder) {
		// Both the record id and the doc id must be non-blank, so a partly filled order is
		// rejected before the update reaches the DAO.
		Assert.hasText(warningOrder.getId(), "必须要按主键更新");
		Assert.hasText(warningOrder.getDocId(), "必须要有回传主键");
		warningOrderDAO.updateWarningOrder(warningOrder);
	}

	@Override
	public void updateUncheckWraningOrder(String businessType, int timeout) {
		warningOrderDAO.updateUncheckWraningOrder(businessType, timeout);
	}

	public List<WarningOrder> findWarningOrderList() {
		return warningOrderDAO.findWarningOrderList();
	}
	
	
	
	/**
	 * Builds one entry per configured business type, holding its warning-order count. No configs
	 * gives an empty map. A business type listed twice keeps only its last count, so configs A, B,
	 * A give two keys.
	 */
	public Map<String,Long> findWarningOrderMapByBizType(){
		
		List<MonitorBizTypeConf> confList = this.monitorBizTypeConfManager.findAll();
		Map<String,Long> map = new HashMap<String,Long>();
		if(CollectionUtils.isNotEmpty(confList)){
			for(MonitorBizTypeConf conf:confList){
				map.put(conf.getBusinessType(), warningOrderDAO.findWarningOrderCountByBizType(conf.getBusinessType()));
			}
		}
		
		return map;
	}
	
	
	
	/**
	 * Notifies DingTalk about specific warning orders and marks them through updateByDingSend on
	 * HTTP 200. Any other status, or an I/O failure, is only logged and leaves the orders
	 * unmarked.
	 */
	public void sendDingtalk(String url,List<WarningOrder> list) {
		String text = formatMsg(list);
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("Content-Type", "application/json; charset=utf-8");
		Map<String, Object> items = new HashMap<String, Object>();
		items.put("msgtype", "text");
		Map<String, String> textContent = new HashMap<String, String>();
		// An empty list formats to an empty string, so it fails here with IllegalArgumentException
		// before any request is sent.
		if (StringUtils.isBlank(text)) {
			throw new IllegalArgumentException("text should not be blank");
		}
		textContent.put("content", text);
		items.put("text", textContent);
		// The body is a DingTalk text message: msgtype "text" plus a text object whose content is
		// the formatted string.
		String textMsg = JSON.toJSONString(items);
		StringEntity se = new StringEntity(textMsg, "utf-8");

		httppost.setEntity(se);
		HttpResponse response = null;
		try {
			// A new client is built for each send, and the response body is read only on a 200
			// reply.
			response = new DefaultHttpClient().execute(httppost);

			if (response.getStatusLine().getStatusCode() == 200) {
				// Orders are marked before the body is read for logging, so an I/O error while
				// reading it is logged with the orders already marked.
				warningOrderDAO.updateByDingSend(list);
				logger.info("dingding send success, result = "
						+ EntityUtils.toString(response.getEntity(), "utf-8"));
			} else {
				logger.warn("dingding send error http status = "
						+ response.getStatusLine().getStatusCode());
			}

		} catch (ClientProtocolException e) {
			logger.error(" HttpClient ClientProtocolException info "
					+ e.getMessage());
		} catch (IOException e) {
			logger.error(" HttpClient io error " + e.getMessage());
		}
	}
	
	/**
	 * Each order becomes a numbered block, so two orders give blocks starting 【1】 and 【2】. Each
	 * block holds the source time, business type, doc id and a fixed detail link that does not
	 * include the doc id.
	 */
	private String formatMsg(List<WarningOrder> list){
		
		StringBuilder sb = new StringBuilder();
		int i=1;
		for(WarningOrder wo:list){
			sb.append("【" + i + "】");
			sb.append("来源时间: " + DateTools.dateFormat(wo.getSourceTime())
					+ "\n");
			sb.append("业务类型: " + wo.getBusinessType() + "\n");
			sb.append("预警订单号: " + wo.getDocId() + "\n");
			sb.append("详情网址: " + "http://203.0.113.12:9494/warning/"
					+ " \n");
			i++;
		}
		return sb.toString();
	}
	
	
     /**
      * Sends counts per business type and, unlike the list overload, never marks any orders,
      * whatever the response.
      */
     public void sendDingtalk(String url,Map<String,Long> map){
    	 
    	 String text = formatMsg(map);
 		HttpPost httppost = new HttpPost(url);
 		httppost.addHeader("Content-Type", "application/json; charset=utf-8");
 		Map<String, Object> items = new HashMap<String, Object>();
 		items.put("msgtype", "text");
 		Map<String, String> textContent = new HashMap<String, String>();
 		// formatMsg always starts with a timestamp line, so this check does not fire even for an
 		// empty map, which sends just that header.
 		if (StringUtils.isBlank(text)) {
 			throw new IllegalArgumentException("text should not be blank");
 		}
 		textContent.put("content", text);
 		items.put("text", textContent);
 		String textMsg = JSON.toJSONString(items);
 		StringEntity se = new StringEntity(textMsg, "utf-8");

 		httppost.setEntity(se);
 		HttpResponse response = null;
 		try {
 			response = new DefaultHttpClient().execute(httppost);

 			if (response.getStatusLine().getStatusCode() == 200) {
 				logger.info("dingding send success, result = "
 						+ EntityUtils.toString(response.getEntity(), "utf-8"));
 			} else {
 				logger.warn("dingding send error http status = "
 						+ response.getStatusLine().getStatusCode());
 			}

 		} catch (ClientProtocolException e) {
 			logger.error(" HttpClient ClientProtocolException info "
 					+ e.getMessage());
 		} catch (IOException e) {
 			logger.error(" HttpClient io error " + e.getMessage());
 		}
     	 
     }
     
     /**
      * Starts with the current notification time, then adds one numbered block per entry in the
      * map's iteration order. For example, {A=3} gives 【1】 with type A, count 3 and WARNING_URL
      * followed by A.
      */
     private String formatMsg(Map<String,Long> map){
    	 
 		StringBuilder sb = new StringBuilder();
 		sb.append("预警通知时间: "+DateTools.dateFormat(new Date().getTime())+"\n");
 		int i=1;
 		for(Map.Entry<String, Long> entry:map.entrySet()){
 			sb.append("【" + i + "】");
 			sb.append("业务类型: " + entry.getKey()+ "\n");
 			sb.append("预警数量: " + entry.getValue() + "\n");
 			sb.append("详情网址: " + WmpowlConstant.WARNING_URL+entry.getKey() + "\n");
 	
 			i++;
 		}
 		return sb.toString();
     }

	@Override
	public long findCountByBizType(String businessType) {
		return warningOrderDAO.findWarningOrderCountByBizType(businessType);
	}

	@Override
	public long findCountByWarehouseId(String warehouseId) {
		return warningOrderDAO.findCountByWarehouseId(warehouseId);
	}

	@Override
	public long findCountByWarning() {
		return warningOrderDAO.findCountByWarning();
	}

	@Override
	public WarningOrder findWaringOrderById(String id) {
		
		return warningOrderDAO.findWaringOrderById(id);
	}

}
