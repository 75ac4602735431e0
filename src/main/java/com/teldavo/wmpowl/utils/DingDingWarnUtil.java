package com.teldavo.wmpowl.utils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;

/**
 * 钉钉机器人告警
 */
public class DingDingWarnUtil {

    /**
     * Posts content as the robot's text message and returns the robot's answer; an HTTP status of
     * 300 or more throws.
     */
    public static String sendDingtalk(String url, String content) throws Exception {
        Map<String, String> text = new HashMap<String, String>();
        text.put("content", content);
        Map<String, Object> items = new HashMap<String, Object>();
        items.put("msgtype", "text");
        items.put("text", text);
        return Request.Post(url).bodyString(JSON.toJSONString(items), ContentType.APPLICATION_JSON)
                .execute().returnContent().asString();
    }
}
