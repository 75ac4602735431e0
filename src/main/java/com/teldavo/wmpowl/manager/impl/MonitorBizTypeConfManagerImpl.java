/*
 * Delegates reads of business-type configuration to MonitorBizTypeConfDAO and checks the lookup
 * key first.
 */
package com.teldavo.wmpowl.manager.impl;

import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.dal.dao.MonitorBizTypeConfDAO;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class MonitorBizTypeConfManagerImpl implements MonitorBizTypeConfManager {

	@Resource
	private MonitorBizTypeConfDAO monitorBizTypeConfDAO;
	
	@Override
	public MonitorBizTypeConf findByBusinessType(String businessType) {
		// Spring's Assert.hasText throws IllegalArgumentException for a null, empty or
		// whitespace-only type such as " ", before the DAO is queried.
		Assert.hasText(businessType,"businessType必须有值");
		return monitorBizTypeConfDAO.findByBusinessType(businessType);
	}

    @Override
    public List<MonitorBizTypeConf> findAll() {
        return monitorBizTypeConfDAO.findAll();
    }

}
