/*
 * Checks that start-up reaches the main menu with 32 rosters, settings loaded and item 101
 * selected. Both tests share one started MIDlet, so the key test ends back on main.txt.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet starts through load.txt into the main menu, which moves and opens. */
public class MainMenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void startsIntoTheMainMenuWithItsData() throws Exception
	{
		assertEquals(32, ((Object[])Phone.get(Phone.game(), "rosters")).length);
		assertNotNull(Phone.get(Phone.game(), "settings"));
		assertEquals(101, Phone.selected(100));
	}

	@Test
	public void keysMoveTheHighlightAndClearAsksToQuit() throws Exception
	{
		Phone.press(KeyEvent.VK_DOWN);
		assertEquals(102, Phone.selected(100));
		Phone.press(KeyEvent.VK_UP);
		assertEquals(101, Phone.selected(100));
		// Clear opens the quit question, and F1 answers it so the main menu returns.
		Phone.press(KeyEvent.VK_BACK_SPACE);
		Phone.waitFor("quitmain.txt");
		Phone.press(KeyEvent.VK_F1);
		Phone.waitFor("main.txt");
	}
}
