/*
 * 대체물(stand-in): ksoap2 의 SoapPrimitive. 응답 요소의 글자 값.
 */
package org.ksoap2.serialization;

public class SoapPrimitive
{
    final String namespace;
    final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value)
    {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
