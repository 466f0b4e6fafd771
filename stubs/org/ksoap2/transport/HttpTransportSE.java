// Stand-in for ksoap2's HttpTransportSE: POSTs a SOAP 1.1 envelope with HttpURLConnection and reads
// the reply (also the body of an HTTP error status, when it holds a soap:Fault) into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is sent quoted, and a null one as the text null, while ksoap2 sends it as
            // given and a null one as an empty quoted string.
            c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(envelope.write().getBytes("UTF-8"));
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream reply = in) {
                if (!envelope.parse(reply) && code >= 400) {
                    throw new IOException("HTTP " + code);
                }
            }
        } finally {
            c.disconnect();
        }
    }
}
