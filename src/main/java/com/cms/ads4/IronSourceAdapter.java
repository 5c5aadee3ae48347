/*
 * Turns availability signals from calls on the imported classes l and r into slot states.
 * requestAd records each type in pendingTypes, arms a 10-second timeout for type 6, and then
 * either starts the one-time setup in loadInterstitial or, once setup has started, broadcasts true
 * on DataHub. Every DataHub notification, whether from this adapter or from elsewhere, reaches
 * onEvent. onEvent ignores the payload and sets each pending slot from the current l.c() (slot 3
 * from l.a()). initialize needs parameter "216" to do anything.
 */
package com.cms.ads4;

import android.app.Activity;

import com.cms.events.DataHub;
import com.cms.events.EventObserver;
import com.ironsource.c.f.r;
import com.ironsource.c.l;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IronSourceAdapter extends AdNetworkAdapter implements EventObserver {
	/**
	 * Grows by one on every request, duplicates included; onEvent only tests membership, so
	 * repeats change nothing.
	 */
	private ArrayList<Integer> pendingTypes = new ArrayList<Integer>();
	private boolean initialized = false;
	private Timer timeoutTimer;

	public IronSourceAdapter() {
		DataHub.getInstance().addObserver(this);
	}
	
	public void unregister() {
		DataHub.getInstance().removeObserver(this);
	}
	
	@Override
	public void requestAd(Activity activity, int type) {
		super.requestAd(activity, type);

		pendingTypes.add(type);
		
		if(type == 6) {
			if(timeoutTimer!=null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			
			timeoutTimer = new Timer();
			TimerTask timedTask = new TimerTask() {
				public void run() {
					if(!isTimedOut()) {
						setTimedOut(true);
						setSlotLoaded(6, false);
					}
					// Its one task has run, so the timer's thread is ended.
					if(timeoutTimer!=null) {
						timeoutTimer.cancel();
						timeoutTimer = null;
					}
				};
			};
			
			if(timeoutTimer!=null) {
				timeoutTimer.schedule(timedTask, 10000L);
			}
		}
		
		if (initialized) {
			// Once setup has started, this broadcast makes onEvent re-read availability right away
			// for every pending type, including the one just added.
			DataHub.getInstance().notifyObservers(true);
		} else {
			loadInterstitial();
		}

		setSlotReady(type, true);
	}

	private void registerVideoListener() {
		l.a(new r() {

			@Override
			public void b_(boolean responseAvailable) {
				DataHub.getInstance().notifyObservers(responseAvailable);

			}
		});
	}

	private void loadInterstitial() {
		// The initialized flag ensures the listener is registered once however many requests
		// arrive; it is set before any outcome is known.
		if (!initialized) {
			initialized = true;

			l.a(new com.ironsource.c.f.i() {

				@Override
				public void a(com.ironsource.c.d.b error) {
					DataHub.getInstance().notifyObservers(false);
					
					if(timeoutTimer!=null) {
						timeoutTimer.cancel();
						timeoutTimer = null;
					}
				}

				@Override
				public void b(com.ironsource.c.d.b error) {
					
				}
			});

			// When l.c() is already true, l.b() is skipped: the true broadcast runs onEvent at
			// once and the timeout is dropped.
			if (!l.c()) {
				l.b();
			} else {
				DataHub.getInstance().notifyObservers(true);
				
				if(timeoutTimer!=null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
			}
		}
	}

	/**
	 * Does nothing without parameter "216". Otherwise it registers the r listener, whose callback
	 * forwards its boolean to DataHub, before calling l.a with the activity and that value.
	 */
	public void initialize(Activity activity) {
		if(getParam("216").length() == 0) {
			return;
		}
		
		registerVideoListener();
		l.a(activity, getParam("216"));
	}

	/**
	 * Each show method passes l.a a fixed label ("interstitial", "exit" or "start") and does
	 * nothing while l.c() is false.
	 */
	@Override
	public void showInterstitial(Activity activity, String adUnit) {
		super.showInterstitial(activity, adUnit);
		
		if(l.c()) {
			l.a("interstitial");
		}
	}
	
	@Override
	public void showExitAd(Activity activity, String adUnit) {
		super.showExitAd(activity, adUnit);
		
		if(l.c()) {
			l.a("exit");
		}
	}

	@Override
	public void showFullscreenAd(Activity activity, String adUnit) {
		super.showFullscreenAd(activity, adUnit);
		
		if(l.c()) {
			l.a("start");
		}
	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		
		l.a(activity);
	}
	
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		
		l.b(activity);
	}

	/**
	 * Example: with pendingTypes [6, 3] and timedOut false, slot 6 gets l.c() and timedOut turns
	 * true, so later events skip slot 6, while slot 3 gets l.a() on every event. Slots 2 and 7 are
	 * set without any event being published.
	 */
	@Override
	public void onEvent(Object object) {
		boolean isAvailable = l.c();
		
		if (pendingTypes.contains(2)) {
			setSlotLoaded(2, isAvailable);
		}

		if (pendingTypes.contains(6)) {
			if (!isTimedOut()) {
				setTimedOut(true);
				setSlotLoaded(6, isAvailable);
				// The first outcome is in, so the timeout is no longer needed.
				if(timeoutTimer!=null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
			}
		}
		
		if(pendingTypes.contains(7)) {
			setSlotLoaded(7, isAvailable);
		}
		
		if(pendingTypes.contains(3)) {
			setSlotLoaded(3, l.a());
		}
	}
}
