/*
 * Provides one process-wide analytics connector backed by AppMeasurement. getInstance builds the
 * shared instance lazily with double-checked locking. logEvent and setUserProperty screen their
 * arguments through zzb checks before forwarding them to the measurement object. For the default
 * app it also subscribes to data-collection default changes and passes the current flag in the
 * measurement bundle.
 */
package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.concurrent.ConcurrentHashMap;

public class b_2
		implements a_2
{
	/**
	 * Volatile so the unsynchronized null check in getInstance() sees a fully built instance.
	 */
	private static volatile a_2 instance;
	private final AppMeasurement appMeasurement;

	private b_2(AppMeasurement appMeasurement)
	{
		Preconditions.checkNotNull(appMeasurement);
		this.appMeasurement = appMeasurement;
		new ConcurrentHashMap();
	}

	public static a_2 getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber)
	{
		Preconditions.checkNotNull(firebaseApp);
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(subscriber);
		Preconditions.checkNotNull(context.getApplicationContext());
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from each building one.
		if (instance == null) {
			synchronized (b_2.class)
			{
				if (instance == null)
				{
					Bundle bundle = new Bundle(1);
					if (firebaseApp.isDefaultApp())
					{
						// Only for the default app does it subscribe to data collection events and pass
						// the default flag in the bundle.
						subscriber.subscribe(com.google.firebase.DataCollectionDefaultChange.class, Runnable::run, (event) ->
						{
							boolean enabled = ((com.google.firebase.DataCollectionDefaultChange)event.getPayload()).enabled;
							// Takes the same lock that guards construction, so the flag update is
							// ordered with the assignment of instance.
							synchronized (b_2.class)
							{
								((b_2)instance).appMeasurement.zza(enabled);
								return;
							}
						});
						bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
					}
					instance = new b_2(AppMeasurement.zza(context, bundle));
				}
			}
		}
		return instance;
	}

	@Override
	public void logEvent(String origin, String name, Bundle bundle) {
		// A null bundle becomes an empty one, so neither the checks nor the forward see null.
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Any failing check drops the event silently; all three must pass, in this order, before
		// it is logged.
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(name, bundle)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin, name, bundle)) {
			return;
		}
		appMeasurement.logEventInternal(origin, name, bundle);
	}

	@Override
	public void setUserProperty(String origin, String name, Object value)
	{
		// Origin and then origin with name must pass; otherwise the property is not set and
		// nothing signals the caller.
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin, name)) {
			return;
		}
		appMeasurement.setUserPropertyInternal(origin, name, value);
	}
}
