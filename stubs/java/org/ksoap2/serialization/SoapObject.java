// Stands in for ksoap2-android's org.ksoap2.serialization.SoapObject: a method call (namespace,
// name) and its parameters, in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Returns nothing, unlike ksoap2's addProperty, which returns the SoapObject for chaining.
     */
    public void addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public List<PropertyInfo> getProperties() {
        return properties;
    }
}
