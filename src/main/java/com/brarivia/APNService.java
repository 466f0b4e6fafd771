/*
 * Holds at most one push agent per service instance. START replaces the agent, STOP shuts it down
 * and stops the service, and any other action does nothing. START_NOT_STICKY means the system does
 * not recreate the service with a null intent after killing it.
 */
package com.brarivia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push agent: com.brarivia.APNService.START creates it from the "ch" and "devId" extras
 * and lets it connect, shutting down the one before; com.brarivia.APNService.STOP shuts it down.
 */
public class APNService extends Service {

	private APNSAgent agent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("com.brarivia.APNService.START".equals(intent.getAction())) {
			if (agent != null) {
				agent.shutdown();
			}
			agent = new APNSAgent(this, intent.getStringExtra("ch"), intent.getStringExtra("devId"));
			agent.checkConnection();
		} else if ("com.brarivia.APNService.STOP".equals(intent.getAction())) {
			if (agent != null) {
				agent.shutdown();
			}
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
