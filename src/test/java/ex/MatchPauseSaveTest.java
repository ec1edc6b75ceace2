package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

/** Pause and time-out, quitting the match, quick game over a save, save and continue. */
public class MatchPauseSaveTest
{
	private static final String[] SAVED = {"homeScore", "awayScore", "possession", "quarter", "gameClock", "down", "yardsToGo",
		"yardLine", "scrimmageZ", "spotX", "firstDownZ", "situation", "homeTimeouts", "awayTimeouts"};

	private static Object match() throws Exception
	{
		return Phone.find(-9999);
	}

	private static int data(String name) throws Exception
	{
		return ((Number)Phone.get(Phone.game(), "gameData." + name)).intValue();
	}

	private static int state() throws Exception
	{
		return ((Number)Phone.get(match(), "state")).intValue();
	}

	/** The saved values of the match and the view it builds from them: possession and direction. */
	private static String snapshot() throws Exception
	{
		StringBuilder b = new StringBuilder();
		for(String name : SAVED)
			b.append(name).append('=').append(data(name)).append(' ');
		return b.append(Phone.get(Phone.game(), "homeRoster.id")).append(' ').append(Phone.get(Phone.game(), "awayRoster.id"))
			.append(" role=").append(Phone.get(match(), "activeRole")).append(" side=").append(Phone.get(match(), "offSide.side")).toString();
	}

	/** The match goes on: a play, or the walk after its whistle. */
	private static boolean live() throws Exception
	{
		return 2 == state() || 9 == state();
	}

	/** A quick game up to its first play call; a saved match left by anyone is deleted first. */
	private static void quickGame() throws Exception
	{
		Phone.start();
		Phone.quickGame("plysel.txt");
	}

	private static boolean continueEnabled() throws Exception
	{
		return Boolean.TRUE.equals(Phone.get(Phone.invoke(Phone.find(100), "findItem", 103), "enabled"));
	}

	private static void quit() throws Exception
	{
		Phone.press(KeyEvent.VK_F1);
		Phone.waitFor("pause.txt");
		Phone.open(500, 508, "quit.txt");
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("main.txt");
	}

	@Test
	public void pauseFreezesTheMatchAndResumeGoesOnWithTheSameState() throws Exception
	{
		quickGame();
		// from the play screen
		String before = snapshot();
		Phone.press(KeyEvent.VK_F1);
		Phone.waitFor("pause.txt");
		assertEquals(1, state());
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("plysel.txt");
		assertEquals(3, state());
		assertEquals(before, snapshot());
		// in the play, the ball in the air and the game clock running: nothing moves while paused
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitUntil(match(), "phase", 10);
		Phone.press(KeyEvent.VK_F1);
		Phone.waitFor("pause.txt");
		before = snapshot() + Phone.get(match(), "ballPlay.position.z");
		Thread.sleep(1500);
		assertEquals(before, snapshot() + Phone.get(match(), "ballPlay.position.z"));
		assertEquals(Boolean.TRUE, Phone.get(Phone.game(), "gameData.gameClockRunning"));
		// a time-out goes back too: it takes one of the player's three and stops the game clock
		Phone.open(500, 502, "game.txt");
		assertTrue(live());
		assertEquals(2, data("homeTimeouts"));
		assertEquals(Boolean.FALSE, Phone.get(Phone.game(), "gameData.gameClockRunning"));
		// the MIDlet hidden
		Phone.invoke(Phone.context(), "hideNotify");
		Phone.invoke(Phone.context(), "showNotify");
		Phone.waitFor("pause.txt");
		assertEquals(1, state());
		Phone.press(KeyEvent.VK_BACK_SPACE);
		Phone.waitFor("game.txt");
		assertTrue(live());
		Phone.stop();
	}

	@Test
	public void quitReturnsToTheMainMenuAndKeepsTheSave() throws Exception
	{
		quickGame();
		quit();
		assertNull(match());
		assertNull(Phone.find(-9503));
		assertNull(Phone.find(-9100));
		assertTrue(continueEnabled());
		Phone.stop();
	}

	@Test
	public void aSavedMatchContinuesAfterARestartUntilQuickGameDeletesIt() throws Exception
	{
		quickGame();
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitUntil(match(), "state", 9);
		// while the players walk to the new line: a score, the 2nd quarter, 3rd and 4
		int dir = 0 == ((Number)Phone.get(Phone.invoke(match(), "activeSide"), "side")).intValue() ? 1 : -1;
		Object d = Phone.get(Phone.game(), "gameData");
		Phone.set(d, "homeScore", (short)7);
		Phone.set(d, "awayScore", (short)3);
		Phone.set(d, "quarter", (byte)2);
		Phone.set(d, "gameClock", (short)321);
		Phone.set(d, "down", (byte)3);
		Phone.set(d, "yardsToGo", (byte)4);
		Phone.set(d, "firstDownZ", data("scrimmageZ") + dir * (4 << 16));
		Phone.waitFor("plysel.txt");
		String saved = snapshot();
		assertTrue(saved, saved.startsWith("homeScore=7 awayScore=3 ") && saved.contains(" quarter=2 gameClock=321 down=3 yardsToGo=4 "));
		quit();
		Phone.stop();
		Phone.start();
		assertTrue(continueEnabled());
		Phone.open(100, 103, "plysel.txt");
		assertEquals(saved, snapshot());
		quit();
		// quick game asks first; no keeps the save, yes deletes it and starts a new match
		Phone.open(100, 101, "delqs.txt");
		Phone.press(KeyEvent.VK_BACK_SPACE);
		Phone.waitFor("main.txt");
		assertTrue(continueEnabled());
		Phone.open(100, 101, "delqs.txt");
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("plysel.txt");
		assertEquals(0, data("homeScore"));
		assertEquals(5, data("situation"));
		Phone.stop();
	}
}
