// Stand-in for ksoap2's SoapFault: a soap:Fault reply, its message is the faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    /**
     * Only a message here; ksoap2's fault also has faultcode, faultactor and detail.
     */
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
