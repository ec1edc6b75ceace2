/*
 * Checks engine rules inside the running MIDlet through the Phone helper, which builds objects by
 * class name and reaches their fields and methods by reflection. The MIDlet starts once, before
 * all tests, so every test shares its context and screens. Most tests build their own objects. The
 * key and wrapping tests read the live main menu (id 100). One test adds its row to the context
 * and removes it again in a finally block.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Rules of the engine classes that every screen rests on, run inside the started MIDlet. */
public class EngineTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/**
	 * Passes the same Vec3 as input and output, which transformVector allows, and returns the
	 * three 16.16 components.
	 */
	private static int[] apply(Object transform, int x, int y, int z) throws Exception
	{
		Object v = Phone.make("Vec3");
		Phone.invoke(v, "set", x, y, z);
		Phone.call("Transform", "transformVector", v, transform, v);
		return new int[] {(Integer)Phone.get(v, "x"), (Integer)Phone.get(v, "y"), (Integer)Phone.get(v, "z")};
	}

	@Test
	public void rotationsTurnByFixedMathsTurnAndCompose() throws Exception
	{
		Object quarter = Phone.make("Transform");
		// 0x400000 is a quarter of FixedMath's 0x01000000 turn. With row vectors, setRotationZ
		// sends (1, 0, 0) to (cos, sin, 0), which is about (0, 1, 0); the tolerance of 2 allows
		// for table rounding.
		Phone.call("Transform", "setRotationZ", quarter, 0x400000);
		int[] v = apply(quarter, 1 << 16, 0, 0);
		assertEquals(0, v[0], 2);
		assertEquals(1 << 16, v[1], 2);
		Object half = Phone.make("Transform");
		// Two quarters make a half turn, so (1, 0, 5) goes to about (-1, 0, 5). z stays exact
		// because the product keeps m33 at exactly 1.0 with m13 and m23 at 0.
		Phone.call("Transform", "multiply", half, quarter, quarter);
		v = apply(half, 1 << 16, 0, 5 << 16);
		assertEquals(-(1 << 16), v[0], 4);
		assertEquals(5 << 16, v[2]);
		Object tilt = Phone.make("Transform");
		// 0x800000 is half a turn. setRotationY leaves x untouched and, with cos -1 and sin about
		// 0, negates y and z: (3, 1, 2) becomes (3, -1, -2).
		Phone.call("Transform", "setRotationY", tilt, 0x800000);
		v = apply(tilt, 3 << 16, 1 << 16, 2 << 16);
		assertEquals(3 << 16, v[0]);
		assertEquals(-(1 << 16), v[1], 2);
		assertEquals(-(2 << 16), v[2], 2);
	}

	/**
	 * Projects the field point (0, 0, z yards) and returns the screen row that project writes into
	 * the tile's height.
	 */
	private static int screenY(Object camera, int z) throws Exception
	{
		Object tile = Phone.make("TileInfo");
		Phone.invoke(Phone.get(tile, "topLeft"), "set", 0, 0, z << 16);
		Phone.invoke(camera, "project", tile);
		return ((Short)Phone.get(tile, "height")).intValue();
	}

	@Test
	public void theCameraDrawsTheFieldAheadOfItHigherOnTheScreen() throws Exception
	{
		Object camera = Phone.make("Camera");
		// Each camera mode is checked at its own pair of depths. The farther point must land on a
		// smaller row, and both rows must fall within 0 to 219.
		Phone.invoke(camera, "disableFollow");
		int near = screenY(camera, 20), far = screenY(camera, 40);
		assertTrue(near + " " + far, far < near && 0 <= far && near < 220);
		Phone.invoke(camera, "enableFollow");
		near = screenY(camera, -6);
		far = screenY(camera, -26);
		assertTrue(near + " " + far, far < near && 0 <= far && near < 220);
	}

	@Test
	public void keysPressedInOneFrameAreQueuedAndAllHandled() throws Exception
	{
		Object context = Phone.context();
		// Game action 6 is Canvas.DOWN. Three press and release pairs arrive with no frame between
		// them, and the sleep gives the frames time to handle every queued press.
		int code = ((Integer)context.getClass().getMethod("getKeyCode", int.class).invoke(context, 6)).intValue();
		for(int i = 0; i < 3; ++i)
		{
			Phone.invoke(context, "keyPressed", code);
			Phone.invoke(context, "keyReleased", code);
		}
		Thread.sleep(500);
		// Records where the three queued downs led. Three ups must then reach item 101, and three
		// downs must return to the recorded item.
		int queued = Phone.selected(100);
		for(int i = 0; i < 3; ++i)
			Phone.press(KeyEvent.VK_UP);
		assertEquals(101, Phone.selected(100));
		for(int i = 0; i < 3; ++i)
			Phone.press(KeyEvent.VK_DOWN);
		assertEquals(queued, Phone.selected(100));
	}

	/**
	 * Formats the route's next step as op,arg,argY, or returns end once nextStep gives null.
	 */
	private static String step(Object route) throws Exception
	{
		Object step = Phone.invoke(route, "nextStep");
		return null == step ? "end" : Phone.get(step, "op") + "," + Phone.get(step, "arg") + "," + Phone.get(step, "argY");
	}

	@Test
	public void aPlayReadsElevenRouteLinesWhoseStepsRunOnceUntilRewound() throws Exception
	{
		// Record 1 of the offence play file holds one route per player in slots, eleven in all.
		Object play = Phone.call("DataBlock", "findRecord", (byte)1, "/aV600/OffPlays.txt");
		Object[] routes = (Object[])Phone.get(play, "slots");
		assertEquals(11, routes.length);
		// Route 6 belongs to key 6 and has two steps, after which it gives end. After updateSlots,
		// its first step must come back.
		Object back = routes[6];
		assertEquals((byte)6, Phone.get(back, "kind"));
		assertEquals("51,0,-9", step(back));
		assertEquals("51,0,45", step(back));
		assertEquals("end", step(back));
		Phone.invoke(play, "updateSlots");
		assertEquals("51,0,-9", step(back));
		assertEquals("53,-1,0", step(routes[10]));
	}

	@Test
	public void aFilledPolygonIsPaintedInItsFillColourAndPaintsAgain() throws Exception
	{
		Object part = Phone.make("PolygonShape");
		// A square from (2, 2) to (17, 17). Pixel (12, 7) lies inside it, so after each of the two
		// paints it must hold the fill colour.
		Phone.invoke(part, "setPoints", true, true, 4, new short[] {2, 17, 17, 2}, new short[] {2, 2, 17, 17}, 0);
		Phone.set(part, "outlineColor", 0xFFFFFF);
		Phone.set(part, "fillColor", 0xCC2200);
		Image image = Image.createImage(20, 20);
		int[] pixel = new int[1];
		for(int i = 0; i < 2; ++i)
		{
			Phone.invoke(part, "paint", image.getGraphics());
			image.getRGB(pixel, 0, 1, 12, 7, 1, 1);
			assertEquals(0xCC2200, pixel[0] & 0xFFFFFF);
		}
	}

	/** A row of three items that can't be selected, wrapping, not in the scene; its parent id is its own. */
	private static Object rowOfDisabledItems() throws Exception
	{
		Object row = Phone.make("ItemRow");
		Phone.set(row, "stateIndex", -4242);
		Phone.set(row, "items", new Vector());
		Phone.set(row, "active", true);
		Phone.set(row, "wrap", true);
		Phone.set(row, "selected", -1);
		Phone.set(row, "width", 100);
		Phone.set(row, "height", 100);
		// Items get ids 4243 to 4245 and point back to the row through parentId. enabled keeps its
		// default until the last test turns it on for one item.
		for(int i = 0; i < 3; ++i)
		{
			Object item = Phone.make("MenuItem");
			Phone.set(item, "stateIndex", 4243 + i);
			Phone.set(item, "parentId", -4242);
			Phone.set(item, "width", 100);
			Phone.set(item, "height", 10);
			Phone.invoke(row, "addItem", item);
		}
		return row;
	}

	/** Presses a key on the row in a thread of its own, so that a scan that never ends fails the test. */
	private static void pressWithin(final Object row, final int key) throws Exception
	{
		final Throwable[] error = new Throwable[1];
		Thread t = new Thread() { public void run() {
			try { Phone.invoke(row, "onKeyPressed", key); } catch(Throwable e) { error[0] = e; }
		} };
		// As a daemon, a thread stuck in the handler doesn't keep the JVM alive. An error thrown
		// inside the thread is carried out through the array and rethrown here.
		t.setDaemon(true);
		t.start();
		// Waits up to three seconds; a thread still alive after that means the row's scan looped.
		t.join(3000);
		assertTrue("the row's scan never ended", !t.isAlive());
		if(null != error[0])
			throw new AssertionError(error[0]);
	}

	@Test
	public void aRowWithNothingToSelectTakesKeysAndSelectsAnItemOnceItCan() throws Exception
	{
		Object row = rowOfDisabledItems();
		// With an empty item list, both keys must return without selecting anything.
		Phone.set(row, "items", new Vector());
		pressWithin(row, 1);
		pressWithin(row, 6);
		row = rowOfDisabledItems();
		assertEquals(-1, Phone.get(row, "selected"));
		pressWithin(row, 6);
		// wrapping from the first item back to it, and from the last one back to it
		Phone.set(row, "selected", 0);
		pressWithin(row, 6);
		assertEquals(0, Phone.get(row, "selected"));
		Phone.set(row, "selected", 2);
		pressWithin(row, 1);
		assertEquals(2, Phone.get(row, "selected"));
		// an item enabled later is selected by id while nothing was
		Phone.set(row, "selected", -1);
		// Id 4244 is the second item, so selectItem on row id -4242 must set selected to 1. The
		// row is put into the context so selectItem can reach it, and it is taken out in finally
		// so later tests don't find it.
		Phone.set(Phone.invoke(row, "findItem", 4244), "enabled", true);
		Phone.invoke(Phone.context(), "addObject", row);
		try
		{
			Phone.call("ItemRow", "selectItem", -4242, 4244);
			assertEquals(1, Phone.get(row, "selected"));
		}
		finally
		{
			Phone.invoke(Phone.context(), "removeObject", row, false);
		}
	}

	private static String render(String text, int arg) throws Exception
	{
		// Loads TemplateString through the running MIDlet's class loader and builds it with '%' as
		// the mark. It then fills argument 0 and returns the text.
		Object template = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed.TemplateString")
			.getConstructor(String.class, int.class).newInstance(text, '%');
		Phone.invoke(template, "setArgInt", 0, arg);
		return template.toString();
	}

	@Test
	public void aMessageShowsItsNumberWhereverTheMarkStands() throws Exception
	{
		// The mark is tried in the middle of the text, at its end, and before a trailing
		// character.
		assertEquals("GAIN OF 7 YDS", render("GAIN OF % YDS", 7));
		assertEquals("TO GO 4", render("TO GO %", 4));
		assertEquals("TO GO 4!", render("TO GO %!", 4));
	}

	@Test
	public void aFieldEndingInACommentWithNoSectionAfterItEndsTheRecord() throws Exception
	{
		Object tokens = Phone.make("ResourceTokenizer");
		// The input reads '$a', a tab, '7//seven', a tab, then 'b'. After a and 7, the comment
		// opened by // must close the record, so the next token is null and b never comes out.
		Phone.invoke(tokens, "readAll", new InputStreamReader(new ByteArrayInputStream("$a\t7//seven\tb".getBytes("ISO-8859-1")), "ISO-8859-1"), 64);
		Phone.invoke(tokens, "nextDelimiterIndex");
		assertEquals("a", Phone.invoke(tokens, "readToken"));
		assertEquals(7, Phone.invoke(tokens, "readInt"));
		assertEquals(null, Phone.invoke(tokens, "readToken"));
	}

	@Test
	public void aWordWiderThanTheLineIsBrokenWithoutLosingALetter() throws Exception
	{
		// Copies the caption label of menu item 101, so the live label keeps its text, then wraps
		// 26 letters at a third of its width.
		Object label = Phone.invoke(Phone.get(Phone.invoke(Phone.find(100), "findItem", 101), "caption"), "copy");
		String word = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Phone.invoke(label, "setText", word);
		int max = (Integer)Phone.get(label, "width") / 3;
		Vector lines = (Vector)Phone.call("TextLabel2", "wrapText", label, max);
		StringBuilder joined = new StringBuilder();
		for(Object line : lines)
		{
			joined.append(Phone.get(line, "text"));
			// Every line must fit within the limit, and the joined lines must give back the word
			// letter for letter.
			assertTrue(Phone.get(line, "text") + " is wider than " + max, (Integer)Phone.get(line, "width") <= max);
		}
		assertEquals(word, joined.toString());
	}

	@Test
	public void aTimerPausedTwiceKeepsTheTimeItHadLeft() throws Exception
	{
		Object timer = Phone.make("CountdownTimer");
		Phone.invoke(timer, "start", 1000, false);
		Thread.sleep(200);
		Phone.invoke(timer, "pause");
		Phone.invoke(timer, "resume");
		Thread.sleep(200);
		Phone.invoke(timer, "pause");
		// At least 400 ms ran out of 1000 across the two running spans, so no more than 600 may
		// remain.
		long remaining = (Long)Phone.get(timer, "remaining");
		assertTrue("remaining " + remaining, remaining <= 600);
	}
}
