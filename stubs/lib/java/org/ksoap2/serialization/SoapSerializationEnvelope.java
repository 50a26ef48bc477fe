package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * 功能：代替 ksoap2 的 SoapSerializationEnvelope：把 bodyOut（SoapObject）写成
 * &lt;n0:方法 id="o0" c:root="1" xmlns:n0="命名空间"&gt;&lt;参数 i:type="d:string"&gt;值&lt;/参数&gt;...，
 * 应答 Body 的第一个元素读成 bodyIn（SoapObject）。参数值可为 String / Integer / Long / Boolean，
 * 其它类型与 ksoap2 一样抛 RuntimeException("Cannot serialize")。
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Only stored here, since neither writeBody nor parseBody reads it; in ksoap2 it changes how
     * the body is written for .NET services.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** bodyIn 的第 0 个属性，没有时为 null */
    public Object getResponse() {
        // Any bodyIn that is not a SoapObject gives null, whereas ksoap2 throws bodyIn when it is
        // a SoapFault.
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        SoapObject body = (SoapObject) bodyOut;
        String namespace = body.getNamespace();
        String tag = namespace == null || namespace.length() == 0 ? body.getName() : "n0:" + body.getName();
        out.append('<').append(tag).append(" id=\"o0\" c:root=\"1\"");
        if (!tag.equals(body.getName())) {
            out.append(" xmlns:n0=\"").append(escape(namespace)).append('"');
        }
        out.append('>');
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.propertyNames.get(i);
            Object value = body.propertyValues.get(i);
            if (value == null) {
                out.append('<').append(name).append(" i:null=\"true\" />");
                continue;
            }
            String type;
            if (value instanceof String) {
                type = "d:string";
            } else if (value instanceof Integer) {
                type = "d:int";
            } else if (value instanceof Long) {
                type = "d:long";
            } else if (value instanceof Boolean) {
                type = "d:boolean";
            } else {
                // A nested SoapObject value also ends up here, whereas ksoap2 writes it as a child
                // element.
                throw new RuntimeException("Cannot serialize: " + value);
            }
            out.append('<').append(name).append(" i:type=\"").append(type).append("\">")
                    .append(escape(value.toString())).append("</").append(name).append('>');
        }
        out.append("</").append(tag).append('>');
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        Object content = readElement(parser, body);
        bodyIn = content instanceof SoapObject ? content : body;
    }

    /**
     * 读当前元素到它的 END_TAG：有子元素时各子元素成为 target 的属性并返回 target，
     * 否则返回其文本（i:nil="true" 时为 null）。
     */
    private static Object readElement(XmlPullParser parser, SoapObject target)
            throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(SoapEnvelope.XSI, "nil"))
                || "true".equals(parser.getAttributeValue(SoapEnvelope.XSI, "null"));
        boolean hasChildren = false;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                SoapObject child = new SoapObject(parser.getNamespace(), childName);
                target.addProperty(childName, readElement(parser, child));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the response");
            }
        }
        if (hasChildren) {
            return target;
        }
        // Leaf values stay plain Strings whatever their xsi type, where ksoap2 returns a
        // SoapPrimitive.
        return nil ? null : text.toString();
    }
}
