/*
 * Exercises MonitorLogOrderMerger alone, without Spring or Mongo. Each test builds one merger from
 * a config with WMS, OMS and TMS and feeds it single MonitorLogs or saved WarningOrders through
 * merge. It then reads getStatus and the result's warning state. The last test checks only the
 * factory's validation of mergerNum and the collection range it gives each merger.
 */
package com.teldavo.wmpowl.biz.merger;

import com.teldavo.wmpowl.biz.factory.MonitorLogThreadFactory;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.NetNode;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.teldavo.wmpowl.core.diamond.AliyunProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The status rules of the order and node mergers, and the merger count check of the factory.
 */
public class MergerRulesTest {

    private static final String DOC = "WH1|C|O|P#WMS_ORDER_CONFIRM";

    @Test
    public void anErrorStaysUntilEveryNodeSucceeds() {
        MonitorLogOrderMerger merger = new MonitorLogOrderMerger(conf());
        // A failure from any one node is enough for ERROR with the warning on.
        merger.merge(log("WMS", -1, 10));
        assertState(merger, OrderLogStatus.ERROR, WmpowlConstant.WARNING_STATUS_ON);

        // Later status-0 logs from two nodes do not clear the error.
        merger.merge(log("WMS", 0, 20));
        merger.merge(log("OMS", 0, 20));
        assertState(merger, OrderLogStatus.ERROR, WmpowlConstant.WARNING_STATUS_ON);

        // This WMS success at 5 is older than its failure at 10. Even so, once all three nodes
        // succeed the state is SUCCESS and the warning vanishes.
        merger.merge(log("WMS", 1, 5));
        merger.merge(log("OMS", 1, 30));
        merger.merge(log("TMS", 1, 30));
        assertState(merger, OrderLogStatus.SUCCESS, WmpowlConstant.WARNING_STATUS_VANISH);

        // A failure arriving after SUCCESS leaves the state unchanged.
        merger.merge(log("TMS", -1, 40));
        assertState(merger, OrderLogStatus.SUCCESS, WmpowlConstant.WARNING_STATUS_VANISH);
    }

    @Test
    public void aSavedOrderTakesLaterLogsByNodeAndTime() {
        MonitorLogOrderMerger merger = new MonitorLogOrderMerger(conf());
        // Saved order: WMS succeeded at 50, OMS reported 0 at 50, and TMS never reported.
        merger.merge(saved(node("WMS", 1, 50L), node("OMS", 0, 50L), node("TMS", 0, null)));

        // OMS fails at 40, before its saved time of 50, and UNKNOWN is not a configured node, so
        // neither changes the state.
        merger.merge(log("OMS", -1, 40));
        merger.merge(log("UNKNOWN", -1, 60));
        assertState(merger, OrderLogStatus.NORMAL, WmpowlConstant.WARNING_STATUS_OFF);

        // A log for another docId is ignored.
        MonitorLog other = log("TMS", -1, 60);
        other.setDocId("OTHER");
        merger.merge(other);
        assertState(merger, OrderLogStatus.NORMAL, WmpowlConstant.WARNING_STATUS_OFF);

        // a node that never reported has no feedback time and takes the failure
        MonitorLog failure = log("TMS", -1, 60);
        failure.setSourceTime(90L);
        merger.merge(failure);
        assertState(merger, OrderLogStatus.ERROR, WmpowlConstant.WARNING_STATUS_ON);
        // The result's sourceTime becomes 90 from the failing log, not the saved 100.
        assertEquals(Long.valueOf(90), merger.getResult().getSourceTime());
        assertEquals(3, merger.getResult().getNetNodes().size());
        // Nodes keep their saved order, so index 2 is TMS.
        assertEquals(Integer.valueOf(-1), merger.getResult().getNetNodes().get(2).getFeedbackResult());
    }

    @Test
    public void aConfiguredNodeMissingFromASavedOrderJoinsAndCounts() {
        MonitorLogOrderMerger merger = new MonitorLogOrderMerger(conf());
        // The saved order lacks TMS, which is a configured node.
        merger.merge(saved(node("WMS", 1, 50L), node("OMS", 1, 50L)));

        merger.merge(log("TMS", -1, 60));
        assertState(merger, OrderLogStatus.ERROR, WmpowlConstant.WARNING_STATUS_ON);
        assertEquals(3, merger.getResult().getNetNodes().size());
    }

    @Test
    public void anotherSavedOrderIsMergedNodeByNode() {
        MonitorLogOrderMerger merger = new MonitorLogOrderMerger(conf());
        merger.merge(saved(node("WMS", 1, 50L), node("OMS", 0, null), node("TMS", 0, null)));

        // an unknown node is skipped and a node with a time replaces one with none
        merger.merge(saved(node("UNKNOWN", 1, 70L), node("OMS", -1, 60L), node("TMS", 0, null)));
        assertState(merger, OrderLogStatus.ERROR, WmpowlConstant.WARNING_STATUS_ON);
        // Node state is looked up by node name through getNetNodeMap.
        assertEquals(Integer.valueOf(-1), merger.getNetNodeMap().get("OMS").getNetNode().getFeedbackResult());
    }

    @Test
    public void mergerCountMustDivideTheCollections() {
        // null, 0 and 3 must each throw IllegalArgumentException. Null managers are enough, as the
        // valid call below also shows.
        for (Integer mergerNum : new Integer[] {null, 0, 3}) {
            AliyunProps props = new AliyunProps();
            props.setMergerNum(mergerNum);
            try {
                MonitorLogThreadFactory.getMonitorLogMergerThreads(null, null, null, null, props);
                fail("accepted mergerNum " + mergerNum);
            } catch (IllegalArgumentException expected) {
                // startup stops here
            }
        }
        AliyunProps props = new AliyunProps();
        props.setMergerNum(4);
        List<MonitorLogMergerThread> mergers = MonitorLogThreadFactory.getMonitorLogMergerThreads(null, null, null, null, props);
        assertEquals(4, mergers.size());
        // Merger 3 starts at 3 × 32 = 96 and ends at 127 inclusive, so each of the four mergers
        // covers 32 collection numbers.
        assertEquals(96, mergers.get(3).getCollectionStartNum());
        assertEquals(127, mergers.get(3).getCollectionEndNum());
    }

    private static void assertState(MonitorLogOrderMerger merger, OrderLogStatus status, int warningState) {
        assertEquals(status, merger.getStatus());
        assertEquals(Integer.valueOf(warningState), merger.getResult().getWarningState());
    }

    /**
     * Saved order with source time 100 and warning off. The nodes go into an ArrayList because
     * Arrays.asList alone is fixed-size.
     */
    private static WarningOrder saved(NetNode... nodes) {
        WarningOrder saved = new WarningOrder();
        saved.setDocId(DOC);
        saved.setSourceTime(100L);
        saved.setWarningState(WmpowlConstant.WARNING_STATUS_OFF);
        saved.setNetNodes(new ArrayList<>(Arrays.asList(nodes)));
        return saved;
    }

    private static MonitorBizTypeConf conf() {
        MonitorBizTypeConf conf = new MonitorBizTypeConf();
        conf.setBusinessType("WMS_ORDER_CONFIRM");
        conf.setNetNodes(Arrays.asList("WMS", "OMS", "TMS"));
        return conf;
    }

    private static MonitorLog log(String local, int status, long sendTime) {
        MonitorLog log = new MonitorLog();
        log.setDocId(DOC);
        log.setLocal(local);
        log.setStatus(status);
        log.setSendTime(sendTime);
        log.setSourceTime(100L);
        return log;
    }

    /**
     * A null time marks a node that never reported.
     */
    private static NetNode node(String name, int result, Long time) {
        NetNode node = new NetNode();
        node.setNodeName(name);
        node.setFeedbackResult(result);
        node.setFeedbackTime(time);
        return node;
    }
}
