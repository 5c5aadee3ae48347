/*
 * Single process-wide EventDispatcher. The lock is the class, so every getInstance call
 * synchronizes, not only the first.
 */
package com.cms.events;

/**
 * Carries the adapters' slot reports to the AdControllers. Lazily created; synchronized so
 * concurrent first calls share one instance.
 */
public class AdEventHub extends EventDispatcher
{
	private static AdEventHub instance;

	public static synchronized AdEventHub getInstance()
	{
	        if (instance == null)
	            instance = new AdEventHub();

	        return instance;
	}
}
