package com.teldavo.wmpowl.common.dto;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Id;

/**
 * The logs of one docId as grouped by the aggregation; the id is the grouped docId.
 */
public class MonitorLogGroup implements Serializable {

    private static final long serialVersionUID = 3741603982383516983L;

    @Id
    private String id;

    private List<MonitorLog> logs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<MonitorLog> getLogs() {
        return logs;
    }

    public void setLogs(List<MonitorLog> logs) {
        this.logs = logs;
    }
}
