/*
 * Holds one flag that only code in this package can set and that any code can read.
 */
package com.app.cache.pool;

/**
 * Holds whether a pooled object is in its pool (released) or in use.
 */
public final class ReleaseStateTracker {
  private boolean released;

  void setReleased(boolean released) {
    this.released = released;
  }

  public boolean isReleased() {
    return released;
  }
}
