/*
 * Drives the monitor pipeline end to end inside the Spring test context. LogCollectionThread pulls
 * log groups from an SlsStub HTTP server through the real Log Service client and stores them as
 * MonitorLogs. The merger threads turn stored logs into warning or success orders, and the
 * after-merge checkers switch late orders on. One SlsStub server and its data file are shared by
 * the whole class, while seed drops the Mongo database and empties the file before each test.
 * Every thread is run by calling call() on the test thread, so each assertion sees a finished
 * step.
 */
package com.teldavo.wmpowl.biz;

import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.Shard;
import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.HttpServer;
import com.teldavo.wmpowl.TestContext;
import com.teldavo.wmpowl.biz.check.AfterMergeWarningChecker;
import com.teldavo.wmpowl.biz.factory.MonitorLogThreadFactory;
import com.teldavo.wmpowl.biz.gather.LogCollectionThread;
import com.teldavo.wmpowl.biz.merger.MonitorLogMergerThread;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.LogShard;
import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.common.dto.MonitorLog;
import com.teldavo.wmpowl.common.dto.SuccessOrder;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.teldavo.wmpowl.core.diamond.AliyunProps;
import com.teldavo.wmpowl.manager.LogShardManager;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;
import com.teldavo.wmpowl.manager.MonitorLogManager;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Resource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import stubs.SlsStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Collect, merge and check through the program's threads, managers and DAOs; the
 * real Log Service client reads from the Log Service stand-in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = TestContext.class)
public class MonitorPipelineTest {

    /**
     * Business type used in the seeded config, in the WH1 rule and in every record id; ids have
     * the form warehouse|C|order|P#type#time.
     */
    private static final String TYPE = "WMS_ORDER_CONFIRM";

    /**
     * JSON-lines data file that the SlsStub server reads again on every request, so appendLog
     * makes new log groups visible without a restart.
     */
    private static File logFile;

    /**
     * Started once for the class on a free port; collector() reads the bound port back from it.
     */
    private static HttpServer sls;

    @Resource
    private MongoTemplate mongoTemplate;
    @Resource
    private LogShardManager logShardManager;
    @Resource
    private MonitorLogManager monitorLogManager;
    @Resource
    private WarehouseWarningRulesDOManager warehouseWarningRulesDOManager;
    @Resource
    private MonitorBizTypeConfManager monitorBizTypeConfManager;
    @Resource
    private WarningOrderManager warningOrderManager;

    @BeforeClass
    public static void startLogService() throws Exception {
        logFile = File.createTempFile("sls-logs", ".jsonl");
        logFile.deleteOnExit();
        // Port 0 lets the system pick a free port. With one shard the collector reads a single
        // shard whose keys are %032x of 0 and 1, the range later passed to logShardManager.find.
        sls = SlsStub.start(0, logFile, 1);
    }

    @AfterClass
    public static void stopLogService() {
        sls.stop(0);
    }

    @Before
    public void seed() throws Exception {
        // Dropping the whole database clears stored logs, shard positions and orders, so a test
        // cannot see another test's results.
        mongoTemplate.getDb().dropDatabase();
        // Truncating the shared data file gives each test's collector an empty log store to start
        // from.
        Files.write(logFile.toPath(), new byte[0]);
        MonitorBizTypeConf conf = new MonitorBizTypeConf();
        conf.setBusinessType(TYPE);
        conf.setNetNodes(Arrays.asList("WMS", "OMS", "TMS"));
        // The checker test places orders 31 and 29 minutes old on either side of this value.
        conf.setTimeout(30);
        mongoTemplate.insert(conf);
        WarehouseWarningRulesDO rule = new WarehouseWarningRulesDO();
        rule.setWarehouseId("WH1");
        rule.setConfig(ImmutableMap.of(TYPE, conf));
        mongoTemplate.insert(rule);
        // WH2 has a rule but no config map; the merge test uses it for logs that must not become
        // orders.
        WarehouseWarningRulesDO noConfig = new WarehouseWarningRulesDO();
        noConfig.setWarehouseId("WH2");
        mongoTemplate.insert(noConfig);
    }

    @Test
    public void collectStoresValidRecordsAndResumesFromTheLastLogTime() throws Exception {
        // Log times in the data file are epoch seconds, so the test clock is taken in seconds too.
        long now = System.currentTimeMillis() / 1000;
        appendLog(now - 100, record("WH1|C|A1|P#" + TYPE + "#1000", "WMS", 1, 1000));
        // One message holding two records: the first is complete, the second has no sendTime.
        appendLog(now - 50, "[{\"id\":\"WH1|C|A2|P#" + TYPE + "#1000\",\"local\":\"WMS\",\"status\":1,\"sendTime\":1000},"
                + "{\"id\":\"WH1|C|A3|P#" + TYPE + "#1000\",\"local\":\"WMS\",\"status\":1}]");
        // WH9 has no warehouse rule, so this record must not be stored.
        appendLog(now - 10, record("WH9|C|A4|P#" + TYPE + "#1000", "WMS", 1, 1000));
        LogCollectionThread collector = collector();

        collector.call();

        // The stored docId is the id without its last #-part, so WH1|C|A1|P#TYPE#1000 is kept
        // under WH1|C|A1|P#TYPE.
        assertEquals(1, logsOf("WH1|C|A1|P#" + TYPE).size());
        // records of one message before an invalid one stay; the invalid one and the warehouse
        // without a rule are not stored
        assertEquals(1, logsOf("WH1|C|A2|P#" + TYPE).size());
        assertEquals(0, logsOf("WH1|C|A3|P#" + TYPE).size());
        assertEquals(0, logsOf("WH9|C|A4|P#" + TYPE).size());
        MonitorLog stored = logsOf("WH1|C|A1|P#" + TYPE).get(0);
        // The warehouse and order code come from the first and third |-parts, and the trailing
        // 1000 of the id becomes the source time.
        assertEquals("WH1", stored.getWarehouseId());
        assertEquals("A1", stored.getOrderCode());
        assertEquals(Long.valueOf(1000), stored.getSourceTime());
        // The shard position takes the time of the last group read, now - 10, even though that
        // group's only record was rejected.
        assertEquals(now - 10, logShardManager.find(0, String.format("%032x", 0), String.format("%032x", 1)).getLastElementTime());

        appendLog(now, record("WH1|C|A5|P#" + TYPE + "#1000", "WMS", 1, 1000));
        // A second call on the same collector must read only the group appended after the stored
        // position.
        collector.call();

        // A1 still has exactly one log, so the groups from the first call were not stored again.
        assertEquals(1, logsOf("WH1|C|A1|P#" + TYPE).size());
        assertEquals(1, logsOf("WH1|C|A5|P#" + TYPE).size());
        assertEquals(now, logShardManager.find(0, String.format("%032x", 0), String.format("%032x", 1)).getLastElementTime());
        // The one shard's position is updated in place rather than added as a second LogShard
        // document.
        assertEquals(1, mongoTemplate.count(new Query(), LogShard.class));
    }

    @Test
    public void mergeBuildsOrdersFromLogGroupsAndDeletesTheirLogs() throws Exception {
        String ok = "WH1|C|OK|P#" + TYPE;
        String failed = "WH1|C|FAIL|P#" + TYPE;
        String noConfig = "WH2|C|NC|P#" + TYPE;
        // These logs are written through the manager, skipping collection. OK reports WMS and OMS,
        // FAIL reports only WMS, and NC belongs to the warehouse without a config.
        insertLog(ok, "WMS", 1, 100L);
        insertLog(ok, "OMS", 1, 101L);
        insertLog(failed, "WMS", 1, 100L);
        insertLog(noConfig, "WMS", 1, 100L);
        // All four mergers are run in turn, so the logs are reached whichever merger's collection
        // range holds them.
        runAll(mergers());

        WarningOrder open = warningOrderManager.findWaringOrderByDocId(ok);
        // Two of three nodes succeeded and none failed, so the saved order is off and lists all
        // three configured nodes.
        assertEquals(WmpowlConstant.WARNING_STATUS_OFF, (int) open.getWarningState());
        assertEquals(3, open.getNetNodes().size());
        assertEquals("A order's logs are deleted once it is saved", 0, logsOf(ok).size());
        assertEquals("logs without a config stay for later", 1, logsOf(noConfig).size());
        assertNull(warningOrderManager.findWaringOrderByDocId(noConfig));

        // a node that never reported takes a failure after the order was saved and read back
        insertLog(failed, "OMS", -1, 102L);
        // TMS completes OK's three successes, which moves it from the warning orders to a success
        // order.
        insertLog(ok, "TMS", 1, 102L);
        runAll(mergers());

        assertEquals(WmpowlConstant.WARNING_STATUS_ON, (int) warningOrderManager.findWaringOrderByDocId(failed).getWarningState());
        assertNull(warningOrderManager.findWaringOrderByDocId(ok));
        WarningOrder success = warningOrderManager.findSuccessLogByDocId(ok);
        assertNotNull(success);
        // Exactly one SuccessOrder exists, so finishing the docId did not save it twice.
        assertEquals(1, mongoTemplate.count(Query.query(Criteria.where("docId").is(ok)), SuccessOrder.class));

        // logs read again for a finished docId make no new warning order
        insertLog(ok, "OMS", -1, 200L);
        runAll(mergers());
        assertNull(warningOrderManager.findWaringOrderByDocId(ok));
        // The finder returns null, yet the WarningOrder mapping holds exactly one document for OK,
        // so the rerun added none.
        assertEquals(1, mongoTemplate.count(Query.query(Criteria.where("docId").is(ok)), WarningOrder.class));
    }

    @Test
    public void checkTurnsOrdersOnOnlyAfterTheTimeout() throws Exception {
        // Source times are epoch milliseconds 31 and 29 minutes back, which puts LATE past the 30
        // set in seed and RECENT short of it.
        WarningOrder late = order("LATE", System.currentTimeMillis() - 31 * 60 * 1000L);
        WarningOrder recent = order("RECENT", System.currentTimeMillis() - 29 * 60 * 1000L);

        // Only the first checker from the factory is called.
        runAll(MonitorLogThreadFactory.getAfterMergeWarningCheckers(mergers()).subList(0, 1));

        // Reading back by getId() relies on insertWaringOrder leaving the saved id on the object
        // passed in.
        assertEquals(WmpowlConstant.WARNING_STATUS_ON, (int) warningOrderManager.findWaringOrderById(late.getId()).getWarningState());
        assertEquals(WmpowlConstant.WARNING_STATUS_OFF, (int) warningOrderManager.findWaringOrderById(recent.getId()).getWarningState());
    }

    @Test
    public void collectRejectsMalformedRecords() throws Exception {
        LogCollectionThread collector = collector();
        // The first four messages lack id, local, status and sendTime in turn. The rest have an id
        // with no time part, an extra #-part, fewer |-parts, a non-numeric time, or warehouse WH9,
        // which has no rule.
        String[] rejected = {
                "[{\"local\":\"WMS\",\"status\":1,\"sendTime\":1}]",
                "[{\"id\":\"WH1|C|R|P#" + TYPE + "#1\",\"status\":1,\"sendTime\":1}]",
                "[{\"id\":\"WH1|C|R|P#" + TYPE + "#1\",\"local\":\"WMS\",\"sendTime\":1}]",
                "[{\"id\":\"WH1|C|R|P#" + TYPE + "#1\",\"local\":\"WMS\",\"status\":1}]",
                record("WH1|C|R|P#" + TYPE, "WMS", 1, 1),
                record("WH1|C|R|P#" + TYPE + "#1#2", "WMS", 1, 1),
                record("WH1|C|R#" + TYPE + "#1", "WMS", 1, 1),
                record("WH1|C|R|P#" + TYPE + "#x", "WMS", 1, 1),
                record("WH9|C|R|P#" + TYPE + "#1", "WMS", 1, 1)};
        for (String message : rejected) {
            try {
                // The message is passed straight to the parser, bypassing the Log Service client.
                collector.parseAndAddMonitorLog(message);
                fail("accepted " + message);
            } catch (Exception expected) {
                // rejected as it should be
            }
        }
        // An id with no |-parts and another business type is accepted with status 0. It is stored
        // under OTHER#OTHER_TYPE without a warehouse id.
        collector.parseAndAddMonitorLog(record("OTHER#OTHER_TYPE#5", "X", 0, 1));
        assertEquals(1, logsOf("OTHER#OTHER_TYPE").size());
        assertNull(logsOf("OTHER#OTHER_TYPE").get(0).getWarehouseId());
    }

    /**
     * Builds the real SDK Client against the SlsStub port, lists its single shard and takes the
     * one collection thread the factory makes for it.
     */
    private LogCollectionThread collector() throws Exception {
        AliyunProps props = new AliyunProps();
        props.setEndPoint("localhost:" + sls.getAddress().getPort());
        // Any key works, since SlsStub does not check signatures.
        props.setAccessKeyId("id");
        props.setAccessKeySecret("secret");
        props.setProject("wmpowl");
        props.setLogstore("monitor-log");
        Client client = new Client(props.getEndPoint(), props.getAccessKeyId(), props.getAccessKeySecret());
        Shard shard = client.ListShard(props.getProject(), props.getLogstore()).GetShards().get(0);
        return MonitorLogThreadFactory.getLogCollectionThreads(logShardManager, monitorLogManager,
                warehouseWarningRulesDOManager, Arrays.asList(shard), client, props).get(0);
    }

    private List<MonitorLogMergerThread> mergers() {
        AliyunProps props = new AliyunProps();
        props.setMergerNum(4);
        return MonitorLogThreadFactory.getMonitorLogMergerThreads(monitorLogManager, monitorBizTypeConfManager,
                warehouseWarningRulesDOManager, warningOrderManager, props);
    }

    /**
     * Runs each task in list order on the calling thread; an exception from one stops the rest.
     */
    private static void runAll(List<? extends Callable<Object>> tasks) throws Exception {
        for (Callable<Object> task : tasks) {
            task.call();
        }
    }

    /**
     * Reads a docId's logs from the collection chosen by its hash. The remainder is taken before
     * abs, so the index stays in 0..N-1: with N = 128, a hashCode of -130 gives -2, then 2, then
     * monitorLog_0002.
     */
    private List<MonitorLog> logsOf(String docId) {
        return mongoTemplate.find(Query.query(Criteria.where("docId").is(docId)), MonitorLog.class,
                String.format("monitorLog_%04d", Math.abs(docId.hashCode() % WmpowlConstant.MONGODB_COLLECTION_NUM)));
    }

    /**
     * Stores a log directly. The warehouse id is the docId's first three characters, so docIds
     * here must start with a three-character warehouse such as WH1.
     */
    private void insertLog(String docId, String local, int status, long sendTime) {
        MonitorLog log = new MonitorLog();
        log.setDocId(docId);
        log.setWarehouseId(docId.substring(0, 3));
        log.setBusinessType(TYPE);
        log.setLocal(local);
        log.setStatus(status);
        log.setSendTime(sendTime);
        log.setSourceTime(sendTime);
        monitorLogManager.insert(log);
    }

    /**
     * Inserts an order in state off with the given source time in milliseconds and returns the
     * same object.
     */
    private WarningOrder order(String docId, long sourceTime) {
        WarningOrder order = new WarningOrder();
        order.setDocId(docId);
        order.setBusinessType(TYPE);
        order.setSourceTime(sourceTime);
        order.setWarningState(WmpowlConstant.WARNING_STATUS_OFF);
        warningOrderManager.insertWaringOrder(order);
        return order;
    }

    /**
     * One-record message in the collector's format: a JSON array of one object with id, local,
     * status and sendTime.
     */
    private static String record(String id, String local, int status, long sendTime) {
        return "[{\"id\":\"" + id + "\",\"local\":\"" + local + "\",\"status\":" + status + ",\"sendTime\":" + sendTime + "}]";
    }

    /**
     * Appends one log group to shard 0 in SlsStub's line format, with the record array following a
     * text prefix inside the message field. Only double quotes are escaped, so messages must not
     * hold backslashes or line breaks.
     */
    private static void appendLog(long time, String message) throws Exception {
        String line = "{\"shard\":0,\"time\":" + time + ",\"contents\":{\"message\":\"m message:"
                + message.replace("\"", "\\\"") + "\"}}\n";
        Files.write(logFile.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }
}
