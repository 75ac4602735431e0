/*
 * Project, logstore and credentials are ignored: every project and logstore serves the same data
 * file, while the real service keeps them apart and rejects unknown names.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.openservices.log.common.LZ4Encoder;
import com.aliyun.openservices.log.common.Logs;
import com.aliyun.openservices.log.exception.LogException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Aliyun Log Service endpoint of one project: answers ListShard, GetCursor (by
 * time and END), BatchGetLog and GetLogs as the aliyun-log SDK sends them, over the logs of a data
 * file read again on every request, so lines added while it runs are seen. Each line of the file is
 * one log group holding one log, in arrival order:
 * {"shard":0,"time":EPOCH_SECONDS,"topic":"","source":"","contents":{"message":"..."}}.
 * A cursor is the Base64 of a log's position in its shard. Signatures are not checked.
 */
public class SlsStub {

    private final File dataFile;

    private final int shardCount;

    private SlsStub(File dataFile, int shardCount) {
        this.dataFile = dataFile;
        this.shardCount = shardCount;
    }

    public static HttpServer start(int port, File dataFile, int shardCount) throws IOException {
        final SlsStub stub = new SlsStub(dataFile, shardCount);
        return Stubs.serve(port, stub::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /logstores/{logstore}/shards, /logstores/{logstore}/shards/{id} or /logstores/{logstore}/index
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> params = Stubs.params(exchange.getRequestURI().getRawQuery());
        try {
            if (path.length == 4 && path[3].equals("shards")) {
                listShards(exchange);
            } else if (path.length == 5 && path[3].equals("shards") && "cursor".equals(params.get("type"))) {
                getCursor(exchange, Integer.parseInt(path[4]), params.get("from"));
            } else if (path.length == 5 && path[3].equals("shards") && "log".equals(params.get("type"))) {
                batchGetLog(exchange, Integer.parseInt(path[4]), params);
            } else if (path.length == 4 && path[3].equals("index") && "log".equals(params.get("type"))) {
                getLogs(exchange, params);
            } else {
                error(exchange, 404, "ResourceNotExist", "no such resource: " + exchange.getRequestURI());
            }
        } catch (RuntimeException | LogException e) {
            error(exchange, 400, "ParameterInvalid", String.valueOf(e.getMessage()));
        }
    }

    private void listShards(HttpExchange exchange) throws IOException {
        JSONArray shards = new JSONArray();
        for (int i = 0; i < shardCount; i++) {
            JSONObject shard = new JSONObject(true);
            shard.put("shardID", i);
            shard.put("status", "readwrite");
            shard.put("inclusiveBeginKey", String.format("%032x", i));
            shard.put("exclusiveEndKey", String.format("%032x", i + 1));
            // createTime here is the data file's last modification time, not a shard creation time
            // as in the real service.
            shard.put("createTime", (int) (dataFile.lastModified() / 1000));
            shards.add(shard);
        }
        json(exchange, shards.toJSONString());
    }

    /**
     * "end" gives the position after the shard's last log, a time the first log at or after it.
     */
    private void getCursor(HttpExchange exchange, int shard, String from) throws IOException {
        List<JSONObject> logs = logs(shard);
        int position = logs.size();
        if (!"end".equalsIgnoreCase(from)) {
            long time = Long.parseLong(from);
            position = 0;
            while (position < logs.size() && logs.get(position).getLongValue("time") < time) {
                position++;
            }
        }
        json(exchange, "{\"cursor\":\"" + cursor(position) + "\"}");
    }

    private void batchGetLog(HttpExchange exchange, int shard, Map<String, String> params) throws IOException, LogException {
        List<JSONObject> logs = logs(shard);
        int start = position(params.get("cursor"));
        int end = params.containsKey("end_cursor") ? position(params.get("end_cursor")) : logs.size();
        // count is not bounded here, while the real service caps one pull at 1000 log groups.
        end = Math.min(Math.min(end, logs.size()), start + Integer.parseInt(params.get("count")));
        Logs.LogGroupList.Builder list = Logs.LogGroupList.newBuilder();
        for (int i = start; i < end; i++) {
            list.addLogGroupList(logGroup(logs.get(i)));
        }
        byte[] raw = list.build().toByteArray();
        byte[] body = raw.length == 0 ? raw : LZ4Encoder.compressToLhLz4Chunk(raw);
        exchange.getResponseHeaders().set("x-log-bodyrawsize", String.valueOf(raw.length));
        exchange.getResponseHeaders().set("x-log-count", String.valueOf(Math.max(0, end - start)));
        exchange.getResponseHeaders().set("x-log-cursor", cursor(Math.max(start, end)));
        Stubs.reply(exchange, 200, "application/x-protobuf", body);
    }

    /**
     * The logs of every shard with from <= time < to, of the topic when one is given, holding each
     * word of the query (case-insensitive; "and" and "*" match anything).
     */
    private void getLogs(HttpExchange exchange, Map<String, String> params) throws IOException {
        long from = Long.parseLong(params.get("from"));
        long to = Long.parseLong(params.get("to"));
        String topic = params.get("topic");
        String query = params.containsKey("query") ? params.get("query").toLowerCase() : "";
        JSONArray result = new JSONArray();
        for (JSONObject log : logs(-1)) {
            long time = log.getLongValue("time");
            if (time < from || time >= to || (topic != null && !topic.isEmpty() && !topic.equals(log.getString("topic")))) {
                continue;
            }
            JSONObject contents = log.getJSONObject("contents");
            String text = contents.values().toString().toLowerCase();
            boolean matches = true;
            for (String word : query.trim().split("\\s+")) {
                if (!word.isEmpty() && !word.equals("and") && !word.equals("*") && !text.contains(word)) {
                    matches = false;
                }
            }
            if (matches) {
                JSONObject item = new JSONObject(true);
                item.put("__time__", time);
                item.put("__source__", log.getString("source"));
                item.putAll(contents);
                result.add(item);
            }
        }
        exchange.getResponseHeaders().set("x-log-progress", "Complete");
        exchange.getResponseHeaders().set("x-log-count", String.valueOf(result.size()));
        json(exchange, result.toJSONString());
    }

    /**
     * The logs of one shard in file order; shard -1 gives those of every shard.
     */
    private List<JSONObject> logs(int shard) throws IOException {
        List<JSONObject> logs = new ArrayList<JSONObject>();
        for (String line : Stubs.read(dataFile).split("\n")) {
            if (!line.trim().isEmpty()) {
                JSONObject log = JSON.parseObject(line);
                if (shard < 0 || log.getIntValue("shard") == shard) {
                    logs.add(log);
                }
            }
        }
        return logs;
    }

    private static Logs.LogGroup logGroup(JSONObject log) {
        Logs.Log.Builder entry = Logs.Log.newBuilder().setTime(log.getIntValue("time"));
        for (Map.Entry<String, Object> content : log.getJSONObject("contents").entrySet()) {
            entry.addContents(Logs.Log.Content.newBuilder().setKey(content.getKey()).setValue(String.valueOf(content.getValue())));
        }
        return Logs.LogGroup.newBuilder()
                .setTopic(log.getString("topic") == null ? "" : log.getString("topic"))
                .setSource(log.getString("source") == null ? "" : log.getString("source"))
                .addLogs(entry).build();
    }

    private static String cursor(int position) {
        return Base64.getEncoder().encodeToString(String.valueOf(position).getBytes(StandardCharsets.UTF_8));
    }

    private static int position(String cursor) {
        return Integer.parseInt(new String(Base64.getDecoder().decode(cursor), StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        Stubs.reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JSONObject body = new JSONObject();
        body.put("errorCode", code);
        body.put("errorMessage", message);
        Stubs.reply(exchange, status, "application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
