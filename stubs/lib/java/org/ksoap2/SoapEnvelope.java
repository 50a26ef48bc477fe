package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * 功能：代替 ksoap2 的 SoapEnvelope：SOAP 1.1 信封的书写（v:Envelope / v:Header / v:Body）与解析
 * （找到 Body 里的第一个元素，交给 parseBody；是 Fault 时抛 IOException）。
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        // The version is only stored here: in ksoap2, SOAP 1.2 switches to the 2003 envelope and
        // encoding namespaces, but write() here always uses the 1.1 ones.
        this.version = version;
    }

    public void write(StringBuilder out) {
        out.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        out.append("<v:Header /><v:Body>");
        writeBody(out);
        out.append("</v:Body></v:Envelope>");
    }

    protected void writeBody(StringBuilder out) {
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the response");
            }
            event = parser.next();
        }
        bodyIn = null;
        while ((event = parser.next()) != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
        // A Fault is thrown from parse() here, whereas ksoap2 keeps a SoapFault, itself an
        // IOException, in bodyIn instead.
        if ("Fault".equals(parser.getName())) {
            throw new IOException("SOAP Fault: " + readFaultString(parser));
        }
        parseBody(parser);
    }

    /** 解析 Body 里的第一个元素（解析器停在它的 START_TAG 上） */
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
    }

    private static String readFaultString(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        String faultString = "";
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
            if (event == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
                faultString = parser.nextText();
            }
        }
        return faultString;
    }

    protected static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
