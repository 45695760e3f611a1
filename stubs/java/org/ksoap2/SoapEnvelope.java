// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any registry here):
// only what WebService and WebServiceRegister use, plus the SOAP 1.1 writing and reading
// that HttpTransportSE needs.
package org.ksoap2;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    /** The request (a SoapObject) and the parsed reply (a SoapPrimitive). */
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes <Envelope><Body><method xmlns="namespace"><prop>value</prop>...</method></Body></Envelope>. */
    public void write(OutputStream out) throws Exception {
        SoapObject request = (SoapObject) bodyOut;
        XmlSerializer xs = XmlPullParserFactory.newInstance().newSerializer();
        xs.setOutput(out, "UTF-8");
        xs.startDocument("UTF-8", null);
        xs.setPrefix("s", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Body");
        xs.setPrefix("", request.getNamespace());
        xs.startTag(request.getNamespace(), request.getName());
        for (PropertyInfo p : request.getProperties()) {
            xs.startTag(request.getNamespace(), p.getName());
            if (p.getValue() != null) {
                xs.text(p.getValue().toString());
            }
            xs.endTag(request.getNamespace(), p.getName());
        }
        xs.endTag(request.getNamespace(), request.getName());
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.endDocument();
        out.flush();
    }

    /**
     * Reads the reply: bodyIn becomes the text of the first element inside <methodResponse>
     * (the <methodResult>), or null if there is none. A Fault throws.
     */
    public void parse(InputStream in) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xp = factory.newPullParser();
        xp.setInput(in, null);
        // to <Body>, then to its first element
        while (!(xp.next() == XmlPullParser.START_TAG && ENV.equals(xp.getNamespace()) && "Body".equals(xp.getName()))) {
            if (xp.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("No SOAP Body in the reply");
            }
        }
        xp.nextTag();
        if (ENV.equals(xp.getNamespace()) && "Fault".equals(xp.getName())) {
            String fault = "";
            int depth = xp.getDepth();
            while (!(xp.next() == XmlPullParser.END_TAG && xp.getDepth() == depth)) {
                if (xp.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(xp.getName())) {
                    fault = xp.nextText();
                }
            }
            throw new IOException("SOAP Fault: " + fault);
        }
        bodyIn = null;
        if (xp.nextTag() == XmlPullParser.START_TAG) {
            bodyIn = new SoapPrimitive(xp.nextText());
        }
    }
}
