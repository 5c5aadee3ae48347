// Stand-in for IronSource's rewarded video listener, under the obfuscated name com.ironsource.c.f.r that the adapter calls: b_ reports rewarded availability.
package com.ironsource.c.f;

public interface r {
    void b_(boolean available);
}
