package unnamed;

/**
 * co.FrameTimer: the twin of CountdownTimer that counts frames instead of milliseconds, so it
 * stands still whenever the loop does. Posts (3,0,id) when it runs out.
 */
public class DelayTimer extends CountdownTimer
{
	private int period;
	private int framesLeft;

	public void onFrame()
	{
		if(running && !paused && 0 >= --framesLeft)
		{
			running = repeat;
			framesLeft = period;
			GameHost.context.postEvent(new CoreEvent(3, 0, stateIndex));
		}
	}

	public void start(int frames, boolean repeating)
	{
		period = framesLeft = frames;
		repeat = repeating;
		running = true;
		paused = false;
	}

	public void reset()
	{
		period = framesLeft = 0;
		running = repeat = paused = false;
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}
}
