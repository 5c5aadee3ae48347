// Stand-in for IronSource's error type, under the obfuscated name com.ironsource.c.d.b that the adapter calls (a parameter type only).
package com.ironsource.c.d;

public class b {
}
