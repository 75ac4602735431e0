/*
 * A Spring Data repository for MonitorBizTypeConf with String ids. findByBusinessType is a derived
 * query on the indexed field and expects a single match.
 */
package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface MonitorBizTypeConfDAO extends org.springframework.data.repository.Repository<MonitorBizTypeConf, String> {
    public void insert(MonitorBizTypeConf monitorBizTypeConf);

    public MonitorBizTypeConf findByBusinessType(String bizType);

    List<MonitorBizTypeConf> findAll();

}
