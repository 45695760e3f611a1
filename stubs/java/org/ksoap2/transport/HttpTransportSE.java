// Stands in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: POSTs the envelope's
// SOAP 1.1 request to the service URL and reads the reply into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Sent whatever the envelope's version, unlike ksoap2, which uses application/soap+xml
            // for SOAP 1.2 envelopes.
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = conn.getOutputStream();
            envelope.write(out);
            out.close();

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            try {
                envelope.parse(in); // a Fault (sent with HTTP 500) throws here
            } finally {
                in.close();
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
        } finally {
            conn.disconnect();
        }
    }
}
