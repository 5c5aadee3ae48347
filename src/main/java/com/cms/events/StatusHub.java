/*
 * Lazily creates one shared dispatcher instance; AdController publishes AdEvent readiness here.
 */
package com.cms.events;

public class StatusHub extends EventDispatcher
{
	private static StatusHub instance;

	public static synchronized StatusHub getInstance()
	{
	        if (instance == null)
	            instance = new StatusHub();

	        return instance;
	}
}
