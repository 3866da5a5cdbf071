/*
 * Drives a task through a single TimerThread at a time. The schedule methods bind the task to this
 * timer, cancel any running thread and start a new one with the interval and the high-precision
 * flag. Every other method forwards to the current thread, so schedule must be called first, since
 * the thread field is null until then.
 */
package net.lanlelio.utilities.timer;

public class Timer {
    private TimerThread thread;
    /**
     * Passed to each new TimerThread; it is fixed at construction and applies to later schedule
     * calls.
     */
    private boolean highPrecision = false;

    public Timer() {}

    public Timer(final boolean enableHighPrecision) {
        this.highPrecision = enableHighPrecision;
    }

    public Timer schedule(final Task task, final long interval) {
        task.setTimer(this);

        // Cancelling the previous thread first keeps at most one thread running per Timer.
        if (this.thread != null) this.thread.cancel();
        this.thread = new TimerThread(interval, task, this.highPrecision);
        this.thread.start();

        return this;
    }

    public Timer schedule(Task task, long interval, final TimerUnit timeUnit) {
        task.setTimer(this);

        if (this.thread != null) this.thread.cancel();
        // The interval is converted to milliseconds, so 5 with MINUTES becomes 300000.
        this.thread = new TimerThread(timeUnit.getMilliseconds(interval), task, this.highPrecision);
        this.thread.start();

        return this;
    }

    public Timer setInterval(final Long interval) {
        // Passes -1 as the rotation count, whereas setTempInterval passes the count it is given.
        this.thread.setInterval(interval, -1);
        return this;
    }

    public Timer setTempInterval(final Long interval, final Integer rotations) {
        this.thread.setInterval(interval, rotations);
        return this;
    }

    public void cancel() {
        this.thread.cancel();
    }

    public Timer setTask(final Task task) {
        this.thread.setTask(task);
        return this;
    }

    public Timer pause() {
        this.thread.setPaused(true);
        return this;
    }

    public Timer resume() {
        this.thread.setPaused(false);
        return this;
    }
}
