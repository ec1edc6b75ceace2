package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the engine classes that every screen rests on, run inside the started MIDlet. */
public class EngineTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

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
		Phone.call("Transform", "setRotationZ", quarter, 0x400000);
		int[] v = apply(quarter, 1 << 16, 0, 0);
		assertEquals(0, v[0], 2);
		assertEquals(1 << 16, v[1], 2);
		Object half = Phone.make("Transform");
		Phone.call("Transform", "multiply", half, quarter, quarter);
		v = apply(half, 1 << 16, 0, 5 << 16);
		assertEquals(-(1 << 16), v[0], 4);
		assertEquals(5 << 16, v[2]);
		Object tilt = Phone.make("Transform");
		Phone.call("Transform", "setRotationY", tilt, 0x800000);
		v = apply(tilt, 3 << 16, 1 << 16, 2 << 16);
		assertEquals(3 << 16, v[0]);
		assertEquals(-(1 << 16), v[1], 2);
		assertEquals(-(2 << 16), v[2], 2);
	}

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
		int code = ((Integer)context.getClass().getMethod("getKeyCode", int.class).invoke(context, 6)).intValue();
		for(int i = 0; i < 3; ++i)
		{
			Phone.invoke(context, "keyPressed", code);
			Phone.invoke(context, "keyReleased", code);
		}
		Thread.sleep(500);
		int queued = Phone.selected(100);
		for(int i = 0; i < 3; ++i)
			Phone.press(KeyEvent.VK_UP);
		assertEquals(101, Phone.selected(100));
		for(int i = 0; i < 3; ++i)
			Phone.press(KeyEvent.VK_DOWN);
		assertEquals(queued, Phone.selected(100));
	}

	private static String step(Object route) throws Exception
	{
		Object step = Phone.invoke(route, "nextStep");
		return null == step ? "end" : Phone.get(step, "op") + "," + Phone.get(step, "arg") + "," + Phone.get(step, "argY");
	}

	@Test
	public void aPlayReadsElevenRouteLinesWhoseStepsRunOnceUntilRewound() throws Exception
	{
		Object play = Phone.call("DataBlock", "findRecord", (byte)1, "/aV600/OffPlays.txt");
		Object[] routes = (Object[])Phone.get(play, "slots");
		assertEquals(11, routes.length);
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
}
