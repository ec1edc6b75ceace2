/*
 * Static helpers look up a timer by id through GameHost.context and forward the call to start,
 * reset, pause or resume. startTimer ignores a timer that is already running, and pauseTimer and
 * resumeTimer act only on a running timer in the matching paused state. onFrame polls the clock on
 * every frame, and a startedAt of 0 marks the timer as idle.
 */
package unnamed;

// Millisecond countdown that posts an event when it expires; restarts itself when repeat is set.
public class CountdownTimer extends Component {

    public boolean running;
    public boolean repeat;
    public boolean paused;
    private long duration;
    private long startedAt;
    private long remaining;

    public CountdownTimer() {
    }

    public static final void startTimer(int id, int time, boolean repeating) {
        CountdownTimer timer = (CountdownTimer) GameHost.context.findObject(id);
        if (null != timer && !timer.running) {
            timer.start(time, repeating);
        }
    }

    public static final void resetTimer(int id) {
        CountdownTimer timer = (CountdownTimer) GameHost.context.findObject(id);
        if (null != timer) {
            timer.reset();
        }
    }

    public static final void pauseTimer(int id) {
        CountdownTimer timer = (CountdownTimer) GameHost.context.findObject(id);
        if (null != timer && timer.running && !timer.paused) {
            timer.pause();
        }
    }

    public static final void resumeTimer(int id) {
        CountdownTimer timer = (CountdownTimer) GameHost.context.findObject(id);
        if (null != timer && timer.running && timer.paused) {
            timer.resume();
        }
    }

    public void onFrame() {
        // A startedAt of zero or less means the timer was never started, or it expired without
        // repeat, so there is nothing to check.
        if (paused || 0 >= startedAt) {
            return;
        }
        // Expires once the current time passes startedAt plus remaining; for example, started at
        // 5000 with 1000 remaining, it fires on the first frame after 6000.
        if (System.currentTimeMillis() > startedAt + remaining) {
            startedAt = repeat ? System.currentTimeMillis() : 0;
            remaining = repeat ? duration : 0;
            running = repeat;
            GameHost.context.postEvent(new CoreEvent(3, 0, stateIndex));
        }
    }

    public void update(ResourceTokenizer res) throws Exception {
        // Reads only the state index; running, repeat, duration and startedAt keep whatever values
        // they had before.
        super.dirty = false;
        super.stateIndex = res.readInt();
        remaining = 0;
        paused = false;
    }

    public void start(int time, boolean repeating) {
        duration = time;
        remaining = duration;
        repeat = repeating;
        startedAt = System.currentTimeMillis();
        running = true;
        paused = false;
    }

    public void reset() {
        duration = 0;
        remaining = 0;
        startedAt = 0;
        running = false;
        repeat = false;
        paused = false;
    }

    /**
     * Example: duration 1000 paused after 300 ms leaves remaining 700. resume then restarts the
     * clock, so it expires 700 ms after resuming; paused again 200 ms later, 500 remain.
     */
    public void pause() {
        paused = true;
        long timing = System.currentTimeMillis();
        long elapsed = timing - startedAt;
        remaining -= elapsed;
    }

    public void resume() {
        paused = false;
        // Restarting the clock here lets onFrame measure the saved remaining time from the moment
        // of resuming.
        startedAt = System.currentTimeMillis();
    }
}
