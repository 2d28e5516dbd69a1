// Stand-in for the game's native (C++) side of IFAres, as a Robolectric shadow of its JNI methods:
// records what the game receives so that a run can read it.
package com.garlavel.library.ares;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IFAres.class)
public class ShadowIFAres {
    /**
     * Each nativeOnPayResult as "code message", in the order received.
     */
    public static final List<String> PAY_RESULTS = Collections.synchronizedList(new ArrayList<String>());
    public static int initCalls;

    @Implementation
    public void nativeInit() {
        initCalls++;
    }

    @Implementation
    public void nativeOnPayResult(int ret, String msg) {
        PAY_RESULTS.add(ret + " " + msg);
    }
}
