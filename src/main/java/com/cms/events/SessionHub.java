/*
 * Lazily creates one shared dispatcher instance; creation is synchronized across threads.
 */
package com.cms.events;

public class SessionHub extends EventDispatcher
{
	private static SessionHub instance;

	public static synchronized SessionHub getInstance()
	{
	        if (instance == null)
	            instance = new SessionHub();

	        return instance;
	}

}
