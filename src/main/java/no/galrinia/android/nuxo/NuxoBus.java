package no.galrinia.android.nuxo;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Hands register, unregister and post to the wrapped bus. A post from any thread other than the
 * main one is first handed to the main looper, so a bus that enforces the main thread can be
 * posted to from a worker thread (as the push notifications do).
 */
public class NuxoBus extends Bus {

    private final Bus bus;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public NuxoBus(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
