package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.springframework.util.StreamUtils;

/**
 * Stand-in for the WMS gateway: takes the form post (msg_type, data_digest, logistics_interface,
 * partner_code), checks data_digest, the Base64 MD5 of logistics_interface plus the salt, and
 * answers the warehouses of a data file (warehouse elements with id, code, name, status), read
 * again on every request.
 */
public class WmsStub {

    public static HttpServer start(int port, final File warehouseFile, final String salt) throws IOException {
        return Stubs.serve(port, exchange -> {
            Map<String, String> form = Stubs.params(StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            String answer;
            if (digest(form.get("logistics_interface") + salt).equals(form.get("data_digest"))) {
                answer = "<response><success>true</success><warehouses>" + Stubs.read(warehouseFile) + "</warehouses></response>";
            } else {
                answer = "<response><success>false</success><errorMsg>data_digest does not match</errorMsg></response>";
            }
            Stubs.reply(exchange, 200, "text/xml; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String digest(String text) {
        try {
            return Base64.encodeBase64String(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
