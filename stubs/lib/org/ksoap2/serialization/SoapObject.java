/*
 * 대체물(stand-in): ksoap2 의 SoapObject. 메소드 이름과 순서 있는 파라미터만 담는다.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;

public class SoapObject
{
    final String namespace;
    final String name;
    final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        // A repeated name replaces the earlier value; ksoap2 keeps both.
        properties.put(name, value);
        return this;
    }
}
