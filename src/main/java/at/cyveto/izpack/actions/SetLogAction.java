/*
 * Routes installer logging through IzPackUtil.setOutLog at most once. compareAndSet flips the
 * shared flag atomically, so every initLogging call after the first does nothing, even when calls
 * run concurrently.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.IzPackUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SetLogAction {

    @SuppressWarnings("unused")
    private static final Logger logger = Logger.getLogger(SetLogAction.class);

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initLogging() {
        if (initialized.compareAndSet(false, true)) {
            IzPackUtil.setOutLog(null, false);
        }
    }
}
