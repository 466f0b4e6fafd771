/*
 * Calls SOAP 1.1 web services over HTTP with ksoap2 and returns each reply as a string, optionally
 * through a per-user cache in a local database table. The five-argument get chooses between the
 * cache and the network and hands the call itself to the three-argument get. getData is a separate
 * path that sends byte-array parameters as base64 and returns null instead of throwing. Every
 * address passes through server first, so one system property can redirect all calls.
 */
package com.midelix.tutu.api;

import android.content.ContentValues;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.db.DbHelper;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSClient {

    /**
     * Shared by all calls and built once, when WSClient is first used, from whatever Tutu.context
     * holds at that moment.
     */
    private static DbHelper dbhelper = new DbHelper(Tutu.context);

    /** The system property tutu.server (e.g. http://127.0.0.1:8090) replaces an address's scheme and host; unset, it stays. */
    public static String server(String url) {
        String server = System.getProperty("tutu.server");
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    public static String get(User user, String methodName, Map<String, Object> params, String url, boolean refresh) throws Exception {
        String result;
        // A refresh always goes to the network and then records the reply under the user's uid and
        // the method name; Login replies are never cached.
        if (refresh) {
            result = WSClient.get(methodName, params, url);
            if (!"Login".equals(methodName)) {
                ContentValues cv = new ContentValues();
                cv.put("uid", user.getUid());
                cv.put("key", methodName);
                cv.put("value", result);
                dbhelper.insert(DbHelper.CACHE, cv);
            }
        } else {
            String[] columns = new String[]{"value"};
            String selection = "uid=? and key=?";
            String[] selectionArgs = new String[]{user.getUid(), methodName};
            // A null or empty cached value counts as a miss and falls back to the network, but
            // that reply is not stored, so only the refresh path fills the cache.
            result = dbhelper.select(DbHelper.CACHE, columns, selection, selectionArgs);
            if (result == null || "".equals(result)) {
                result = WSClient.get(methodName, params, url);
            }
        }
        return result;
    }

    /**
     * Blocking call: each map entry becomes a request property named by its key, and the SOAP
     * action is the namespace plus the method name. params must not be null because its keys are
     * iterated. Returns an empty string when the envelope carries no response.
     */
    public static String get(String methodName, Map<String, Object> params, String url) throws Exception {
        final String namespace = "http://api.venues.example/";
        String soapAction = namespace + methodName;
        String result = "";
        SoapObject request = new SoapObject(namespace, methodName);
        for (String key : params.keySet()) {
            request.addProperty(key, params.get(key));
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to the parameter serialization style that .NET services expect.
        envelope.dotNet = true;
        envelope.encodingStyle = "UTF-8";
        //设置SOAP的绑定SOAPObject
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(server(url));
        //调用WebService
        ht.call(soapAction, envelope);
        if (envelope.getResponse() != null) {
            // The cast requires a primitive reply; a structured SoapObject reply raises
            // ClassCastException.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            result = response.toString();
        }
        return result;
    }

    /**
     * A null map sends the method with no parameters; byte[] values go out as base64Binary
     * primitives and every other value is added as it is.
     */
    public static String getData(String methodName, Map<String, Object> map, String url) {
        String namespace = "http://api.venues.example/";
        SoapObject request = new SoapObject(namespace, methodName);
        if (map != null) {
            Set<String> set = map.keySet();
            for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (map.get(key) instanceof byte[]) {
                    byte[] bytes = (byte[]) map.get(key);
                    String data = "";
                    try {
                        // Base64 output is plain ASCII, so reading it as UTF-8 yields the same
                        // characters.
                        data = new String(Base64.encodeBase64(bytes), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    request.addProperty(key, new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64Binary", data));
                } else {
                    request.addProperty(key, map.get(key));
                }
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(server(url));
        String s = null;
        // Any failure, including a null response whose toString would throw, is swallowed and
        // leaves s null.
        try {
            String action = namespace + methodName;
            androidHttpTransport.call(action, envelope);
            s = envelope.getResponse().toString();
        } catch (Exception e) {
        }
        return s;
    }
}
