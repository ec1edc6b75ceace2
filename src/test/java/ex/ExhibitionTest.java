package ex;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

/** The exhibition screen picks both teams and the player's side, and fire starts the match with them. */
public class ExhibitionTest
{
	private static int id(String roster) throws Exception
	{
		return ((Byte)Phone.get(Phone.game(), roster + ".id")).intValue();
	}

	@Test
	public void theChosenTeamsAndSideGoToTheMatch() throws Exception
	{
		Phone.start();
		// With a match saved, the question comes first.
		if("delgm.txt".equals(Phone.open(100, 102, "delgm.txt", "exhsel.txt")))
		{
			Phone.press(KeyEvent.VK_ENTER);
			Phone.waitFor("exhsel.txt");
		}
		int home = (id("homeRoster") + 2) % 32;
		Phone.press(KeyEvent.VK_RIGHT);
		Phone.press(KeyEvent.VK_RIGHT);
		Phone.press(KeyEvent.VK_DOWN);
		int away = (id("awayRoster") + 31) % 32;
		Phone.press(KeyEvent.VK_LEFT);
		Phone.press(KeyEvent.VK_3, '3');
		assertEquals(3, ((Byte)Phone.get(Phone.game(), "settings.userSide")).intValue());
		Phone.press(KeyEvent.VK_ENTER);
		assertEquals("game.txt", Phone.screen());
		assertEquals(home, id("homeRoster"));
		assertEquals(away, id("awayRoster"));
		assertEquals(1, ((Byte)Phone.get(Phone.game(), "screen.kind")).intValue());
		Phone.stop();
	}
}
