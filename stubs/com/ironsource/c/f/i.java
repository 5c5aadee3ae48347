// Stand-in for IronSource's interstitial listener, under the obfuscated name com.ironsource.c.f.i that the adapter calls: a reports a failed load, b a failed show.
package com.ironsource.c.f;

import com.ironsource.c.d.b;

public interface i {
    void a(b error);

    void b(b error);
}
