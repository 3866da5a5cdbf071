/*
 * Unit tests for the utility library: hex formatting, console colour codes, JsonArray, Random and
 * Timer. The timer tests measure real time with sleeps and accept a window of run counts to allow
 * for scheduling jitter.
 */
package net.lanlelio.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.lanlelio.utilities.colors.Color;
import net.lanlelio.utilities.json.JsonArray;
import net.lanlelio.utilities.mathematical.Random;
import net.lanlelio.utilities.mathematical.formats.HexDec;
import net.lanlelio.utilities.strings.console.CString;
import net.lanlelio.utilities.timer.Task;
import net.lanlelio.utilities.timer.Timer;

/** The utilities library. */
class UtilitiesTest {

    @Test
    void hexDecOfBinary() {
        // Binary 101101 is 45, which is 2D in hex, and 100001111 is 271, giving 10F, so results
        // longer than one hex digit are covered too.
        assertEquals("2D", HexDec.ofBinary("101101"));
        assertEquals("D", HexDec.ofBinary("1101"));
        assertEquals("AF", HexDec.ofBinary("10101111"));
        assertEquals("1", HexDec.ofBinary("1"));
        assertEquals("10F", HexDec.ofBinary("100001111"));
    }

    @Test
    void consoleColours() {
        Color purple = new Color(149, 0, 255);
        // A colour maps to the ANSI 24-bit foreground sequence ESC[38;2;r;g;bm, and sequence wraps
        // the text in a reset, that colour and a closing reset.
        assertEquals("\u001B[38;2;149;0;255m", CString.format(purple));
        assertEquals("\u001B[0m\u001B[38;2;149;0;255mHallo\u001B[0m", CString.sequence(purple, "Hallo"));
    }

    @Test
    void jsonArrayListsByType() {
        JsonArray array = new JsonArray();
        array.addValue("a");
        array.addValue("b");
        assertEquals(List.of("a", "b"), array.getStrings());
        // get counts from 1, so index 1 is the first value and an index past the end gives null.
        assertEquals("a", array.get(1));
        assertNull(array.get(3));
        array.removeValue("a");
        assertEquals(List.of("b"), array.get());
    }

    @Test
    void randomPicksInRange() {
        for (int i = 0; i < 200; i++) {
            // Both bounds are possible values, and an empty list gives null.
            int value = Random.pick(1, 3);
            assertTrue(value >= 1 && value <= 3);
        }
        assertEquals("x", Random.pickOf(List.of("x")));
        assertNull(Random.pickOf(List.of()));
    }

    /**
     * Counts runs in an AtomicInteger because the timer calls run on its own thread while the test
     * reads the count from another.
     */
    private static class Counter extends Task {
        final AtomicInteger runs = new AtomicInteger();

        @Override
        public void run() {
            runs.incrementAndGet();
        }
    }

    private static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    @Test
    void timerRunsEveryIntervalUntilCancelled() throws InterruptedException {
        Counter counter = new Counter();
        Timer timer = new Timer().schedule(counter, 50);
        sleep(520);
        timer.cancel();
        int runs = counter.runs.get();
        // At 50 ms, about ten runs fit into 520 ms, and the range allows for late starts; the
        // check after a further 200 ms proves that cancel stops all runs.
        assertTrue(runs >= 5 && runs <= 11, "runs: " + runs);
        sleep(200);
        assertEquals(runs, counter.runs.get());
    }

    @Test
    void timerPauseAndResume() throws InterruptedException {
        Counter counter = new Counter();
        Timer timer = new Timer(true).schedule(counter, 40);
        sleep(200);
        timer.pause();
        // The count is taken 60 ms after pausing, so a run already under way is included before
        // the 300 ms check.
        sleep(60);
        int paused = counter.runs.get();
        sleep(300);
        assertEquals(paused, counter.runs.get());
        timer.resume();
        sleep(300);
        timer.cancel();
        assertTrue(counter.runs.get() > paused + 2, "runs after resume: " + counter.runs.get());
    }

    @Test
    void temporaryIntervalGoesBackAfterItsRuns() throws InterruptedException {
        Counter counter = new Counter();
        Timer timer = new Timer(true).schedule(counter, 200);
        sleep(300);
        timer.setTempInterval(20L, 5);
        sleep(300);
        int afterTemporary = counter.runs.get();
        // Roughly one run at 200 ms comes before the switch, then five at 20 ms, and at most one
        // more fits before the 300 ms are over.
        assertTrue(afterTemporary >= 5 && afterTemporary <= 7, "runs at the temporary interval: " + afterTemporary);
        sleep(400);
        // Back at 200 ms, the 400 ms leave room for only about two more runs.
        assertTrue(counter.runs.get() <= afterTemporary + 3, "back at 200 ms: " + counter.runs.get());
        timer.setInterval(20L);
        sleep(600);
        timer.cancel();
        // setInterval without a run count keeps 20 ms for good, so 600 ms give far more than ten
        // runs.
        assertTrue(counter.runs.get() >= afterTemporary + 10, "runs after setInterval: " + counter.runs.get());
    }

    @Test
    void setTaskReplacesTheTask() throws InterruptedException {
        Counter first = new Counter();
        Counter second = new Counter();
        Timer timer = new Timer().schedule(first, 30);
        sleep(100);
        timer.setTask(second);
        int firstRuns = first.runs.get();
        sleep(200);
        timer.cancel();
        // After setTask, the first counter may finish at most one run already started, while the
        // second counts from the next run on.
        assertTrue(first.runs.get() <= firstRuns + 1);
        assertTrue(second.runs.get() >= 2);
    }
}
