package emoji.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LooperThreadTest {

    @Test
    public void postedWorkRunsInOrderOnTheThreadsLooper() throws Exception {
        LooperThread thread = new LooperThread("emoji-worker");
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);

        thread.postWhenReady(() -> ran.add("delayed"), 50);
        thread.post(() -> ran.add(Thread.currentThread().getName()));
        thread.post(() -> assertTrue(Looper.myLooper() != Looper.getMainLooper()));
        thread.postWhenReady(done::countDown, 100);

        // The looper's clock is Robolectric's: delayed work runs once it moves on.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("emoji-worker", "delayed"), ran);
    }
}
