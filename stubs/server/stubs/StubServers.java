/*
 * 대체물(stand-in): 앱이 쓰는 세 서버를 127.0.0.1 에 띄운다.
 * - SOAP API (asmx 네 주소, namespace http://tempuri.org/) 와 인감 이미지 호스트 (/image_store/<파일>): JDK HttpServer
 * - FTP 서버 (사용자와 비밀번호는 SendImage 의 것, 저장 폴더 target/ftp): Apache FtpServer
 * 그리고 설정(sellcontract.api, sellcontract.image, sellcontract.ftp.host, sellcontract.ftp.port)을 이들로 돌린다.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServers
{
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static StubData data;
    public static File ftpRoot;
    /** true 면 SOAP 연결을 응답 없이 끊는다 (서버 장애) */
    public static volatile boolean down;
    private static HttpServer http;

    /** 한 번만 띄운다. 이미 떠 있으면 그대로. */
    public static synchronized void start() throws Exception
    {
        if (http != null) {
            return;
        }
        data = new StubData();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", StubServers::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("sellcontract.api", base);
        System.setProperty("sellcontract.image", base);

        ftpRoot = new File("target/ftp").getAbsoluteFile();
        new File(ftpRoot, "image_product_contract").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("FTP_USER_PLACEHOLDER");
        user.setPassword("FTP_PASSWORD_PLACEHOLDER");
        user.setHomeDirectory(ftpRoot.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer ftp = factory.createServer();
        ftp.start();
        System.setProperty("sellcontract.ftp.host", "127.0.0.1");
        System.setProperty("sellcontract.ftp.port", String.valueOf(((DefaultFtpServer) ftp).getListener("default").getPort()));
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        if (down) {
            exchange.close();
            return;
        }
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.matches("/image_store/[\\w.-]+")) {
                try (InputStream image = StubServers.class.getResourceAsStream("/stubs" + path)) {
                    if (image == null) {
                        reply(exchange, 404, "text/plain", new byte[0]);
                    } else {
                        reply(exchange, 200, "image/png", image.readAllBytes());
                    }
                }
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = children(body).values().iterator().next();
            String method = call.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            children(call).forEach((name, e) -> params.put(name, e.getTextContent()));
            String result = method.startsWith("Procedure_")
                    ? data.procedure(params.get("sQuery"))
                    : data.json(method, params);
            if (result == null) {
                envelope(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                        + method + " 없음</faultstring></soap:Fault>");
            } else {
                envelope(exchange, 200, "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + StubData.escape(result) + "</" + method + "Result></" + method + "Response>");
            }
        } catch (Exception e) {
            envelope(exchange, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + StubData.escape(String.valueOf(e)) + "</faultstring></soap:Fault>");
        }
    }

    private static Map<String, Element> children(Node parent)
    {
        Map<String, Element> out = new LinkedHashMap<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                out.put(n.getLocalName(), (Element) n);
            }
        }
        return out;
    }

    private static void envelope(HttpExchange exchange, int status, String content) throws IOException
    {
        reply(exchange, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + ENV + "\"><soap:Body>" + content + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
