/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

/**
 * Empty here; the SDK's listener reports network and permission errors.
 */
public interface MKGeneralListener {
}
