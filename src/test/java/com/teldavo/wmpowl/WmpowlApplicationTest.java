/*
 * Boots the full application in-process against local MongoDB and HTTP servers and drives it
 * through its pages, its scheduled task methods and its managers. start brings up MongoDB, the log
 * service, DingTalk and WMS before SpringApplication.run, so the application finds them while it
 * starts; stop closes the application before taking them down. Each test inserts its own warning
 * orders through order, reads pages through get and counts rows with rows. clearOrders empties the
 * order collection first, but shards, rules and DingTalk texts carry over between tests, so post
 * counts are measured as differences.
 */
package com.teldavo.wmpowl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.teldavo.wmpowl.biz.LogCollectionApp;
import com.teldavo.wmpowl.biz.task.TimingTask;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.LogShard;
import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.common.dto.NetNode;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.teldavo.wmpowl.core.diamond.AliyunProps;
import com.teldavo.wmpowl.manager.WarningOrderManager;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.fluent.Request;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.util.ReflectionTestUtils;

import stubs.DingTalkStub;
import stubs.MongoStub;
import stubs.SlsStub;
import stubs.WmsStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The whole program as WmpowlApplication starts it, against the stand-ins on the ports its
 * Diamond files name: start, the pages, the DingTalk posts and the warehouse sync.
 */
public class WmpowlApplicationTest {

    private static MongoServer mongo;
    private static HttpServer sls;
    private static DingTalkStub dingTalk;
    private static HttpServer wms;
    private static EmbeddedWebApplicationContext context;
    /**
     * Taken from the application context, so the tests read and write the same database the
     * application uses.
     */
    private static MongoTemplate mongoTemplate;
    private static String site;

    @BeforeClass
    public static void start() throws Exception {
        // Every server is bound before the application starts, because the application connects to
        // them while it starts.
        mongo = MongoStub.start(27117, new File("stubs/mongo-seed.json"), "wmpowl");
        File logs = File.createTempFile("sls-logs", ".jsonl");
        logs.deleteOnExit();
        // The last argument is the number of shards the log service reports; the first test waits
        // for two.
        sls = SlsStub.start(18081, logs, 2);
        dingTalk = DingTalkStub.start(18082);
        wms = WmsStub.start(18083, new File("stubs/warehouses.xml"), "wmpowl-stub-salt");
        // Port 0 lets the embedded container pick a free port; site is built from the port
        // actually bound.
        context = (EmbeddedWebApplicationContext) SpringApplication.run(WmpowlApplication.class, "--server.port=0");
        mongoTemplate = context.getBean(MongoTemplate.class);
        site = "http://localhost:" + context.getEmbeddedServletContainer().getPort();
    }

    @AfterClass
    public static void stop() {
        // The application closes first, so it stops calling the servers before they go away.
        context.close();
        sls.stop(0);
        dingTalk.server.stop(0);
        wms.stop(0);
        mongo.shutdownNow();
    }

    @Before
    public void clearOrders() {
        // Only warning orders are cleared; other collections keep what earlier tests left.
        mongoTemplate.remove(new Query(), WarningOrder.class);
    }

    @Test
    public void startListsTheShardsAndRunsACollectorForEach() throws Exception {
        // Collectors start in the background, so this polls up to 100 times, 100 ms apart (about
        // ten seconds), for both shards to be recorded.
        for (int i = 0; i < 100 && mongoTemplate.count(new Query(), LogShard.class) < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, mongoTemplate.count(new Query(), LogShard.class));

        // Port 0 binds any free port, and the last argument 0 makes this server report no shards.
        HttpServer noShards = SlsStub.start(0, File.createTempFile("sls-logs", ".jsonl"), 0);
        try {
            LogCollectionApp app = new LogCollectionApp();
            AliyunProps props = AliyunProps.getInstanceFromDiamond();
            props.setEndPoint("localhost:" + noShards.getAddress().getPort());
            // The field is set by reflection because this app is built with new, outside Spring,
            // so nothing injects it.
            ReflectionTestUtils.setField(app, "aliyunProps", props);
            app.start();
            // fail throws an AssertionError, which the catch below does not take, so a start that
            // succeeds fails the test.
            fail("started without shards");
        } catch (IllegalArgumentException expected) {
            assertEquals("获取日志分片失败！", expected.getMessage());
        } finally {
            noShards.stop(0);
        }
    }

    @Test
    public void listShowsOnOrdersByFilterAndPage() throws Exception {
        // Three ON orders and one OFF; every count below leaves out ORD-Abc-4.
        WarningOrder first = order("WH002", "WMS_ORDER_CONFIRM", "ORD-Abc-1", WmpowlConstant.WARNING_STATUS_ON);
        order("WH002", "TYPE_B", "ORD-B-2", WmpowlConstant.WARNING_STATUS_ON);
        order("WH001", "TYPE_B", "ORD-B-3", WmpowlConstant.WARNING_STATUS_ON);
        order("WH001", "WMS_ORDER_CONFIRM", "ORD-Abc-4", WmpowlConstant.WARNING_STATUS_OFF);

        assertEquals(3, rows(get("/warning/list")));
        assertEquals(2, rows(get("/warning/list?businessType=TYPE_B")));
        // abc matches ORD-Abc-1 despite the case, and ORD-Abc-4 is OFF, so one row is expected.
        String byCode = get("/warning/list?orderCode=abc");
        assertEquals(1, rows(byCode));
        // Each row links to the detail of the OMS node, the one built with result -1.
        assertTrue(byCode.contains("/warning/nodedetail?id=" + first.getId() + "&nodeName=OMS"));
        assertEquals(1, rows(get("/warning/list?warehouseId=WH001&businessType=TYPE_B")));
        // Three rows at two per page: page 2 of 2 holds the one row left and links back to
        // number=1.
        String secondPage = get("/warning/list?size=2&number=2");
        assertEquals(1, rows(secondPage));
        assertTrue(secondPage.contains("第 2 / 2 页"));
        assertTrue(secondPage.contains("number=1\">上一页"));
    }

    @Test
    public void biztypeCountsOnOrdersMostFirst() throws Exception {
        MonitorBizTypeConf typeB = new MonitorBizTypeConf();
        typeB.setBusinessType("TYPE_B");
        typeB.setBusinessName("类型B");
        // Gives TYPE_B the display name the page is checked for; the finally block removes it,
        // because clearOrders does not.
        mongoTemplate.insert(typeB);
        try {
            order("WH001", "WMS_ORDER_CONFIRM", "O1", WmpowlConstant.WARNING_STATUS_ON);
            order("WH001", "TYPE_B", "O2", WmpowlConstant.WARNING_STATUS_ON);
            order("WH001", "TYPE_B", "O3", WmpowlConstant.WARNING_STATUS_ON);
            order("WH001", "TYPE_B", "O4", WmpowlConstant.WARNING_STATUS_OFF);

            String page = get("/warning/biztype");
            // TYPE_B has two ON orders and WMS_ORDER_CONFIRM one; O4 is OFF and left out, so the
            // total is 2 + 1 = 3 and TYPE_B comes first.
            assertTrue(page, page.contains("类型B</a></td><td>2</td>"));
            assertTrue(page.contains("出库单确认</a></td><td>1</td>"));
            assertTrue(page.indexOf("类型B") < page.indexOf("出库单确认"));
            assertTrue(page.contains("告警总数: 3"));
        } finally {
            mongoTemplate.remove(typeB);
        }
    }

    @Test
    public void warehouseCountsOnOrdersMostFirst() throws Exception {
        order("WH002", "WMS_ORDER_CONFIRM", "O1", WmpowlConstant.WARNING_STATUS_ON);
        order("WH002", "WMS_ORDER_CONFIRM", "O2", WmpowlConstant.WARNING_STATUS_ON);
        order("WH001", "WMS_ORDER_CONFIRM", "O3", WmpowlConstant.WARNING_STATUS_ON);
        order("WH001", "WMS_ORDER_CONFIRM", "O4", WmpowlConstant.WARNING_STATUS_OFF);

        String page = get("/warning/warehouse");
        // WH002 has two ON orders and WH001 one once its OFF order is left out; the higher count
        // comes first, and the total is 3.
        assertTrue(page, page.contains("<td>WH002</td><td>2</td>"));
        assertTrue(page.contains("<td>WH001</td><td>1</td>"));
        assertTrue(page.indexOf("<td>WH002</td>") < page.indexOf("<td>WH001</td>"));
        assertTrue(page.contains("告警总数: 3"));
    }

    @Test
    public void nodedetailAnswersTheNodeOrWhyNot() throws Exception {
        WarningOrder order = order("WH001", "WMS_ORDER_CONFIRM", "ORD-9", WmpowlConstant.WARNING_STATUS_ON);

        // The node is asked for as oms and stored as OMS, so the lookup is expected to ignore
        // case; nodeMsg comes from the order helper.
        JSONObject found = JSON.parseObject(get("/warning/nodedetail?id=" + order.getId() + "&nodeName=oms"));
        assertEquals(true, found.getBoolean("flag"));
        assertEquals("ORD-9", found.getString("orderCode"));
        assertEquals("stock short", found.getJSONObject("obj").getString("nodeMsg"));

        // A missing node still gets a JSON answer, with flag false and the reason in msg.
        JSONObject missing = JSON.parseObject(get("/warning/nodedetail?id=" + order.getId() + "&nodeName=NONE"));
        assertEquals(false, missing.getBoolean("flag"));
        assertEquals("暂无该节点明细", missing.getString("msg"));
    }

    @Test
    public void summaryPostsTheOnCountsPerBusinessType() throws Exception {
        order("WH001", "WMS_ORDER_CONFIRM", "O1", WmpowlConstant.WARNING_STATUS_ON);
        order("WH002", "WMS_ORDER_CONFIRM", "O2", WmpowlConstant.WARNING_STATUS_ON);
        order("WH002", "WMS_ORDER_CONFIRM", "O3", WmpowlConstant.WARNING_STATUS_OFF);
        // DingTalk texts pile up across tests, so the new post is located by the count taken
        // before the task runs.
        int posted = dingTalk.texts.size();

        context.getBean(TimingTask.class).executeDingDingWarningTaskForOffWork();

        assertEquals(posted + 1, dingTalk.texts.size());
        String text = dingTalk.texts.get(posted);
        // Only the two ON orders are counted; O3 is OFF.
        assertTrue(text, text.contains("业务类型: WMS_ORDER_CONFIRM\n预警数量: 2\n"));
    }

    @Test
    public void warningListIsPostedAndMarkedSentOnlyOn200() throws Exception {
        order("WH001", "WMS_ORDER_CONFIRM", "O1", WmpowlConstant.WARNING_STATUS_ON);
        order("WH002", "WMS_ORDER_CONFIRM", "O2", WmpowlConstant.WARNING_STATUS_ON);
        order("WH002", "WMS_ORDER_CONFIRM", "O3", WmpowlConstant.WARNING_STATUS_OFF);
        WarningOrderManager manager = context.getBean(WarningOrderManager.class);
        // The two ON orders are listed as not yet posted; the OFF order is not listed.
        List<WarningOrder> unsent = manager.findWarningOrderList();
        assertEquals(2, unsent.size());

        // 18081 is the log service server bound in start, not DingTalk's 18082, so this post does
        // not reach DingTalk and both orders must stay listed as unsent.
        manager.sendDingtalk("http://localhost:18081/robot/send", unsent);
        assertEquals(2, manager.findWarningOrderList().size());

        int posted = dingTalk.texts.size();
        // Posting through DingTalk marks both orders as sent, so the unsent list empties and the
        // text carries the count 2.
        manager.sendDingtalk(WmpowlConstant.DINGDING_URL, unsent);
        assertTrue(manager.findWarningOrderList().isEmpty());
        assertTrue(dingTalk.texts.get(posted).contains("【2】"));
    }

    @Test
    public void warehouseSyncInsertsNewRulesAndUpdatesKnownOnes() throws Exception {
        // Runs the sync once, on this thread, against the WMS server.
        context.getBean(TimingTask.class).executeSynchronizeWarehouseRule();

        WarehouseWarningRulesDO updated = rule("WH002");
        assertEquals("上海一号仓(二期)", updated.getWarehouseName());
        assertEquals(Integer.valueOf(0), updated.getStatus());
        // config keeps its one entry, so the update changes name and status without replacing the
        // business-type configuration.
        assertEquals(1, updated.getConfig().size());
        WarehouseWarningRulesDO inserted = rule("WH003");
        assertEquals("BJ01", inserted.getWarehouseCode());
        assertEquals("北京一号仓", inserted.getWarehouseName());
        assertEquals(3, mongoTemplate.count(new Query(), WarehouseWarningRulesDO.class));
    }

    private static WarehouseWarningRulesDO rule(String warehouseId) {
        // Returns null when no rule has that warehouseId, and the caller's next getter call then
        // throws.
        return mongoTemplate.findOne(Query.query(org.springframework.data.mongodb.core.query.Criteria.where("warehouseId").is(warehouseId)),
                WarehouseWarningRulesDO.class);
    }

    /**
     * Builds and inserts an order with two nodes, WMS with result 1 and OMS with result -1 and the
     * message stock short. It returns the order with the id that the insert filled in.
     */
    private static WarningOrder order(String warehouseId, String type, String orderCode, int state) {
        NetNode wms = new NetNode();
        wms.setNodeName("WMS");
        wms.setFeedbackResult(1);
        NetNode oms = new NetNode();
        oms.setNodeName("OMS");
        oms.setFeedbackResult(-1);
        oms.setNodeMsg("stock short");
        WarningOrder order = new WarningOrder();
        // For example, WH001, ORD-9 and WMS_ORDER_CONFIRM give WH001|C|ORD-9|P#WMS_ORDER_CONFIRM.
        order.setDocId(warehouseId + "|C|" + orderCode + "|P#" + type);
        order.setWarehouseId(warehouseId);
        order.setBusinessType(type);
        order.setOrderCode(orderCode);
        order.setSourceTime(System.currentTimeMillis());
        order.setWarningState(state);
        order.setNetNodes(Arrays.asList(wms, oms));
        mongoTemplate.insert(order);
        return order;
    }

    private static String get(String path) throws Exception {
        // returnContent throws on an HTTP status of 300 or more, so an error page fails the test
        // instead of being read as content.
        return Request.Get(site + path).execute().returnContent().asString();
    }

    private static int rows(String page) {
        // Counts the cells whose text starts with ORD-: a page with three such cells splits into
        // four pieces, giving 3.
        return page.split("<td>ORD-").length - 1;
    }
}
