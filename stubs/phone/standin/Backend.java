// Stands in for the app's SOAP backend (ClientConnect, RegisterProfile, GetCoachTips, OPSBreathingResult,
// BreathingTips) on loopback. It answers from a store seeded from stubs/backend-data.properties and keeps
// the profiles registered with it; a fault or an unknown method is answered with a SOAP fault.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class Backend {
    /** Property the app reads for its service URL (WebService, WebServiceRegister). */
    public static final String URL_SETTING = "yogo.backend.url";

    public final Properties data = new Properties();
    public final List<Map<String, String>> profiles = new ArrayList<>();
    public final List<String> calls = new ArrayList<>();
    private final HttpServer server;

    public Backend() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                new FileInputStream("stubs/backend-data.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/yogoapi/YogoAPIService.svc";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element call = firstElement(factory.newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement(), "Body");
            call = firstElement(call, null);
            String method = call.getLocalName();
            Map<String, String> fields = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    fields.put(n.getLocalName(), n.getTextContent());
                }
            }
            synchronized (this) {
                calls.add(method + " " + fields);
                body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + escape(answer(method, fields)) + "</" + method + "Result></" + method + "Response>";
            }
        } catch (Exception e) {
            status = 500;
            body = "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(String method, Map<String, String> fields) {
        switch (method) {
            case "ClientConnect":
                return data.getProperty("client." + fields.get("clientcode"), "N");
            case "RegisterProfile":
                profiles.add(fields);
                return profiles.size() + ";" + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
            case "GetCoachTips":
                return data.getProperty("coachtips");
            case "OPSBreathingResult":
                return data.getProperty("breathingresult");
            case "BreathingTips":
                return data.getProperty("breathingtips");
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (localName == null || localName.equals(n.getLocalName())) {
                    return (Element) n;
                }
            }
        }
        throw new IllegalArgumentException("no " + localName + " in the request");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
