/*
 * 대체물(stand-in): ksoap2 의 SoapSerializationEnvelope. SOAP 1.1 요청을 쓰고 응답의 ...Result 값을 읽는다.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope
{
    /**
     * Never read here, so requests come out the same whether it is true or false, while ksoap2
     * changes its serialization when it is set.
     */
    public boolean dotNet;

    SoapObject request;
    SoapPrimitive response;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        request = (SoapObject) soapObject;
    }

    public Object getResponse()
    {
        return response;
    }

    /** 요청 본문 (SOAP 1.1) */
    public String writeRequest()
    {
        // The constructor's version is ignored and the SOAP 1.1 envelope namespace is always
        // written, whereas ksoap2 picks the namespace by version.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (Map.Entry<String, Object> p : request.properties.entrySet()) {
            sb.append('<').append(p.getKey()).append('>')
                    .append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        return sb.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** 응답에서 Body 아래 첫 요소의 첫 자식(...Result) 글자를 읽는다. Fault 는 예외. */
    public void readResponse(InputStream in) throws IOException
    {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element method = firstElement(body);
            if (method == null || "Fault".equals(method.getLocalName())) {
                throw new IOException(method == null ? "empty SOAP body" : method.getTextContent());
            }
            Element result = firstElement(method);
            response = new SoapPrimitive(method.getNamespaceURI(),
                    result == null ? method.getLocalName() : result.getLocalName(),
                    result == null ? "" : result.getTextContent());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Element firstElement(Node parent)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
