/*
 * Runs the game on an LCDUI Canvas that owns the live Component list, per-layer draw lists, a
 * CoreEvent queue and a key flag queue, shared by the input callbacks and one worker thread.
 * startThread builds the thread and the first paint starts it. Each run() pass either loads one
 * object from the current script or sleeps to hold the frame rate, then processFrame hands out
 * queued input and ticks objects, and repaint draws the layers. After stop(), run() leaves its
 * loop, tears every structure down and notifies the platform.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneCanvas extends Canvas implements GameLoop
{
	/**
	 * Created only when the app wants double buffering and the Canvas lacks it; null means paint
	 * draws straight to the screen.
	 */
	private Image backBuffer = null;
	/**
	 * Draw lists indexed by a component's tickCount; only components with dirty set are placed
	 * here.
	 */
	private Vector[] layers;

	/**
	 * Removal nulls a slot and processFrame compacts afterwards, so indices stay stable within a
	 * frame.
	 */
	private Vector objects;
	/**
	 * FIFO; processFrame takes at most one entry per frame, as it does from keyEvents.
	 */
	private Vector events;
	private boolean running;
	private boolean paused = false;
	private long frameMillis;
	private long lastFrameTime;
	/**
	 * Non-null while a script loads; during that time several loops visit only index 0.
	 */
	private ResourceTokenizer reader;
	private Platform app;
	private Vector keyEvents;
	private boolean keyRepeatEnabled;
	/**
	 * -1 means no key is being repeated in software.
	 */
	private int repeatKey;
	private int repeatCountdown;
	private int repeatDelayFrames;
	private int repeatWaitFrames;
	private Thread thread = null;
	private boolean started = false;

	public SceneCanvas(Platform p_App) throws Exception
	{
		System.gc();
		app = p_App;
		setFramerate(app.getFramerate());
		objects = new Vector();
		events = new Vector();
		keyEvents = new Vector();
		repeatKey = -1;
		int screenLayers = app.getMaxLayers();
		layers = new Vector[screenLayers];
		for(int i = 0; i < screenLayers; ++i)
			layers[i] = new Vector();
		if(app.isDoubleBuffered() && !isDoubleBuffered())
			backBuffer = Image.createImage(getWidth(), getHeight());
		// Software repeat is used only when the platform sends no repeat events and a positive
		// delay is set.
		if(!hasRepeatEvents() && 0 < app.getRepeatKeyDelayMS())
			keyRepeatEnabled = true;
		// The main object goes through addObject, so it gets an added event like any other.
		addObject(app.createMain());
	}

	/**
	 * When running and paused, queues a resume event and unpauses; when not running, builds a
	 * thread without starting it and clears started so the next paint starts it.
	 */
	public final Thread startThread()
	{
		if(running)
		{
			if(paused)
			{
				// lifecycle event: resume
				postEvent(new CoreEvent(0, 2));
				paused = false;
			}
		}
		else
		{
			app.useFullScreen(this);
			thread = new Thread(this);
			started = false;
		}
		return thread;
	}

	public final void pause()
	{
		// Broadcast immediately, since run() skips processFrame while paused and a queued event
		// would wait until resume.
		if(!paused)
		{
			// lifecycle event: suspend
			broadcastEvent(new CoreEvent(0, 1));
			paused = true;
		}
	}

	public final void stop()
	{
		// run() finishes its current pass and then tears everything down.
		running = false;
	}
	
	/**
	 * The load event carries the script's delimiter count; run() then reads one object per pass
	 * until readObject returns null.
	 */
	public final void loadScript(String p_ScriptFile) throws Exception
	{
		reader = new ResourceTokenizer();
		reader.openResource(p_ScriptFile);
		// lifecycle event: load
		postEvent(new CoreEvent(0, 4, reader.countDelimiters()));
	}

	/**
	 * Reads a record's class name and index, then rewinds so update sees the whole record. A known
	 * index returns the existing object, which addObject skips; end of input, a null name or a
	 * null from makeObject returns null and ends loading.
	 */
	public final Component readObject(ResourceTokenizer p_Reader) throws Exception
	{
		Component result = null;
		if(-1 != p_Reader.nextDelimiterIndex())
		{
			String classname = p_Reader.readToken();
			if(null != classname)
			{
				int index = p_Reader.readInt();
				p_Reader.resetToTokenStart();
				result = findObject(index);
				if(null == result)
				{
					result = app.makeObject(classname);
					if(null != result)
						result.update(p_Reader);
				}
			}
		}
		return result;
	}

	public final synchronized void addObject(Component p_Object)
	{
		// Null objects and already present stateIndex values are dropped; a dirty object needs
		// tickCount to be a valid layer index.
		if(null != p_Object && null == findObject(p_Object.stateIndex))
		{
			if(p_Object.dirty)
				layers[p_Object.tickCount].addElement(p_Object);
			objects.addElement(p_Object);
			// lifecycle event: object added
			postEvent(new CoreEvent(0, 5, p_Object.stateIndex));
		}
	}

	public final synchronized void removeObject(Component p_Object, boolean p_CallFn) throws Exception
	{
		if(null != p_Object)
		{
			if(p_Object.dirty)
				layers[p_Object.tickCount].removeElement(p_Object);
			int index = objects.indexOf(p_Object);
			if(0 <= index)
			{
				if(p_CallFn)
					p_Object.onRemove();
				// Nulling keeps indices valid for a processFrame loop in progress; the slot is
				// compacted at the end of that frame.
				objects.setElementAt(null, index);
			}
		}
	}

	public final void clearAll()
	{
		// Keeps objects with a negative stateIndex.
		removeAll(false);
	}

	public final Component findObject(int p_Id)
	{
		Component result = null;
		// Searches from the end, skipping null slots; the match nearest the end wins.
		for(int i = objects.size() - 1; null == result && 0 <= i; --i)
		{
			Component object = (Component)objects.elementAt(i);
			if(null != object && p_Id == object.stateIndex)
				result = object;
		}
		return result;
	}

	public final void postEvent(CoreEvent p_Event)
	{
		if(null != p_Event)
			events.addElement(p_Event);
	}

	/**
	 * Delivers the event now on the caller's thread; a handler returning false stops it, and an
	 * exception is reported before moving on. When not loading it visits from last to first; while
	 * loading only index 0.
	 */
	public final synchronized void broadcastEvent(CoreEvent p_Event)
	{
		boolean prelim = null == reader;
		for(int i = prelim ? objects.size() - 1 : 0; 0 <= i; --i)
		{
			Component target = (Component)objects.elementAt(i);
			if(null != target)
			{
				try
				{
					if(!target.onPointer(p_Event))
						i = -1;
				}
				catch(Throwable t)
				{
					t.printStackTrace();
					app.displayError("broadcastCoreEvent()\n" + t.getClass().getName() + '\n' + t.getMessage());
				}
			}
		}
	}

	public final void setFramerate(int p_FPS)
	{
		// Example: 30 fps gives 33 ms frames, so a 500 ms repeat delay is 15 frames and a 100 ms
		// wait is 3. A non-positive rate falls back to 1 ms.
		if(0 < p_FPS)
			frameMillis = 1000 / p_FPS;
		else
			frameMillis = 1;
		// determine key repeat delay/wait in frames
		int ms = app.getRepeatKeyDelayMS();
		if(0 < ms)
		{
			repeatDelayFrames = ms / (int)frameMillis;
			// A delay under one frame is raised to 1; the wait may stay 0, which repeats every
			// frame.
			if(0 == repeatDelayFrames)
				repeatDelayFrames = 1;
			repeatWaitFrames = app.getRepeatKeyWaitMS() / (int)frameMillis;
		}
	}

	public final void clearKeys()
	{
		repeatKey = -1;
		keyEvents.removeAllElements();
	}
	
	public final void paint(Graphics p_Gfx)
	{
		// With a back buffer, the frame is drawn there first and copied in one drawImage call.
		if(null == backBuffer)
			drawLayers(p_Gfx);
		else
		{
			drawLayers(backBuffer.getGraphics());
			p_Gfx.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		// startThread must have created thread before the first paint, since this call starts it.
		if(!started)
		{
			running = true;
			thread.start();
			// lifecycle event: start
			postEvent(new CoreEvent(0, 0));
			started = true;
		}
	}

	public final void keyPressed(int p_KeyCode)
	{
		// keyEvents is null after run() tears down, so late key callbacks are dropped.
		if(null != app && null != keyEvents)
		{
			int keyID = app.mapKeyToMCORE(p_KeyCode);
			keyEvents.addElement(new IntFlag(keyID, true));
			if(keyRepeatEnabled)
			{
				// Restarts the software repeat countdown for the newest pressed key.
				repeatKey = keyID;
				repeatCountdown = repeatDelayFrames;
			}
		}
	}
	
	public final void keyReleased(int p_KeyCode)
	{
		if(null != app && null != keyEvents)
		{
			int keyID = app.mapKeyToMCORE(p_KeyCode);
			keyEvents.addElement(new IntFlag(keyID, false));
			// Releasing a different key leaves the current repeat running.
			if(repeatKey == keyID)
				repeatKey = -1;
		}
	}

	public final void keyRepeated(int p_KeyCode)
	{
		if(null != app && null != keyEvents)
		{
			// key repeat events sent by OS
			int keyID = app.mapKeyToMCORE(p_KeyCode);
			// Platform repeats are queued as ordinary presses.
			keyEvents.addElement(new IntFlag(keyID, true));
		}
	}

	public final void hideNotify()
	{
		// Only a running loop is paused, so no suspend event goes out before start or after stop.
		if(running)
			pause();
	}
	
	public final void showNotify()
	{
		if(paused)
			startThread();
	}

	private synchronized void drawLayers(Graphics p_Gfx)
	{
		if(running)
		{
			boolean prelim = null == reader;
			// When not loading, layers draw from the highest index to 0, so lower indices end on
			// top; while loading only layer 0 draws. An exception skips the rest of that layer
			// only.
			for(int i = prelim ? layers.length - 1 : 0; 0 <= i; --i)
			{
				Vector layer = layers[i];
				// Sorting puts higher value first, so it is painted underneath.
				sortByZ(layer);
				int count = layer.size();
				try
				{
					for(int j = 0; j < count; ++j)
					{
						Component object = (Component)layer.elementAt(j);
						object.paint(p_Gfx);
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
					app.displayError("draw()\n" + t.getClass().getName() + '\n' + t.getMessage());
				}
			}
		}
	}

	// bubble sort by descending value
	private void sortByZ(Vector p_Layer)
	{
		int size = p_Layer.size();
		int start = 0, last = size - 1;
		// Each pass restarts one before the earliest swap; a pass with no swaps leaves start at
		// size and ends the loop. Equal values keep their order. Example: 1,3,2 becomes 3,1,2 then
		// 3,2,1, and the next pass finds nothing to swap.
		while(start < last)
		{
			int next = start, end = last;
			start = size;
			for(int i = next; i < end; ++i)
			{
				Component a = (Component)p_Layer.elementAt(i);
				Component b = (Component)p_Layer.elementAt(i + 1);
				if(a.value < b.value)
				{
					Component temp = a;
					p_Layer.setElementAt(b, i);
					p_Layer.setElementAt(temp, i + 1);
					// update bounds for next pass
					if(i < start)
					{
						start = i - 1;
						if(0 > start)
							start = 0;
					}
					else if(i > last)
						last = i + 1;
				}
			}
		}
	}

	private synchronized void removeAll(boolean p_CallFn)
	{
		// Clearing reader also stops a script still loading.
		reader = null;
		for(int i = objects.size() - 1; 0 <= i; --i)
		{
			// Unless p_CallFn is set, objects with a negative stateIndex are kept.
			Component object = (Component)objects.elementAt(i);
			// p_CallFn can only be true when destroying the SceneCanvas
			if(null != object && (p_CallFn || 0 <= object.stateIndex))
			{
				if(object.dirty)
					layers[object.tickCount].removeElement(object);
				objects.setElementAt(null, i);
			}
		}
		// lifecycle event: unload
		postEvent(new CoreEvent(0, 7));
		System.gc();
	}

	private synchronized void processFrame()
	{
		// gather events
		CoreEvent coreEvent = null;
		// Only the oldest core event and key flag are taken; the rest wait for later frames.
		if(!events.isEmpty())
		{
			coreEvent = (CoreEvent)events.elementAt(0);
			events.removeElementAt(0);
		}
		IntFlag keyEvent = null;
		if(0 < keyEvents.size())
		{
			keyEvent = (IntFlag)keyEvents.elementAt(0);
			keyEvents.removeElementAt(0);
		}
		// count is fixed first, so objects added by handlers this frame are first visited next
		// frame.
		int count = objects.size();
		boolean prelim = null == reader;
		int i = prelim ? count - 1 : 0;
		try
		{
			// process events and updates
			for(; 0 <= i; --i)
			{
				Component object = (Component)objects.elementAt(i);
				if(null != object)
				{
					// A false return consumes the event for the rest of this frame; onFrame still
					// runs for every visited object.
					if(null != coreEvent && !object.onPointer(coreEvent))
						coreEvent = null;
					if(null != keyEvent)
					{
						if(keyEvent.flag)
						{
							if(!object.onKeyPressed(keyEvent.value))
								keyEvent = null;
						}
						else if(!object.onKeyReleased(keyEvent.value))
							keyEvent = null;
					}
					object.onFrame();
				}
			}
		}
		catch(Throwable t)
		{
			// An exception ends the object loop for this frame, but compaction and key repeat
			// below still run.
			System.out.println(t.getMessage());
			t.printStackTrace();
			app.displayError("process()\n" + t.getClass().getName() + '\n' + t.getMessage());
		}
		// remove null objects
		for(i = count - 1; 0 <= i; --i)
		{
			// Walking backwards means removeElementAt shifts only entries already checked.
			if(null == objects.elementAt(i))
				objects.removeElementAt(i);
		}
		// With repeatDelayFrames 15 and repeatWaitFrames 3, the first synthetic press is queued on
		// the 16th frame and then every 4th frame until release.
		if(-1 != repeatKey)
		{
			if(0 >= repeatCountdown)
			{
				keyEvents.addElement(new IntFlag(repeatKey, true));
				repeatCountdown = repeatWaitFrames;
			}
			else
				--repeatCountdown;
		}
	}

	public final void run()
	{
		while(running)
		{
			try
			{
				// While paused the loop only wakes once a second to recheck the flags.
				if(paused)
					Thread.sleep(1000L);
				else
				{
					// The sleep covers what is left of the frame budget since lastFrameTime,
					// stamped just before processFrame; while loading there is no sleep, so one
					// object is read per pass.
					if(null == reader)
					{
						// no reader: do not update(ResourceTokenizer) any objects
						long delta = System.currentTimeMillis() - lastFrameTime;
						long delay = frameMillis - delta;
						// sleep until the next frame
						if(0 < delay)
							Thread.sleep(delay);
					}
					else
					{
						// reader is not null: objects may be loaded
						Component object = readObject(reader);
						if(null != object)
							addObject(object);
						else
						{
							// lifecycle event: loading done
							postEvent(new CoreEvent(0, 6, reader.token));
							// The done event carries the tokenizer's token in intValue1; clearing
							// reader switches the loops back to visiting every object.
							reader = null;
							// clear any out-of-place events
							while(0 < keyEvents.size())
								keyEvents.removeElementAt(0);
							repeatKey = -1;
						}
					}
					lastFrameTime = System.currentTimeMillis();
					processFrame();
					repaint();
				}
			}
			catch(Throwable t)
			{
				// Errors are reported and the loop continues with the next pass.
				System.out.println(t.getMessage());
				t.printStackTrace();
				app.displayError("run()\n" + t.getClass().getName() + '\n' + t.getMessage());
			}
		}
		// lifecycle event: stop
		broadcastEvent(new CoreEvent(0, 3));
		// removeAll(true) also drops objects with a negative stateIndex.
		removeAll(true);
		// reader should already be null; clear it to be safe
		reader = null;
		// release memory
		backBuffer = null;
		for(int i = 0; i < layers.length; ++i)
			layers[i] = null;
		layers = null;
		objects = null;
		events = null;
		keyEvents = null;
		ImageLoader.clearCache();
		System.gc();
		app.notifyDestroyed();
		GameHost.context = null;
	}
}
