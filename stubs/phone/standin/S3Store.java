// Stands in for Amazon S3 and the Cognito identity sign-in the app's uploads go through, on loopback.
// Cognito (JSON POSTs named by X-Amz-Target): GetId gives an identity for the pool, GetCredentialsForIdentity
// plain session keys for it. S3 (path style): PUT /bucket/key keeps the bytes, undoing aws-chunked framing.
// As S3 does, the key is the path decoded once: the served SDK (2.6.0) encodes a key twice, so S3 keeps
// "ann@example.com/x.csv" as "ann%40example.com/x.csv".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class S3Store {
    /** Properties the app reads for the two service addresses (Util). */
    public static final String S3_SETTING = "yogo.s3.endpoint";
    public static final String COGNITO_SETTING = "yogo.cognito.endpoint";

    /** What the store holds: "bucket/key" to its bytes. */
    public final Map<String, byte[]> objects = new ConcurrentSkipListMap<>();
    /** While set, S3 is out of reach: every upload is answered 503 Service Unavailable. */
    public volatile boolean unavailable;
    private final HttpServer server;

    public S3Store() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** One line per object: bucket/key and its size in bytes. */
    public String list() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, byte[]> object : objects.entrySet()) {
            out.append(object.getKey()).append("  ").append(object.getValue().length).append(" bytes\n");
        }
        return out.length() == 0 ? "(the store is empty)\n" : out.toString();
    }

    /** The text (a CSV's rows) of each object whose bucket/key starts with the given one. */
    public String show(String bucketAndKey) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, byte[]> object : objects.entrySet()) {
            if (object.getKey().startsWith(bucketAndKey)) {
                out.append(object.getKey()).append(":\n").append(new String(object.getValue(), StandardCharsets.UTF_8));
            }
        }
        return out.length() == 0 ? "no such object: " + bucketAndKey + "\n" : out.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String path = exchange.getRequestURI().getPath().substring(1);
        String text = new String(body, StandardCharsets.UTF_8);
        byte[] reply = new byte[0];
        if (target != null && target.endsWith(".GetId")) {
            reply = ("{\"IdentityId\":\"" + field(text, "IdentityPoolId").replaceFirst(":.*", ":0001") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (target != null && target.endsWith(".GetCredentialsForIdentity")) {
            long expires = System.currentTimeMillis() / 1000 + 3600;
            reply = ("{\"IdentityId\":\"" + field(text, "IdentityId") + "\",\"Credentials\":{\"AccessKeyId\":\"STANDIN\","
                    + "\"SecretKey\":\"standin\",\"SessionToken\":\"standin\",\"Expiration\":" + expires + "}}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (exchange.getRequestMethod().equals("PUT") && unavailable) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        } else if (exchange.getRequestMethod().equals("PUT") && path.contains("/")) {
            if (exchange.getRequestHeaders().containsKey("X-Amz-Decoded-Content-Length")) {
                body = unchunk(body);
            }
            objects.put(path, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
        } else {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The data of an aws-chunked body: chunks "hex-size;chunk-signature=...\r\n" data "\r\n", the last one empty. */
    private static byte[] unchunk(byte[] body) {
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int eol = at;
            while (body[eol] != '\r') {
                eol++;
            }
            int size = Integer.parseInt(new String(body, at, eol - at, StandardCharsets.US_ASCII).split(";")[0], 16);
            if (size == 0) {
                return data.toByteArray();
            }
            data.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }
}
