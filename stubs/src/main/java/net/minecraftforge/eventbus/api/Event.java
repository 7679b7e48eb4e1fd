// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.eventbus.api;

public abstract class Event {
    private boolean canceled;

    // Events the mod may cancel override this to return true.
    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Event " + getClass().getName() + " is not cancelable");
        canceled = cancel;
    }
}
