package com.bravador.view;

/**
 * Runs on the GL thread. shutdownDone is set before release, so later renderer callbacks skip the
 * callback, and then the waiting detach is woken.
 */
final class ShutdownTask implements Runnable {

    // reference to the renderer
    private PanoramaRenderer owner;

    // constructor gets renderer instance
    ShutdownTask(PanoramaRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        // lock owner, which the waiting thread holds until it waits
        synchronized (owner) {

            // commit change - no more pushing gl ops to context
            owner.shutdownDone = true;

            // proceed to release the frame renderer
            owner.frameCallback.release();

            // notify the watcher that everything is ready
            owner.notifyAll();
        }
    }
}
