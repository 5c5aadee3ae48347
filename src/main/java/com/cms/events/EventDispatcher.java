/*
 * Keeps an observer list without duplicates and delivers each event synchronously on the caller's
 * thread. Delivery loops over a copy taken under the lock. Observers can therefore add or remove
 * observers during delivery without disturbing the loop, and those changes apply only to later
 * events.
 */
package com.cms.events;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher
{
    private final Object lock = new Object();
	private List<EventObserver> observers;
	
	public EventDispatcher()
	{
		observers = new ArrayList<EventObserver>();
	}
	
	public void addObserver(EventObserver observer)
	{
		if(observer == null)
		{
			throw new NullPointerException("Null Observer");
		}
		
		// Duplicate registrations are ignored. Changes take the lock that the snapshot takes.
		synchronized(lock) {
			if(!observers.contains(observer))
			{
				observers.add(observer);
			}
		}
	}
	
	public void removeObserver(EventObserver observer)
	{
		synchronized(lock) {
			observers.remove(observer);
		}
	}
	
	public void notifyObservers(Object event)
	{
        List<EventObserver> snapshot;
        synchronized(lock) {
            snapshot = new ArrayList<EventObserver>(observers);
        }

		for(EventObserver observer : snapshot)
		{
			observer.onEvent(event);
		}
	}
}
