package com.atm.idea.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 功能：后端替身——代替应用的后端 Web 服务（SOAP 1.1），在本进程内的 127.0.0.1 空闲端口上运行。
 * <p>
 * 应用向 LibConstant.sServiceUrl + 模块名 + "?wsdl" 发 POST：模块名是路径的最后一段，方法名是 SOAP Body
 * 第一个元素的本地名，它的子元素是参数（命名空间各处不同，一律忽略）。"模块.方法" 对应一个 {@link ServiceMethod}，
 * 各区域在自己的类里登记（如 {@link AccountMethods}）；未登记的方法答 SOAP Fault（HTTP 500）。
 * GET 基地址 + "img/名字.png" 返回 uploads 表里上传的那张图片；没上传过的名字返回一张占位图片（{@link PlaceholderImage}）。
 * <p>
 * 用法：{@code String url = server.start();} 把 url 放进 LibConstant.sServiceUrl；{@link #getStore()} 读写状态；
 * {@link #stop()} 停止。每次 start() 都重新读入 data.json。
 */
public class StubServer {

    public static final String CONTEXT = "/ws/";

    private final File dataFile;
    private final Map<String, ServiceMethod> methods = new HashMap<String, ServiceMethod>();
    private HttpServer http;
    private Store store;
    private String baseUrl;

    public StubServer() {
        this(new File(System.getProperty("basedir", "."), "stubs/server/data.json"));
    }

    public StubServer(File dataFile) {
        this.dataFile = dataFile;
        AccountMethods.register(this);
        FriendMethods.register(this);
        MessageMethods.register(this);
        SettingsMethods.register(this);
        IdeaMethods.register(this);
        BillMethods.register(this);
        MallMethods.register(this);
        CartOrderMethods.register(this);
        OrderMethods.register(this);
        ProcessMethods.register(this);
    }

    /** 登记一个方法 */
    public void add(String module, String method, ServiceMethod handler) {
        methods.put(module + "." + method, handler);
    }

    /** 读入 data.json 并启动，返回基地址（如 http://127.0.0.1:PORT/ws/） */
    public String start() throws IOException {
        store = Store.load(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext(CONTEXT, this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
        return baseUrl;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Store getStore() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rest = ex.getRequestURI().getPath().substring(CONTEXT.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod()) && rest.startsWith("img/") && rest.endsWith(".png")) {
                byte[] image = store.image(rest);
                send(ex, 200, "image/png", image != null ? image : PlaceholderImage.png(rest.substring(4, rest.length() - 4)));
            } else if ("POST".equals(ex.getRequestMethod())) {
                String module = rest.substring(rest.lastIndexOf('/') + 1);
                soap(ex, module, body);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendXml(ex, 500, fault("soap:Server", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex, String module, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element call = firstElement(bodyOf(doc.getDocumentElement()));
        if (call == null) {
            sendXml(ex, 500, fault("soap:Client", "No method in SOAP body"));
            return;
        }
        String method = localName(call);
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Parameters are keyed by local name alone, and a repeated name keeps only its last value.
        // The SOAPAction header is never read.
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(localName(n), isNil((Element) n) ? null : n.getTextContent());
            }
        }
        ServiceMethod handler = methods.get(module + "." + method);
        if (handler == null) {
            sendXml(ex, 500, fault("soap:Client", "Unknown method " + module + "." + method));
            return;
        }
        Reply reply;
        synchronized (store) {
            reply = handler.call(store, params);
        }
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        // 没有命名空间的调用（如检查升级）：应答元素也不带前缀（前缀不能绑定空的命名空间）
        String tag = ns.isEmpty() ? method + "Response" : "ns:" + method + "Response";
        sendXml(ex, 200, "<" + tag + (ns.isEmpty() ? "" : " xmlns:ns=\"" + escape(ns) + "\"") + "><return>"
                + escape(reply.toJson(baseUrl)) + "</return></" + tag + ">");
    }

    private static Element bodyOf(Element envelope) {
        for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(localName(n))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** i:nil="true" 或 i:null="true" 的参数为 null */
    private static boolean isNil(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String name = localName(a);
            // Any attribute whose local name is nil or null counts, whatever its namespace. XML
            // Schema defines only nil, in its instance namespace, so this stub also takes null and
            // unbound prefixes.
            if (("nil".equals(name) || "null".equals(name)) && "true".equals(a.getNodeValue())) {
                return true;
            }
        }
        return false;
    }

    private static String fault(String code, String text) {
        return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault>";
    }

    private static void sendXml(HttpExchange ex, int status, String bodyContent) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + bodyContent + "</soap:Body></soap:Envelope>";
        send(ex, status, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
