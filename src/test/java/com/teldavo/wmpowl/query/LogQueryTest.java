/*
 * Writes a log file for SlsStub, queries it through LogQuery over the real client, then posts the
 * result to a DingTalkStub. The assertions check how the messages were numbered, cut and split
 * into posts. Both servers bind free ports and are stopped in finally.
 */
package com.teldavo.wmpowl.query;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.teldavo.wmpowl.common.entity.LogItemResult;
import com.teldavo.wmpowl.utils.LogItemWarnSender;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

import stubs.DingTalkStub;
import stubs.SlsStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The log query: the last 5 minutes through the real client against the Log Service
 * stand-in, and its result posted in batches to the DingTalk stand-in.
 */
public class LogQueryTest {

    @Test
    public void queryNumbersAndCutsMatchingLogsAndSendsThemInBatches() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder lines = new StringBuilder();
        // Ten minutes old, outside the five-minute window.
        lines.append(line(now - 600, "ERROR too old"));
        // Only the text before the line break is expected in the result.
        lines.append(line(now - 60, "ERROR db down\n\tat Dao.find"));
        // Expected to be cut to 250 characters: "ERROR " takes 6, which leaves 244 of the 300 x's.
        lines.append(line(now - 50, "ERROR " + StringUtils.repeat("x", 300)));
        // Has no "error", so the query skips it.
        lines.append(line(now - 40, "info all fine"));
        // Ten more matches numbered 3 to 12, for 12 in all.
        for (int i = 3; i <= 12; i++) {
            lines.append(line(now - 30, "ERROR number " + i));
        }
        File logs = File.createTempFile("sls-logs", ".jsonl");
        logs.deleteOnExit();
        Files.write(logs.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        // Two shards, with every line in shard 1; GetLogs reads all shards.
        HttpServer sls = SlsStub.start(0, logs, 2);
        DingTalkStub dingTalk = DingTalkStub.start(0);
        try {
            LogQuery query = new LogQuery("localhost:" + sls.getAddress().getPort(), "id", "secret");
            // An empty topic matches any topic, and SlsStub matches the query word
            // case-insensitively.
            LogItemResult result = query.queryLog("wmpowl", "app-log", "", "error");

            assertEquals(12, result.getMessageCount());
            assertTrue(result.getTitle().startsWith("PROJECT:wmpowl,LOGSTORE:app-log,TOPIC:,QUERYKEY:error"));
            // 时间 shows the contents' time field, here t.
            assertEquals("【1】时间:t\n报文:ERROR db down\n", result.getMessageList().get(0));
            assertEquals("【2】时间:t\n报文:ERROR " + StringUtils.repeat("x", 244) + "\n", result.getMessageList().get(1));

            LogItemWarnSender.sendLogItemResult(result, "http://localhost:" + dingTalk.server.getAddress().getPort() + "/robot/send");

            // The twelve messages go out as two posts, 1 to 10 and then 11 and 12, each led by the
            // title.
            assertEquals(2, dingTalk.texts.size());
            assertTrue(dingTalk.texts.get(0).startsWith(result.getTitle() + "【1】"));
            assertTrue(dingTalk.texts.get(0).contains("【10】"));
            assertFalse(dingTalk.texts.get(0).contains("【11】"));
            assertEquals(result.getTitle() + result.getMessageList().get(10) + result.getMessageList().get(11),
                    dingTalk.texts.get(1));
        } finally {
            sls.stop(0);
            dingTalk.server.stop(0);
        }
    }

    private static String line(long time, String message) {
        // Ordered JSONObjects keep each line's keys in insertion order.
        JSONObject contents = new JSONObject(true);
        contents.put("time", "t");
        contents.put("message", message);
        contents.put("level", "x");
        JSONObject log = new JSONObject(true);
        log.put("shard", 1);
        log.put("time", time);
        log.put("contents", contents);
        return log.toJSONString() + "\n";
    }
}
