package ex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.awt.Container;
import java.awt.event.KeyEvent;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet in MicroEmulator's headless host inside the test JVM and presses its keys.
 * The MIDlet's classes live in MicroEmulator's own class loader, so the game is read by reflection.
 */
public final class Phone
{
	/** Starts the MIDlet with file record stores and waits for the main menu. */
	public static void start() throws Exception
	{
		Headless.main(new String[] {"--rms", "file", "--propertiesjad", "src/main/resources/aV600.jad", "ex.MaddenV600"});
		waitFor("main.txt");
	}

	/** Stops the MIDlet as the host does (destroyApp) and waits for its loop to end. */
	public static void stop() throws Exception
	{
		MIDletBridge.getMIDletAccess().destroyApp(true);
		while(null != context())
			Thread.sleep(50);
	}

	/** Moves the highlight of a menu row down to the item, fires it and waits for one of the screens. */
	public static String open(int rowId, int itemId, String... screens) throws Exception
	{
		for(int i = 0; i < 12 && itemId != selected(rowId); ++i)
			press(KeyEvent.VK_DOWN);
		press(KeyEvent.VK_ENTER);
		return waitFor(screens);
	}

	/** Starts a quick game from the main menu (a saved match is deleted first) and waits for the screen. */
	public static void quickGame(String screen) throws Exception
	{
		if("delqs.txt".equals(open(100, 101, "delqs.txt", screen)))
			press(KeyEvent.VK_ENTER);
		waitFor(screen);
	}

	/** Waits up to a minute until the number at the field path of o has the value. */
	public static void waitUntil(Object o, String path, int value) throws Exception
	{
		for(long end = System.currentTimeMillis() + 60000; value != ((Number)get(o, path)).intValue(); Thread.sleep(20))
			if(System.currentTimeMillis() > end)
				throw new AssertionError(path + " never " + value + ", is " + get(o, path));
	}

	/** Calls a static method of a game class, e.g. call("GameManager", "getInstance"). */
	public static Object call(String className, String method, Object... args) throws Exception
	{
		Class c = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed." + className);
		for(Method m : c.getMethods())
			if(m.getName().equals(method) && m.getParameterTypes().length == args.length)
				return m.invoke(null, args);
		throw new NoSuchMethodException(method);
	}

	/** Makes an object of a game class with its no-argument constructor. */
	public static Object make(String className) throws Exception
	{
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed." + className).newInstance();
	}

	/** Calls a method of a game object (a private one of its own class too). */
	public static Object invoke(Object o, String method, Object... args) throws Exception
	{
		for(Method m : o.getClass().getMethods())
			if(m.getName().equals(method) && m.getParameterTypes().length == args.length)
				return m.invoke(o, args);
		for(Method m : o.getClass().getDeclaredMethods())
			if(m.getName().equals(method) && m.getParameterTypes().length == args.length)
			{
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		throw new NoSuchMethodException(method);
	}

	public static Object game() throws Exception
	{
		return call("GameManager", "getInstance");
	}

	/** Reads a dotted field path, e.g. get(game(), "screen.resourceName"). */
	public static Object get(Object o, String path) throws Exception
	{
		for(String name : path.split("\\."))
		{
			if(null == o)
				return null;
			Field f = null;
			for(Class c = o.getClass(); null == f; c = c.getSuperclass())
				try { f = c.getDeclaredField(name); } catch(NoSuchFieldException e) { }
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}

	/** Sets the field at a dotted path, e.g. set(game(), "gameData.quarter", (byte)4). */
	public static void set(Object o, String path, Object value) throws Exception
	{
		int dot = path.lastIndexOf('.');
		o = 0 > dot ? o : get(o, path.substring(0, dot));
		Field f = null;
		for(Class c = o.getClass(); null == f; c = c.getSuperclass())
			try { f = c.getDeclaredField(path.substring(dot + 1)); } catch(NoSuchFieldException e) { }
		f.setAccessible(true);
		f.set(o, value);
	}

	/** The SceneCanvas, or null once the loop has ended. */
	public static Object context() throws Exception
	{
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()
			.loadClass("unnamed.GameHost").getField("context").get(null);
	}

	public static Object find(int id) throws Exception
	{
		return invoke(context(), "findObject", id);
	}

	public static String screen() throws Exception
	{
		return (String)get(game(), "screen.resourceName");
	}

	/** Waits until one of the named screens is shown and loaded, and returns it. */
	public static String waitFor(String... screens) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(true)
		{
			for(String screen : screens)
				if(shown(screen))
				{
					Thread.sleep(300);
					return screen;
				}
			if(System.currentTimeMillis() > end)
				throw new AssertionError("screen " + screens[0] + " not reached; current: " + screen());
			Thread.sleep(50);
		}
	}

	private static boolean shown(String screen)
	{
		try
		{
			// (the main menu after the splash is shown without a transition: its script must have loaded)
			return screen.equals(screen()) && Boolean.FALSE.equals(get(game(), "transitioning")) && null == get(context(), "reader");
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/** The selected item of a menu row shown now. */
	public static int selected(int rowId) throws Exception
	{
		Object row = find(rowId);
		return ((Integer)row.getClass().getMethod("getSelectedId").invoke(row)).intValue();
	}

	/** Presses and releases a key of the PC keyboard as MicroEmulator's window maps it. */
	public static void press(int vk) throws Exception
	{
		press(vk, KeyEvent.CHAR_UNDEFINED);
	}

	public static void press(int vk, char ch) throws Exception
	{
		J2SEInputMethod input = (J2SEInputMethod)DeviceFactory.getDevice().getInputMethod();
		J2SEButton button = input.getButton(new KeyEvent(new Container(), KeyEvent.KEY_PRESSED, 0, 0, vk, ch));
		char c = Character.isDigit(ch) ? ch : '\0';
		input.buttonPressed(button, c);
		Thread.sleep(120);
		input.buttonReleased(button, c);
		Thread.sleep(200);
	}
}
