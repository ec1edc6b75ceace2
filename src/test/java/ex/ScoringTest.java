package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player's punt through the kick meter, then the rules of scoring, kicks and quarters,
 * applied by the match to situations set while the game loop waits (play calling, frozen).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoringTest
{
	private static Object match, data;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		Phone.quickGame("plysel.txt");
		match = Phone.find(-9999);
		data = Phone.get(Phone.game(), "gameData");
	}

	private static int value(Object o, String path) throws Exception
	{
		return ((Number)Phone.get(o, path)).intValue();
	}

	/** The points of the team of layer 1 or 2. */
	private static int points(int layer) throws Exception
	{
		Object team = Phone.get(match, 1 == layer ? "offSide" : "defSide");
		return value(data, (Boolean)Phone.invoke(team, "isAway") ? "awayScore" : "homeScore");
	}

	/** +1 when the side with the ball attacks +z. */
	private static int dir() throws Exception
	{
		return 0 == value(Phone.invoke(match, "activeSide"), "side") ? 1 : -1;
	}

	/** The side with the ball snapped it, its carrier is one of its players, nothing is pending. */
	private static int snapped() throws Exception
	{
		int layer = value(match, "activeRole");
		Phone.set(match, "snapLayer", layer);
		Phone.set(match, "turnFlag", 1);
		Phone.set(data, "situation", (byte)0);
		Phone.set(match, "ballHolder", Phone.invoke(Phone.invoke(match, "activeSide"), "getPlayer", 5));
		return layer;
	}

	/** Back to play calling as the loop left it, with no timer and no call pending. */
	private static void quiet() throws Exception
	{
		Phone.set(match, "state", 3);
		Phone.set(match, "callPending", false);
		Phone.call("CountdownTimer", "resetTimer", -9600);
	}

	@Test
	public void a_thePlayersPuntGoesThroughTheKickMeter() throws Exception
	{
		synchronized(Phone.context())
		{
			// 4th down at the own 30 of the player's team
			Phone.invoke(match, "setActiveSide", 1);
			Phone.set(data, "down", (byte)4);
			Phone.set(data, "situation", (byte)0);
			Phone.set(data, "firstDownZ", 60 << 16);
			Phone.invoke(match, "setSpot", 0, 70 << 16);
			Phone.invoke(match, "callPlays");
			Phone.set(match, "callPending", false);
			Phone.invoke(Phone.find(-9503), "setActive", true);
		}
		Thread.sleep(300);
		for(int i = 0; i < 4 && 3 != value(data, "formation.kind"); ++i)
			Phone.press(KeyEvent.VK_RIGHT);
		assertEquals(3, value(data, "formation.kind"));
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("game.txt");
		Phone.waitUntil(match, "phase", 7);
		Phone.press(KeyEvent.VK_ENTER);
		Thread.sleep(400);
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitUntil(match, "turnFlag", 3);
		Phone.waitFor("plysel.txt");
		Phone.waitUntil(match, "state", 3);
	}

	@Test
	public void b_aTouchdownIsFollowedByTheTryAndAKickoff() throws Exception
	{
		synchronized(Phone.context())
		{
			int layer = snapped(), dir = dir(), before = points(layer);
			Phone.invoke(match, "whistle", 50 + 52 * dir << 16, 0, -1);
			assertEquals(before + 6, points(layer));
			assertEquals(4, value(data, "situation"));
			assertEquals(12, value(match, "phase"));
			Phone.invoke(match, "nextPlay");
			assertEquals(50 + 48 * dir << 16, value(data, "scrimmageZ"));
			assertEquals(98, value(data, "yardLine"));
			Vector list = (Vector)Phone.get(Phone.game(), "offFormations");
			assertEquals(1, list.size());
			assertEquals(4, value(list.elementAt(0), "kind"));
			Phone.invoke(match, "kickResult", true);
			assertEquals(before + 7, points(layer));
			assertEquals(5, value(data, "situation"));
			assertEquals(30, value(data, "yardLine"));
			assertEquals(layer, value(match, "activeRole"));
			quiet();
		}
	}

	@Test
	public void c_aMissedFieldGoalGivesTheBallAwayAGoodOneScoresThree() throws Exception
	{
		synchronized(Phone.context())
		{
			int layer = snapped(), line = value(data, "scrimmageZ"), before = points(layer);
			Phone.set(data, "down", (byte)4);
			Phone.invoke(match, "kickResult", false);
			assertEquals(3 - layer, value(match, "activeRole"));
			assertEquals(line, value(data, "scrimmageZ"));
			assertEquals(1, value(data, "down"));
			assertEquals(line + dir() * (10 << 16), value(data, "firstDownZ"));
			assertEquals(before, points(layer));
			layer = snapped();
			before = points(layer);
			Phone.invoke(match, "kickResult", true);
			assertEquals(before + 3, points(layer));
			assertEquals(5, value(data, "situation"));
			assertEquals(30, value(data, "yardLine"));
			quiet();
		}
	}

	@Test
	public void d_downedBehindTheOwnGoalLineIsASafetyOrATouchback() throws Exception
	{
		synchronized(Phone.context())
		{
			int layer = snapped(), dir = dir(), other = points(3 - layer), own = points(layer);
			Phone.invoke(match, "whistle", 50 - 51 * dir << 16, 0, -1);
			assertEquals(other + 2, points(3 - layer));
			assertEquals(layer, value(match, "activeRole"));
			assertEquals(5, value(data, "situation"));
			assertEquals(20, value(data, "yardLine"));
			// the ball came from the other team (a kick or an interception)
			snapped();
			Phone.set(match, "snapLayer", 3 - layer);
			Phone.invoke(match, "whistle", 50 - 51 * dir << 16, 0, -1);
			assertEquals(other + 2, points(3 - layer));
			assertEquals(own, points(layer));
			assertEquals(20, value(data, "yardLine"));
			assertEquals(1, value(data, "down"));
			assertEquals(0, value(data, "situation"));
			quiet();
		}
	}

	@Test
	public void e_theClockAndTheQuarters() throws Exception
	{
		Object hud = Phone.find(-9100);
		synchronized(Phone.context())
		{
			// a run tackled in bounds (past the first-down line) keeps the game clock running; an
			// incomplete pass stops it
			snapped();
			Phone.set(data, "firstDownZ", 50 - 50 * dir() << 16);
			Phone.invoke(hud, "startGameClock");
			Phone.invoke(match, "whistle", value(data, "scrimmageZ") + dir() * (3 << 16), 0, -1);
			assertEquals(true, Phone.get(data, "gameClockRunning"));
			snapped();
			Phone.invoke(match, "whistle", value(data, "scrimmageZ"), 0, 3);
			assertEquals(false, Phone.get(data, "gameClockRunning"));
			// the clock ran out: a try is played first, then the quarter ends; the second half
			// starts with a kickoff by team A, which received the first
			Phone.set(data, "quarterOver", true);
			Phone.set(data, "quarter", (byte)2);
			Phone.set(data, "situation", (byte)4);
			Phone.invoke(match, "nextPlay");
			assertEquals(2, value(data, "quarter"));
			Phone.set(data, "situation", (byte)0);
			Phone.set(data, "gameClock", (short)0);
			Phone.invoke(match, "nextPlay");
			assertEquals(3, value(data, "quarter"));
			assertEquals(false, Phone.get(data, "quarterOver"));
			assertEquals(value(data, "quarterSeconds"), value(data, "gameClock"));
			assertEquals(5, value(data, "situation"));
			assertEquals(2, value(data, "possession"));
			assertEquals(30, value(data, "yardLine"));
			// after the fourth the match ends
			Phone.set(data, "quarterOver", true);
			Phone.set(data, "quarter", (byte)4);
			Phone.invoke(match, "nextPlay");
			assertEquals(0, value(match, "state"));
		}
		Phone.waitFor("results.txt");
		Phone.stop();
	}
}
