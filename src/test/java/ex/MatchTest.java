package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A quick game with the player's team at home; the plays are called and snapped with the
 * keys, and the whistle rules are checked on live plays.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest
{
	private static Object match;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		// the kickoff: the player's team returns it
		Phone.quickGame("plysel.txt");
		match = Phone.find(-9999);
		Phone.press(KeyEvent.VK_ENTER);
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("game.txt");
		Phone.waitUntil(match, "phase", 12);
	}

	private static int value(String path) throws Exception
	{
		return ((Number)Phone.get(match, path)).intValue();
	}

	/** Waits for the player's play calling, picks the first formation and its play number play, and snaps. */
	private static void callAndSnap(int play) throws Exception
	{
		Phone.waitFor("plysel.txt");
		Phone.press(KeyEvent.VK_ENTER);
		for(int i = 0; i < play; ++i)
			Phone.press(KeyEvent.VK_RIGHT);
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("game.txt");
		Phone.waitUntil(match, "phase", 5);
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitUntil(match, "phase", 10);
	}

	private static Object holder() throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while(null == Phone.get(match, "ballHolder") || 10 > value("phase"))
		{
			assertTrue("nobody took the ball", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		return Phone.get(match, "ballHolder");
	}

	@Test
	public void a_aRunStoppedShortOfTheLineGivesTheNextDownOnTheScoreboard() throws Exception
	{
		callAndSnap(0);
		Phone.waitUntil(match, "phase", 12);
		int down = value("gameState.down"), toGo = value("gameState.yardsToGo");
		assertEquals(2, down);
		assertEquals(Math.abs(value("gameState.firstDownZ") - value("gameState.scrimmageZ")) >> 16, toGo);
		Object hud = Phone.find(-9100);
		long end = System.currentTimeMillis() + 10000;
		while(!("2ND AND " + toGo).equals(Phone.get(hud, "downDistanceText.text")))
		{
			assertTrue("scoreboard: " + Phone.get(hud, "downDistanceText.text"), System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	@Test
	public void b_whistleRulesOnLivePlays() throws Exception
	{
		Object context = Phone.context();
		// out of bounds past the first-down line: first down where he went out, ball at the hash
		callAndSnap(0);
		Object runner = holder();
		int dir, line;
		synchronized(context)
		{
			dir = 0 == ((Number)Phone.get(runner, "owner.side")).intValue() ? 1 : -1;
			line = value("gameState.firstDownZ") + dir * (2 << 16);
			Phone.invoke(Phone.get(runner, "position"), "set", 27 << 16, 0, line);
			Phone.invoke(match, "checkEdges");
			assertEquals(1, value("gameState.down"));
			assertEquals(line, value("gameState.scrimmageZ"));
			assertEquals(6 << 16, value("gameState.spotX"));
			assertEquals(line + dir * (10 << 16), value("gameState.firstDownZ"));
			assertEquals(12, value("phase"));
		}
		// a tackle: an opponent who is not blocked comes within a unit of the runner, away from
		// everybody else; the ball is down where the runner stood
		callAndSnap(0);
		runner = holder();
		synchronized(context)
		{
			Object other = Phone.get(match, 1 == ((Number)Phone.invoke(runner, "getLayer")).intValue() ? "defSide" : "offSide");
			Object tackler = Phone.invoke(other, "getPlayer", 0);
			line = value("gameState.scrimmageZ") - dir * (3 << 16);
			Phone.invoke(Phone.get(runner, "position"), "set", 20 << 16, 0, line);
			Phone.invoke(Phone.get(tackler, "position"), "set", 20 << 16, 0, line + (1 << 15));
			Phone.invoke(tackler, "setState", (byte)0);
			Phone.invoke(match, "checkCollisions");
			assertEquals(12, value("phase"));
			assertEquals(line, value("gameState.scrimmageZ"));
			assertEquals(6 << 16, value("gameState.spotX"));
			assertEquals(2, value("gameState.down"));
		}
		// an incomplete pass: the ball lands, and the next down starts from the same spot
		callAndSnap(2);
		holder();
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitUntil(match, "turnFlag", 2);
		synchronized(context)
		{
			line = value("gameState.scrimmageZ");
			int down = value("gameState.down");
			Object ball = Phone.get(match, "ballPlay");
			java.lang.reflect.Field flags = ball.getClass().getField("flags");
			flags.setByte(ball, (byte)(flags.getByte(ball) | 16));
			Phone.invoke(match, "checkEdges");
			assertEquals(line, value("gameState.scrimmageZ"));
			assertEquals(down + 1, value("gameState.down"));
		}
	}
}
