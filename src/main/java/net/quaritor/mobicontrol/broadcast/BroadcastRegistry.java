/*
 * Keeps, for each destination name, the listeners registered for it, and delivers each message to
 * a snapshot of them. Registration and the snapshot are taken under the object's lock, but
 * listeners run outside it. A listener may therefore register, unregister or send further messages
 * without deadlock. A listener that throws is logged, and the others still receive the message.
 */
package net.quaritor.mobicontrol.broadcast;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * The agent's one message bus. sendMessage delivers on the caller's thread before it returns;
 * postMessage delivers later on the main looper.
 */
@Singleton
public class BroadcastRegistry {
    private final Map<String, List<BroadcastListener>> listeners = new HashMap<String, List<BroadcastListener>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Logger logger;

    @Inject
    public BroadcastRegistry(Logger logger) {
        this.logger = logger;
    }

    public synchronized void register(String destination, BroadcastListener listener) {
        // A list allows repeats: a listener registered twice receives each message twice, and one
        // unregister removes only one of the two entries.
        List<BroadcastListener> registered = listeners.get(destination);
        if (registered == null) {
            registered = new ArrayList<BroadcastListener>();
            listeners.put(destination, registered);
        }
        registered.add(listener);
    }

    public synchronized void unregister(String destination, BroadcastListener listener) {
        List<BroadcastListener> registered = listeners.get(destination);
        if (registered != null) {
            // The emptied list stays in the map; a destination with no listeners delivers nothing.
            registered.remove(listener);
        }
    }

    public void sendMessage(String destination) {
        sendMessage(BroadcastMessage.forDestination(destination));
    }

    public void sendMessage(BroadcastMessage message, BusMessageExtras extras) {
        // Extras given here overwrite the message's own extras that have the same keys.
        message.getExtras().putAll(extras.getExtras());
        sendMessage(message);
    }

    public void sendMessage(BroadcastMessage message) {
        logger.debug("[BroadcastRegistry][sendMessage] %s", message);
        List<BroadcastListener> receivers;
        synchronized (this) {
            List<BroadcastListener> registered = listeners.get(message.getDestination());
            // A copy, so that a listener may unregister itself while the message is delivered.
            receivers = registered == null ? new ArrayList<BroadcastListener>() : new ArrayList<BroadcastListener>(registered);
        }
        for (BroadcastListener listener : receivers) {
            try {
                listener.receive(message);
            } catch (Exception e) {
                logger.error("[BroadcastRegistry][sendMessage] listener failed on " + message.getDestination(), e);
            }
        }
    }

    public void postMessage(String destination) {
        postMessage(BroadcastMessage.forDestination(destination));
    }

    public void postMessage(final BroadcastMessage message) {
        // Delivered later, on the main thread, to the same message object, so extras changed after
        // posting are what listeners see.
        mainHandler.post(new Runnable() {
            public void run() {
                sendMessage(message);
            }
        });
    }
}
