/*
 * Lazily creates one shared dispatcher instance; creation is synchronized across threads.
 */
package com.cms.events;

public class StateHub extends EventDispatcher
{
	private static StateHub instance;

	public static synchronized StateHub getInstance()
	{
	        if (instance == null)
	            instance = new StateHub();

	        return instance;
	}
}
