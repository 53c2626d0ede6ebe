/*
 * Checks the threading of BackgroundTask. doInBackground must run off the main looper and
 * onPostExecute on it. Two tasks executed back to back must run one after the other, in the order
 * they were submitted.
 */
package com.lorvelix.task;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void workRunsOffTheMainThreadAndItsResultHookOnIt() throws Exception {
        // Records Looper.myLooper from each hook. On a worker thread without a looper that is
        // null, which still differs from the main looper.
        final List<Looper> loopers = new ArrayList<>();
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                loopers.add(Looper.myLooper());
            }

            @Override
            protected void onPostExecute() {
                loopers.add(Looper.myLooper());
            }
        }.execute();
        // Up to 100 rounds of 10 ms. Idling the main looper lets the posted onPostExecute run.
        for (int i = 0; i < 100 && loopers.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, loopers.size());
        assertNotSame(Looper.getMainLooper(), loopers.get(0));
        assertSame(Looper.getMainLooper(), loopers.get(1));
    }

    /** A reload queued behind another (ChatBoxFragment's list) must not run beside it. */
    @Test
    public void tasksRunOneAtATimeInTheirOrder() throws Exception {
        // The list is synchronized because the tasks add to it from worker threads. The latch
        // waits for both tasks without depending on the main looper.
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(2);
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                steps.add("first starts");
                try {
                    // The 200 ms sleep gives a parallel executor time to start the second task.
                    // That would put "second" between the first task's two steps.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Rethrown unchecked because doInBackground declares no checked exceptions.
                    throw new IllegalStateException(e);
                }
                steps.add("first ends");
                done.countDown();
            }
        }.execute();
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                steps.add("second");
                done.countDown();
            }
        }.execute();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only strictly serial execution in submission order yields this sequence.
        assertEquals(Arrays.asList("first starts", "first ends", "second"), steps);
    }
}
