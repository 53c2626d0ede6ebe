package com.lorvelix.task;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void workRunsOffTheMainThreadAndItsResultHookOnIt() throws Exception {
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
        for (int i = 0; i < 100 && loopers.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, loopers.size());
        assertNotSame(Looper.getMainLooper(), loopers.get(0));
        assertSame(Looper.getMainLooper(), loopers.get(1));
    }
}
