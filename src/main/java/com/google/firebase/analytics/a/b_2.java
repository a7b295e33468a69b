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
	 * Volatile so the unsynchronized null check in a() sees a fully built instance.
	 */
	private static volatile a_2 b;
	private final AppMeasurement a;

	private b_2(AppMeasurement appMeasurement)
	{
		Preconditions.checkNotNull(appMeasurement);
		a = appMeasurement;
		new ConcurrentHashMap();
	}

	public static a_2 a(FirebaseApp firebaseApp, Context context, Subscriber subscriber)
	{
		Preconditions.checkNotNull(firebaseApp);
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(subscriber);
		Preconditions.checkNotNull(context.getApplicationContext());
		// Double-checked: only the first caller builds the singleton, and later calls return it
		// without locking.
		if (b == null) {
			synchronized (b_2.class)
			{
				if (b == null)
				{
					Bundle bundle = new Bundle(1);
					if (firebaseApp.isDefaultApp())
					{
						// Only when f() holds does it subscribe to data collection events and pass
						// the default flag in the bundle.
						subscriber.subscribe(com.google.firebase.DataCollectionDefaultChange.class, Runnable::run, (event) ->
						{
							boolean enabled = ((com.google.firebase.DataCollectionDefaultChange)event.getPayload()).enabled;
							synchronized (b_2.class)
							{
								((b_2)b).a.zza(enabled);
								return;
							}
						});
						bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
					}
					b = new b_2(AppMeasurement.zza(context, bundle));
				}
			}
		}
		return b;
	}

	@Override
	public void a(String origin, String name, Bundle bundle) {
		// A null bundle becomes empty, so the checks below never see null.
		if (bundle == null) {
			bundle = new Bundle();
		}
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(name, bundle)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin, name, bundle)) {
			return;
		}
		a.logEventInternal(origin, name, bundle);
	}

	@Override
	public void a(String origin, String name, Object value)
	{
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.zzb.zza(origin, name)) {
			return;
		}
		a.setUserPropertyInternal(origin, name, value);
	}
}
