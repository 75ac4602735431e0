package com.teldavo.wmpowl.dal.dao;

import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.MonitorLogGroup;

import java.util.List;

public interface MonitorLogDAO {

    public void insert(MonitorLog monitorLog);

    /**
     * Returns the logs of one collection, grouped by docId.
     */
    List<MonitorLogGroup> findGroupByDocId(int tableIndex);

    void deleteMonitorLogByIds(List<String> ids);
}
