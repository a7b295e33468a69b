package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import c.a.b.c_2;
import c.a.b.e.d;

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

	public static a_2 a(c_2 firebaseApp, Context context, d subscriber)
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
					if (firebaseApp.f())
					{
						// Only when f() holds does it subscribe to data collection events and pass
						// the default flag in the bundle.
						subscriber.a(c.a.b.a_2.class, Runnable::run, (event) ->
						{
							boolean enabled = ((c.a.b.a_2)event.a()).a;
							synchronized (b_2.class)
							{
								((b_2)b).a.a(enabled);
								return;
							}
						});
						bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
					}
					b = new b_2(AppMeasurement.a(context, bundle));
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
		if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.b_2.a(name, bundle)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.b_2.a(origin, name, bundle)) {
			return;
		}
		a.logEventInternal(origin, name, bundle);
	}

	@Override
	public void a(String origin, String name, Object value)
	{
		if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
			return;
		}
		if (!com.google.firebase.analytics.connector.internal.b_2.a(origin, name)) {
			return;
		}
		a.a(origin, name, value);
	}
}
