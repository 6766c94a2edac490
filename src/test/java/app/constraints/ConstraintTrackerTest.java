package app.constraints;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintTrackerTest {

    /** Main-thread tasks wait in a list until the test runs them. */
    static final class QueuedExecutor implements TaskExecutor {
        final List<Runnable> mainTasks = new ArrayList<>();
        @Override public void postToMainThread(Runnable runnable) { mainTasks.add(runnable); }
        @Override public Executor getMainThreadExecutor() { return mainTasks::add; }
        @Override public void executeOnBackgroundThread(Runnable runnable) { runnable.run(); }
        @Override public SerialExecutor getBackgroundExecutor() { return null; }
        void runMainTasks() {
            for (Runnable task : new ArrayList<>(mainTasks)) task.run();
            mainTasks.clear();
        }
    }

    static final class NetworkTracker extends ConstraintTracker<Boolean> {
        final List<String> calls = new ArrayList<>();
        NetworkTracker(TaskExecutor executor) { super(RuntimeEnvironment.getApplication(), executor); }
        @Override public Boolean computeState() { calls.add("compute"); return false; }
        @Override public void startTracking() { calls.add("start"); }
        @Override public void stopTracking() { calls.add("stop"); }
    }

    @Test
    public void listenersShareOneTrackedState() {
        QueuedExecutor executor = new QueuedExecutor();
        NetworkTracker tracker = new NetworkTracker(executor);
        List<String> seen = new ArrayList<>();
        ConstraintListener<Boolean> first = value -> seen.add("first " + value);
        ConstraintListener<Boolean> second = value -> seen.add("second " + value);

        tracker.addListener(first);
        tracker.addListener(second);
        tracker.addListener(first);
        assertEquals(List.of("compute", "start"), tracker.calls);
        assertEquals(List.of("first false", "second false"), seen);

        tracker.setState(true);
        tracker.setState(true);
        assertEquals(2, seen.size());
        executor.runMainTasks();
        assertEquals(List.of("first false", "second false", "first true", "second true"), seen);

        tracker.removeListener(first);
        assertEquals(List.of("compute", "start"), tracker.calls);
        tracker.removeListener(second);
        assertEquals(List.of("compute", "start", "stop"), tracker.calls);
    }
}
