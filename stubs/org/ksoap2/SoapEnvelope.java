// Stand-in for ksoap2's SoapEnvelope (SOAP client library, not in any registry): the envelope that
// HttpTransportSE writes out and reads the reply into.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes to a string and reads a stream; ksoap2's envelope uses an XmlSerializer and an
 * XmlPullParser.
 */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyOut;
    public String encodingStyle;

    /** The request document holding bodyOut. */
    public abstract String write();

    /** Reads a reply document; true when its body is a soap:Fault. */
    public abstract boolean parse(InputStream in) throws IOException, XmlPullParserException;
}
