// Stands in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: a simple value of a
// SOAP reply, read by the callers through toString().
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
