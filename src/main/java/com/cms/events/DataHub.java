/*
 * Lazily creates one shared EventDispatcher instance; creation is synchronized across threads.
 */
package com.cms.events;

public class DataHub extends EventDispatcher
{
	private static DataHub instance;

	public static synchronized DataHub getInstance()
	{
	        if (instance == null)
	            instance = new DataHub();

	        return instance;
	}
	
}
