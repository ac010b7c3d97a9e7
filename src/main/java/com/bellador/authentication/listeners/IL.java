/*
 * Keeps one process-wide list of auth listeners behind a lazily created singleton. Callers reach
 * it through getInstent, register or remove listeners, and notifyAuthListener passes the given
 * auth type to every registered listener in registration order.
 */
package com.bellador.authentication.listeners;

import java.util.ArrayList;
import java.util.List;

public class IL {

    public final static int AUTH_TYPE_AUTHED = 1;

    public final static int AUTH_TYPE_AUTHING = 2;

    private List<IAuthListener> iAuthListeners;

    private static IL il;

    private IL() {
        iAuthListeners = new ArrayList<>();
    }

    public static synchronized IL getInstent() {
        if (il == null) {
            synchronized (IL.class) {
                il = new IL();
            }
        }
        return il;
    }

    public void addAuthListener(IAuthListener iAuthListener) {
        iAuthListeners.add(iAuthListener);
    }

    public void removeAuthListener(IAuthListener iAuthListener) {
        iAuthListeners.remove(iAuthListener);
    }

    /**
     * Listeners must not register or unregister from inside onAuthSuccess, because changing the
     * ArrayList during this loop throws ConcurrentModificationException.
     */
    public void notifyAuthListener(int authType) {
        for (IAuthListener iAuthListener : iAuthListeners) {
            iAuthListener.onAuthSuccess(authType);
        }
    }

    public interface IAuthListener {
        void onAuthSuccess(int authType);
    }
}
