// Stand-in for the string-join helper R8 inlined into com.applovin.exoplayer2.e.c0_2.
package com.applovin.exoplayer2.e;

public final class c0_2 {
    public static String k(String a, String b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d).toString();
    }
}
