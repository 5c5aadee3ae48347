/*
 * Two mutable flags with no checks between them, so any combination, such as loaded but not ready,
 * can be stored.
 */
package com.cms.ads3;

/**
 * State of one slot type of an adapter: loaded (an ad is there) and ready (it was requested).
 */
public class AdSlotState {

    private boolean loaded;
    private boolean ready;

    public AdSlotState(boolean loaded, boolean ready) {
        this.loaded = loaded;
        this.ready = ready;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
