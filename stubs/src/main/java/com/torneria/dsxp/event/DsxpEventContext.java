// Stand-in for the host platform's event context: listeners get every event, emit calls them on the
// caller's thread, emitAsync on one event thread in order.
package com.torneria.dsxp.event;

import com.torneria.dsxp.tree.DsxpDeviceTreeNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsxpEventContext {
    private static final Logger log = LoggerFactory.getLogger(DsxpEventContext.class);

    public interface Listener {
        void onEvent(DsxpDeviceTreeNode source, int eventId, Object data);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "dsxp-events");
        thread.setDaemon(true);
        return thread;
    });

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void emit(DsxpDeviceTreeNode source, int eventId, Object data) {
        for (Listener listener : listeners) {
            try {
                listener.onEvent(source, eventId, data);
            } catch (RuntimeException e) {
                log.warn("Event listener failed on {}: {}", Integer.toHexString(eventId), e.toString());
            }
        }
    }

    public void emitAsync(DsxpDeviceTreeNode source, int eventId, Object data) {
        executor.execute(() -> emit(source, eventId, data));
    }

    /** Waits until every asynchronous event emitted so far has reached the listeners. */
    public void flush() throws Exception {
        executor.submit(() -> { }).get();
    }
}
