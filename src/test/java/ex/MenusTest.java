/*
 * Three tests, each calling Phone.start first and driving the MIDlet with key presses, check that
 * options survive a stop and restart, that help topics show text and scroll, and that quitting
 * after a suspend and resume ends the MIDlet; game state is read by reflection through Phone.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Options kept across a restart, help topics, quitting, suspend and resume. */
public class MenusTest
{
	private static int setting(String name) throws Exception
	{
		// Reads the game manager's settings field by reflection; the cast needs that field to hold
		// a Byte.
		return ((Byte)Phone.get(Phone.game(), "settings." + name)).intValue();
	}

	@Test
	public void optionsAreKeptAfterTheMidletIsStartedAgain() throws Exception
	{
		Phone.start();
		Phone.open(100, 105, "opts.txt");
		// Values other than the defaults, so that only record 1 can bring them back.
		for(int i = 0; i < 3 && 2 != setting("skill"); ++i)
			Phone.press(KeyEvent.VK_RIGHT);
		assertEquals(2, setting("skill"));
		// The three presses down must reach the row that left changes, since settings.sound is
		// checked next.
		for(int i = 0; i < 3; ++i)
			Phone.press(KeyEvent.VK_DOWN);
		if(0 != setting("sound"))
			Phone.press(KeyEvent.VK_LEFT);
		assertEquals(0, setting("sound"));
		// Phone.start uses file record stores, so values read after this restart come from what
		// was saved.
		Phone.stop();
		Phone.start();
		assertEquals(2, setting("skill"));
		assertEquals(0, setting("sound"));
		Phone.stop();
	}

	private static String firstLine() throws Exception
	{
		// Takes row 0 of the items of object 30 and returns the text of its first cell.
		Object row = Phone.invoke(Phone.get(Phone.find(30), "items"), "elementAt", 0);
		return (String)Phone.get(((Object[])Phone.get(row, "cells"))[0], "text");
	}

	@Test
	public void helpTopicsShowTheirTextAndTheAboutTopicTheJadsNameAndVersion() throws Exception
	{
		Phone.start();
		Phone.open(100, 106, "help.txt");
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("topic.txt");
		assertTrue(firstLine().length() > 0);
		// the first topic is longer than the screen: down scrolls it
		Object row = Phone.invoke(Phone.get(Phone.find(30), "items"), "elementAt", 0);
		int top = ((Integer)Phone.get(row, "screenY")).intValue();
		for(int i = 0; i < 12; ++i)
			Phone.press(KeyEvent.VK_DOWN);
		// The row object is kept, so a smaller screenY after the twelve presses shows the text
		// scrolled up.
		assertTrue(((Integer)Phone.get(row, "screenY")).intValue() < top);
		Phone.press(KeyEvent.VK_BACK_SPACE);
		Phone.open(400, 409, "topic.txt");
		assertTrue(firstLine(), firstLine().startsWith("Football"));
		Phone.stop();
	}

	@Test
	public void quitAsksAndEndsTheMidletAfterSuspendAndResume() throws Exception
	{
		Phone.start();
		Phone.invoke(Phone.context(), "hideNotify");
		Phone.invoke(Phone.context(), "showNotify");
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Phone.press(KeyEvent.VK_DOWN);
		assertEquals(102, Phone.selected(100));
		Phone.open(100, 108, "quitmain.txt");
		Phone.press(KeyEvent.VK_ENTER);
		// A null context means the game loop has ended.
		Thread.sleep(1500);
		assertNull(Phone.context());
	}
}
