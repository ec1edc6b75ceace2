package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.Test;

/**
 * The clock of the fourth quarter runs out in a match the computer plays for both teams; the
 * next whistle shows the results, fire returns to the main menu without any match object, and a new
 * match starts from the first quarter.
 */
public class MatchEndTest
{
	@Test
	public void theLastWhistleShowsTheResultsAndFireLeadsToANewMatch() throws Exception
	{
		Phone.start();
		Phone.set(Phone.game(), "settings.userSide", (byte)2);
		Phone.quickGame("game.txt");
		synchronized(Phone.context())
		{
			Phone.set(Phone.game(), "gameData.quarter", (byte)4);
			Phone.set(Phone.game(), "gameData.gameClock", (short)1);
			Phone.set(Phone.game(), "gameData.homeScore", (short)3);
			Phone.set(Phone.game(), "gameData.awayScore", (short)7);
		}
		Phone.waitFor("results.txt");
		assertEquals("3", Phone.get(Phone.find(19), "text"));
		assertEquals("7", Phone.get(Phone.find(20), "text"));
		// nobody plays: the result is told for team B
		assertEquals("YOU WON!", Phone.get(Phone.find(21), "text"));
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("main.txt");
		Vector objects = (Vector)Phone.get(Phone.context(), "objects");
		for(Object o : objects)
			if(null != o)
				assertEquals(true, ((Number)Phone.get(o, "stateIndex")).intValue() > -6100);
		Phone.quickGame("game.txt");
		Object match = Phone.find(-9999);
		assertNotNull(match);
		assertEquals(1, ((Number)Phone.get(Phone.game(), "gameData.quarter")).intValue());
		assertEquals(0, ((Number)Phone.get(Phone.game(), "gameData.awayScore")).intValue());
		// the new match kicks off
		long end = System.currentTimeMillis() + 20000;
		while(10 > ((Number)Phone.get(match, "phase")).intValue())
		{
			assertTrue("no kickoff", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		Phone.stop();
	}
}
