package net.lanlelio.utilities.timer;

/**
 * Work that a Timer runs every interval. The timer is set when it is scheduled, so the task can
 * change or cancel it.
 */
public abstract class Task {
    protected Timer timer;

    public void setTimer(final Timer timer) {
        this.timer = timer;
    }

    public abstract void run();
}
