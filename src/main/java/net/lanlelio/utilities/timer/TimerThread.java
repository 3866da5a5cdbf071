package net.lanlelio.utilities.timer;

/**
 * Runs its task every interval (milliseconds) until it is cancelled. With high precision the runs
 * keep a fixed rate by the clock; without it the thread sleeps a whole interval after each run.
 */
public class TimerThread extends Thread {
    private long interval;
    private long tempInterval;
    private int rotations = 0;
    private Task task;
    private final boolean highPrecision;
    private volatile boolean paused = false;
    private volatile boolean cancelled = false;

    public TimerThread(final long interval, final Task task, final boolean highPrecision) {
        this.interval = interval;
        this.task = task;
        this.highPrecision = highPrecision;
    }

    @Override
    public void run() {
        long next = System.currentTimeMillis();
        while (!this.cancelled) {
            final long current;
            final boolean temporary;
            synchronized (this) {
                temporary = this.rotations > 0;
                current = temporary ? this.tempInterval : this.interval;
            }
            next = this.highPrecision ? next + current : System.currentTimeMillis() + current;
            try {
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            } catch (final InterruptedException e) {
                continue;
            }
            if (this.cancelled || this.paused) continue;
            this.task.run();
            synchronized (this) {
                if (temporary && this.rotations > 0) this.rotations--;
            }
        }
    }

    /**
     * rotations -1: the new interval stays; n: the next n runs use it, then the one before.
     */
    public synchronized void setInterval(final long interval, final int rotations) {
        if (rotations < 0) {
            this.interval = interval;
            this.rotations = 0;
        } else {
            this.tempInterval = interval;
            this.rotations = rotations;
        }
    }

    public void setTask(final Task task) {
        this.task = task;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    public void cancel() {
        this.cancelled = true;
        interrupt();
    }
}
