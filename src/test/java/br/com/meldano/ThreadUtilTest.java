/*
 * Checks how ThreadUtil runs its list of Runnables on its own thread. NORMAL mode runs the list
 * once, with linked runnables and a final one, and addMetodo appends to the list. INFINITY mode
 * repeats only while a sleep time is set. Each test starts the thread and joins it with a
 * five-second bound before asserting.
 */
package br.com.meldano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ThreadUtilTest {

    @Test
    void runsTheListOnceWithLinkedRunnablesAndRunFinally() throws Exception {
        // The list is written by the worker thread and read by the test thread, so a concurrent
        // list is used.
        List<String> log = new CopyOnWriteArrayList<String>();
        Runnable r1 = () -> log.add("r1");
        Runnable r2 = () -> log.add("r2");
        ThreadUtil t = new ThreadUtil();
        t.addMetodo(r1, r2);
        // A RunnableLinked built on r1 runs right after r1 and before r2, as the expected log
        // shows.
        t.addRunAfter(new ThreadUtil.RunnableLinked(r1) {
            @Override
            public void run() {
                log.add("after r1");
            }
        });
        t.setRunFinally(() -> log.add("fim"));
        t.setLIVE(ThreadUtil.NORMAL);
        t.start();
        t.join(5000);
        assertEquals(List.of("r1", "after r1", "r2", "fim"), log);
    }

    @Test
    void addMetodoAppendsToASetList() throws Exception {
        List<String> log = new CopyOnWriteArrayList<String>();
        ThreadUtil t = new ThreadUtil();
        t.setListaMetodo(() -> log.add("r1"));
        t.addMetodo(() -> log.add("r2"));
        t.setLIVE(ThreadUtil.NORMAL);
        t.start();
        t.join(5000);
        assertEquals(List.of("r1", "r2"), log);
    }

    @Test
    void infinityRepeatsUntilInterrupted() throws Exception {
        AtomicInteger count = new AtomicInteger();
        AtomicInteger fim = new AtomicInteger();
        ThreadUtil t = new ThreadUtil();
        t.setListaMetodo(count::incrementAndGet);
        t.setRunFinally(fim::incrementAndGet);
        t.setLIVE(ThreadUtil.INFINITY);
        t.setTimeSleep(10);
        t.start();
        // Polls for at most 500 times 10 ms, about five seconds, until three runs are seen.
        for (int i = 0; i < 500 && count.get() < 3; i++) {
            Thread.sleep(10);
        }
        assertTrue(count.get() >= 3);
        t.interrupt();
        t.join(5000);
        assertFalse(t.isAlive());
        // The final runnable runs exactly once, after the interrupt ends the loop.
        assertEquals(1, fim.get());
    }

    @Test
    void infinityWithoutSleepRunsOnce() throws Exception {
        AtomicInteger count = new AtomicInteger();
        ThreadUtil t = new ThreadUtil();
        t.setListaMetodo(count::incrementAndGet);
        t.setLIVE(ThreadUtil.INFINITY);
        // Without setTimeSleep, the INFINITY loop is expected to stop after one pass.
        t.start();
        t.join(5000);
        assertEquals(1, count.get());
    }

}
