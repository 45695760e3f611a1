// Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: only the
// members WebService and WebServiceRegister use.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Callers always set it; the request is written the .NET way (children in the method's namespace, no types). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's result, a SoapPrimitive; null before a call or if the method returned nothing. */
    public Object getResponse() {
        return bodyIn;
    }
}
