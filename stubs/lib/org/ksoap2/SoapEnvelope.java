/*
 * 대체물(stand-in): ksoap2 의 SoapEnvelope. 레지스트리에서 받을 수 없어 ConnSoap 가 부르는 멤버만 직접 구현.
 */
package org.ksoap2;

public class SoapEnvelope
{
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version)
    {
        this.version = version;
    }
}
