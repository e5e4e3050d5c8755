package com.pelsarex.call_blocker;

import android.content.Context;
import android.os.IInterface;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The phone's "phone" service for tests: both the stub ITelephony and the sandbox's IInterface,
 * counting endCall(). TelephonyManager's handle cache is turned off, as it calls asBinder() through
 * ITelephony, which the stub does not declare.
 */
public final class FakeTelephony {
    public static int endCallCount;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void install() {
        TelephonyManager.disableServiceHandleCaching();
        endCallCount = 0;
        Object impl = Proxy.newProxyInstance(IInterface.class.getClassLoader(),
                new Class<?>[] {ITelephony.class, IInterface.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "endCall":
                            endCallCount++;
                            return true;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "FakeTelephony";
                        default: // asBinder
                            return null;
                    }
                });
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, (Class) ITelephony.class, (IInterface) impl);
    }
}
