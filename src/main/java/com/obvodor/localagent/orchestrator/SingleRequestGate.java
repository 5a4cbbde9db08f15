package com.obvodor.localagent.orchestrator;

import java.util.concurrent.Semaphore;

/**
 * A one-permit semaphore: tryAcquire returns at once, and release never raises permits above one.
 */
public class SingleRequestGate {

    private final Semaphore sem = new Semaphore(1);


    /**
     * Returns true if we successfully acquired the "single run" lock.
     */
    public boolean tryAcquire() {
        return sem.tryAcquire();
    }


    /**
     * Releases the lock.
     */
    public void release() {
        // Safety: prevent double-release
        if (sem.availablePermits() == 0) {
            sem.release();
        }
    }
}
