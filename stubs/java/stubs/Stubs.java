package stubs;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Starts every stand-in of this folder on loopback for a local run of the program: MongoDB
 * (27117), the Log Service endpoint (18081), the DingTalk robot (18082) and the WMS gateway
 * (18083). The ports are the ones the Diamond files in this folder name. Also holds the small
 * HTTP helpers the stand-ins share.
 */
public class Stubs {

    public static void main(String[] args) throws Exception {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        File dir = new File(args.length > 0 ? args[0] : "stubs");
        MongoStub.start(27117, new File(dir, "mongo-seed.json"), "wmpowl");
        SlsStub.start(18081, new File(dir, "sls-logs.jsonl"), 2);
        DingTalkStub.start(18082);
        String gateway = read(new File(dir, "diamond/default_diamond/data/config-data/WMPOWL_GROUP/wmp.owl.gateway"));
        WmsStub.start(18083, new File(dir, "warehouses.xml"), JSON.parseObject(gateway).getString("salt"));
        System.out.println("stubs ready");
    }

    static HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Decodes a query string or a form body into its parameters.
     */
    static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}
