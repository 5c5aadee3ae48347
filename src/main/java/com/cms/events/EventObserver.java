/*
 * Callback for EventDispatcher subscribers; events arrive as plain Objects.
 */
package com.cms.events;

public interface EventObserver
{
	void onEvent(Object event);
}
