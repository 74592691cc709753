/*
 * Tests the scheduling of keyed requests and task slots. The Application subclass logs every
 * cancel name and, for names starting with "throws", throws only after the real cancel has run.
 * This lets a test check that the cleanup survives a failing cancel. Each request owns a child
 * component of a shared container, and the container becoming empty shows that every request has
 * finished and removed its child.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class SchedulingTest {
    final Vector cancelled = new Vector();
    final Application app = new Application() {
        public void cancel(String name) {
            cancelled.addElement(name);
            super.cancel(name);
            if (name.startsWith("throws")) throw new IllegalStateException(name);
        }
    };
    final Container parent = new Container();

    Component child() {
        // Container.add returns its argument, so the caller gets the component that its request
        // later removes.
        return parent.add(new Component() {});
    }

    @Test
    public void aRequestForAPendingKeyJoinsItThenFinishCancelsForgetsAndRemoves() throws Exception {
        // Now is in nanoseconds, so the task is 60 s away and cannot run while this test is
        // running.
        ScheduledTask named = new ScheduledTask(Application.now() + 60000000000L, "joined");
        app.scheduler.schedule(named);
        Component first = child(), second = child();
        // The event thread is held: the first request stays pending.
        EventQueue.invokeAndWait(() -> {
            ScheduledRequest.request(app, "joined", first);
            ScheduledRequest.request(app, "joined", second);
        });
        NoticeOverlayTest.waitFor(() -> parent.getComponentCount() == 0);
        // One cancel for two requests shows that the joined key was cancelled only once.
        assertEquals(Arrays.asList("joined"), cancelled);
        assertFalse(app.scheduler.tasks.contains(named));

        // When cancel throws, the key is still forgotten and a new request schedules again.
        ScheduledRequest.request(app, "throws", child());
        NoticeOverlayTest.waitFor(() -> cancelled.size() == 2);
        ScheduledRequest.request(app, "throws", child());
        NoticeOverlayTest.waitFor(() -> cancelled.size() == 3);
    }

    @Test
    public void newKeysAreStaggered15msApartThen70msFromTheFifteenthPending() throws Exception {
        Field field = ScheduledRequest.class.getDeclaredField("instances");
        field.setAccessible(true);
        Hashtable instances = (Hashtable) field.get(null);
        // Entries left over from other tests would count as pending and shift the gaps measured
        // here.
        NoticeOverlayTest.waitFor(() -> instances.isEmpty());
        long[] times = new long[16];
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < times.length; i++) {
                ScheduledRequest.request(app, "stagger" + i, child());
                times[i] = ((ScheduledTask) instances.get("stagger" + i)).time;
            }
        });
        for (int i = 1; i < times.length; i++) {
            // Gaps are converted from nanoseconds to ms with 3 ms of tolerance: keys 1 to 14
            // expect 15 ms, and key 15, which arrives with 15 keys pending, expects 70 ms.
            assertEquals(i < 15 ? 15 : 70, (times[i] - times[i - 1]) / 1000000.0, 3);
        }
        NoticeOverlayTest.waitFor(() -> parent.getComponentCount() == 0);
    }

    @Test
    public void aTaskRunsWhenItsTimeComesExecuteThenFinishOnTheEventThread() throws Exception {
        Vector log = new Vector();
        TaskSlot slot = new TaskSlot();
        long start = Application.now();
        slot.offer(new ScheduledTask(start + 50000000L, "later") {
            public void execute() {
                log.addElement("execute " + EventQueue.isDispatchThread());
            }

            public void finish() {
                log.addElement("finish " + (Application.now() - start >= 50000000L));
            }
        });
        slot.schedule(new ScheduledTask(start + 20000000L, "dropped") {
            public void execute() {
                log.addElement("dropped");
            }
        });
        slot.cancel("dropped");
        // Time 0 is already past, so this task runs before the offered one, even though it was
        // added later.
        slot.schedule(new ScheduledTask(0, null) {
            public void execute() {
                log.addElement("past");
            }
        });
        NoticeOverlayTest.waitFor(() -> log.size() == 3);
        // The extra 30 ms gives any unexpected entry, such as the cancelled task, time to show up
        // before the exact list check.
        Thread.sleep(30);
        assertEquals(Arrays.asList("past", "execute true", "finish true"), log);
    }

    @Test
    public void repaintTaskRepaintsItsComponent() {
        boolean[] repainted = { false };
        // Overriding the five-argument repaint records the call without needing a visible
        // component.
        new RepaintTask(100, new Component() {
            public void repaint(long time, int x, int y, int width, int height) {
                repainted[0] = true;
            }
        }).repaint();
        assertTrue(repainted[0]);
    }
}
