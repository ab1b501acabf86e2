/*
 * Watches one heap memory pool and calls registered LowMemoryListener objects when its usage
 * threshold is crossed. The single instance, built when the class loads, attaches a callback to
 * the platform MemoryMXBean. setUsageThreshold or setWarningMemoryLeft must arm the threshold of
 * the pool chosen by findHeapPool before any threshold notification arrives. On
 * MEMORY_THRESHOLD_EXCEEDED the callback passes the pool's used and maximum size to each listener
 * unless the static suppressed flag is set.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.tools.CommonTools;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.LinkedList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

/**
 * Die Klasse überwacht den Trenured Space des Java Heap Speichers und benachrichtigt bei Erreichung der
 * Grenze (siehe Methode setWarningMemoryLeft bzw. setUsageThreshold) alle Observer, die sich registriert haben.
 */
public final class LowMemoryNotifier {

    // Singleton
    private static LowMemoryNotifier instance = new LowMemoryNotifier();

    // Heap-Speicherpool mit Unterstützung für einen Usage Threshold
    private static MemoryPoolMXBean heapPool = findHeapPool();

    // um Warnungen abzuschalten
    private static boolean suppressed = false;

    // Liste aller registrierten Listener-Objekte
    private final static List<LowMemoryListener> listeners = new LinkedList<>();

    /**
     * Runs while instance is initialised, before heapPool is assigned; that is harmless because
     * heapPool is read only later inside the callback.
     */
    private LowMemoryNotifier() {

        MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
        NotificationEmitter emitter = (NotificationEmitter) mbean;
        emitter.addNotificationListener(new NotificationListener() {

            @Override
            public void handleNotification(Notification notification, Object handback) {

				try {
					// warn when threshold is exceeded
					if (!suppressed && notification.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {

						// Used and max come from two separate getUsage() snapshots.
						long maxMemory = heapPool.getUsage().getMax();
						long usedMemory = heapPool.getUsage().getUsed();

						// use shallow copy to avoid ConcurrentModificationExceptions
						LowMemoryListener ls[] = listeners.toArray(new LowMemoryListener[0]);

						// notify all listeners
						for (LowMemoryListener listener : ls) {
							listener.onLowMemory(usedMemory, maxMemory);
						}
					}
				} catch(LowMemoryNotifierException e){
				}
            }

        }, null, null);
    }

    public static LowMemoryNotifier getInstance() {
        return instance;
    }

    /**
     * LinkedList.add accepts duplicates, so a listener added twice is notified twice per event.
     */
    public boolean addListener(LowMemoryListener listener) {

		try {
			return listeners.add(listener);
		} catch(LowMemoryNotifierException e){
			return false;
		}
    }

    /**
     * Although called on the instance, this sets the static flag for every caller.
     */
    public void setSuppressed(boolean suppressed) {
        LowMemoryNotifier.suppressed = suppressed;
    }

    /**
     * Removes only the first equal entry, so a twice-added listener needs two calls.
     */
    public boolean removeListener(LowMemoryListener listener) {

		try {
			return listeners.remove(listener);
		} catch(LowMemoryNotifierException e){
		}
		return false;
	}

    /**
     * percentage must lie in (0, 1], which is checked only when assertions are enabled; with max
     * 1000 MB and 0.8 the threshold is 800 MB.
     */
    public static void setUsageThreshold(double percentage) {
        assert (heapPool != null && !(percentage <= 0.0) && !(percentage > 1.0)) || CommonTools.checkAssertion(false)
                : "Illegal State in LowMemoryNotifier.setUsageThreshold";
        long threshold = (long) (heapPool.getUsage().getMax() * percentage);
        heapPool.setUsageThreshold(threshold);
    }

    public static void setWarningMemoryLeft(int bytesLeft) {

		try {
			assert (heapPool != null && bytesLeft >= 0) || CommonTools.checkAssertion(false)
					: "Illegal State in LowMemoryNotifier.setWarningMemoryLeft";
			long max = heapPool.getUsage().getMax();
			// umgerechnet in Bytes (1024 * 1024)
			long threshold = max - ((long) bytesLeft * 1024L * 1024L);

			// Example: max 1024 MB and bytesLeft 100 give 924 MB; when bytesLeft is at least max,
			// the difference is not positive and the threshold falls back to max.
			if (threshold > 0) {
				heapPool.setUsageThreshold(threshold);
			} else {
				// auf 100 Porzent setzen
				heapPool.setUsageThreshold(max);
			}
		} catch(LowMemoryNotifierException e){
		}
	}

    private static MemoryPoolMXBean findHeapPool() {

        MemoryPoolMXBean heapPool = null;

        // Pools are scanned in the order the platform returns them; with no match the method
        // returns null, which the assertion reports only when assertions are enabled.
        for (MemoryPoolMXBean memoryPoolMX : ManagementFactory.getMemoryPoolMXBeans()) {
            // ersten Heap-Pool mit Threshold-Unterstützung verwenden
            if (memoryPoolMX.getType() == MemoryType.HEAP && memoryPoolMX.isUsageThresholdSupported()) {
                heapPool = memoryPoolMX;
                break;
            }
        }

        assert heapPool != null || CommonTools.checkAssertion(false) : "Trenured Space (HEAP) Memory Pool konnte nicht ermittelt werden.";

        return heapPool;
    }

}
