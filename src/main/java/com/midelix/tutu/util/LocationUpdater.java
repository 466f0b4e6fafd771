/*
 * Gets one location fix for the device and stores it. update() marks a run as started in the
 * "coordinate" preferences, clears the old accuracy, cell and Wi-Fi entries, starts a 15-second
 * fallback timer, starts the GoogleGeolocationProvider and asks for GPS updates;
 * updateNetworkLocation() can add network updates. The first fix accepted by onLocationChanged
 * stops the timer and both sources, saves the coordinate and its extras through ActivityUtil, and
 * broadcasts INTENT_ACTION_REFRESH_LOCATION with latitude and longitude. The shared hasLocation
 * flag, once set by finishUpdate, makes every later callback a no-op.
 */
package com.midelix.tutu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class LocationUpdater
  implements LocationListener
{
  private Activity activity;
  /**
   * Set only by finishUpdate and never cleared, so an instance accepts at most one fix.
   */
  private boolean hasLocation;
  private LocationManager locationManager;
  /**
   * A java.util.Timer rejects new tasks after cancel() with IllegalStateException, so startTimer
   * cannot run again on this instance after a fix or unregister().
   */
  private Timer timer;
  private GoogleGeolocationProvider googleGeolocationProvider;
  
  LocationUpdater(Activity activity)
  {
    this.activity = activity;
    locationManager = ((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE));
    timer = new Timer();
    googleGeolocationProvider = new GoogleGeolocationProvider(activity, this);
  }
  
  /**
   * Removes this listener for GPS and network requests alike; the timer and the Google provider
   * must be stopped by the caller.
   */
  private void finishUpdate()
  {
        hasLocation = true;
        ActivityUtil.saveUpdatePosotionRunning(activity,false);
        locationManager.removeUpdates(this);    
  }
  
  /**
   * Only an enabled GPS or network provider counts; other enabled providers are skipped, and an
   * empty provider list gives false.
   */
  public static boolean hasAvailableProvider(Context context)
  {
    LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    Iterator<String> providers = manager.getAllProviders().iterator();
    
    while (providers.hasNext())
    {
      String provider = providers.next();
      if ((manager.isProviderEnabled(provider)) && 
          ((LocationManager.GPS_PROVIDER.equals(provider)) || (LocationManager.NETWORK_PROVIDER.equals(provider))))
      {
        return true;
      }
    }
    
    return false;
  }
  
  private void startTimer()
  {
    TimerTask task = new TimerTask()
    {
      public void run()
      {
        activity.sendBroadcast(new Intent(ActivityUtil.INTENT_ACTION_REFRESH_LOCATION));
      }
    };
    
    // Fires once after 15000 ms if no fix cancelled it; that broadcast carries no latitude or
    // longitude extras, unlike the one sent on a fix.
    timer.schedule(task, 15000L);
  }
  
  public void onLocationChanged(Location location)
  {
    // A fix is ignored if one was already accepted or if its latitude or longitude is exactly 0;
    // the first other fix ends the update, is saved and is broadcast.
    if (!hasLocation)
      if (location.getLatitude() != 0.0D) {
           double longitude=location.getLongitude();
           if(longitude != 0)
           {
      	     // finishUpdate runs first so hasLocation is already true if another callback arrives,
      	     // and the timer is cancelled before its extra-less broadcast can fire.
      	     finishUpdate();
      	     timer.cancel();
      	     timer.purge();
      	     
	     String latitude = String.valueOf(location.getLatitude());
	     String longitudeStr = String.valueOf(location.getLongitude());
	     ActivityUtil.saveCoordinate(activity,latitude,longitudeStr);
	     Intent intent=new Intent(ActivityUtil.INTENT_ACTION_REFRESH_LOCATION);
	     intent.putExtra("latitude", location.getLatitude());
	     intent.putExtra("longitude", location.getLongitude());
	     // Accuracy is optional; update() removed the previous value, so a fix without accuracy
	     // leaves none stored.
	     if(location.hasAccuracy())
	     ActivityUtil.saveCoordinateAccuracy(activity, location.getAccuracy());
	     if(googleGeolocationProvider.getBssid()!=null)
	     ActivityUtil.saveCoordinateWifiMac(activity, googleGeolocationProvider.getBssid());
	     if(googleGeolocationProvider.getCellInfo()!=null)
	     ActivityUtil.saveCoordinateCellInfo(activity, googleGeolocationProvider.getCellInfo());
	     googleGeolocationProvider.removeUpdates();
	     activity.sendBroadcast(intent);
           }
      }
    
  }
  
  public void onProviderDisabled(String provider) {}
  
  public void onProviderEnabled(String provider) {}
  
  public void onStatusChanged(String provider, int status, Bundle extras) {}
  
  public void unregister()
  {
    timer.cancel();
    timer.purge();
    googleGeolocationProvider.removeUpdates();
    finishUpdate();
  }
  
  void update()
  {
    if (hasAvailableProvider(this.activity))
    {
      // Clears the extras of the previous fix before the new run, so only values saved by the
      // coming fix remain.
      SharedPreferences sp = this.activity.getSharedPreferences("coordinate", Context.MODE_PRIVATE);
      SharedPreferences.Editor ed = sp.edit();
      ed.putBoolean("update_position_running", true);
      ed.remove("accuracy");
      ed.remove("cell_id");
      ed.remove("cell_mcc");
      ed.remove("cell_mnc");
      ed.remove("cell_lac");
      ed.remove("wifi_mac");
      ed.commit();
      
      startTimer();
      googleGeolocationProvider.update();
    }
    // GPS is requested even when hasAvailableProvider was false, with a 1000 ms minimum interval
    // and a 30 m minimum distance.
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,30, this);
    }
  
    
    
  }
  
  /**
   * Registers network updates (5000 ms, 1000 m) only while no fix has been accepted.
   */
  public void updateNetworkLocation()
  {
    if ((this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) && (!hasLocation)) {
      this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 1000.0F, this);
    }
  }
}
