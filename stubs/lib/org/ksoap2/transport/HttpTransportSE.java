/*
 * 대체물(stand-in): ksoap2 의 HttpTransportSE. 봉투를 HTTP POST (SOAPAction 헤더) 로 보내고 응답을 봉투에 읽힌다.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE
{
    final String url;
    final int timeout;

    public HttpTransportSE(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException
    {
        byte[] body = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // This is always text/xml whatever the envelope version, whereas ksoap2 sends
            // application/soap+xml for SOAP 1.2.
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream response = in) {
                envelope.readResponse(response);
            }
        } finally {
            conn.disconnect();
        }
    }
}
