// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SOAP 1.1 request (the method element in
// its namespace, one child element per parameter, its text escaped, null as xsi:nil) and reads the
// reply with the kXML pull parser of android-all.
package org.ksoap2.serialization;

import com.android.org.kxml2.io.KXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * Never read here; in ksoap2 it changes how parameters are written.
     */
    public boolean dotNet;
    private Object response;
    private SoapFault fault;

    /**
     * The version is ignored and SOAP 1.1 is always written, unlike ksoap2.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the body's response element, or null; a fault reply is thrown. */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    @Override
    public String write() {
        SoapObject o = (SoapObject) bodyOut;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\"><soap:Body><")
                .append(o.name).append(" xmlns=\"").append(o.namespace).append("\">");
        for (Map.Entry<String, Object> p : o.properties.entrySet()) {
            if (p.getValue() == null) {
                b.append('<').append(p.getKey()).append(" xsi:nil=\"true\"/>");
            } else {
                String text = p.getValue().toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                b.append('<').append(p.getKey()).append('>').append(text).append("</").append(p.getKey()).append('>');
            }
        }
        return b.append("</").append(o.name).append("></soap:Body></soap:Envelope>").toString();
    }

    @Override
    public boolean parse(InputStream in) throws IOException, XmlPullParserException {
        response = null;
        fault = null;
        XmlPullParser x = new KXmlParser();
        x.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        x.setInput(in, null);
        int body = -1;
        for (int e = x.next(); e != XmlPullParser.END_DOCUMENT; e = x.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if (body < 0) {
                if ("Body".equals(x.getName()) && ENV.equals(x.getNamespace())) {
                    body = x.getDepth();
                }
            } else if (x.getDepth() == body + 1 && "Fault".equals(x.getName())) {
                fault = new SoapFault(null);
            } else if (x.getDepth() == body + 2) {
                if (fault == null) {
                    // Always a SoapPrimitive of the first child's text; ksoap2 builds a SoapObject
                    // for an element with children.
                    response = new SoapPrimitive(x.getNamespace(), x.getName(), x.nextText());
                    break;
                }
                if ("faultstring".equals(x.getName())) {
                    fault = new SoapFault(x.nextText());
                }
            }
        }
        return fault != null;
    }
}
