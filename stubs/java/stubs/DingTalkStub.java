/*
 * No access token or signature is checked, and every post gets errcode 0, unlike the DingTalk
 * robot.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.util.StreamUtils;

/**
 * Stand-in for the DingTalk robot: takes the robot's JSON post, prints its text and keeps it in
 * texts, and answers {"errcode":0,"errmsg":"ok"}.
 */
public class DingTalkStub {

    public final List<String> texts = new CopyOnWriteArrayList<String>();

    public HttpServer server;

    public static DingTalkStub start(int port) throws IOException {
        final DingTalkStub stub = new DingTalkStub();
        stub.server = Stubs.serve(port, exchange -> {
            String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            String text = JSON.parseObject(body).getJSONObject("text").getString("content");
            System.out.println("[dingtalk] " + text);
            stub.texts.add(text);
            Stubs.reply(exchange, 200, "application/json", "{\"errcode\":0,\"errmsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        });
        return stub;
    }
}
