package ex;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class MatchPauseSaveTest
{
	static void dump(String tag) throws Exception
	{
		Object d = Phone.get(Phone.game(), "gameData");
		Object m = Phone.find(-9999);
		StringBuilder b = new StringBuilder(tag + " screen=" + Phone.screen());
		if(null != d)
			for(String f : new String[] {"bestScore", "score", "mode", "difficulty", "speed", "tickDelay", "level", "startCount", "maxHealth", "scoreValue", "bonus", "energy", "extraA", "maxStrikes", "maxRetries", "paused"})
				b.append(' ').append(f).append('=').append(Phone.get(d, f));
		if(null != m)
			b.append(" state=" + Phone.get(m, "state") + " phase=" + Phone.get(m, "phase") + " userRole=" + Phone.get(m, "userRole") + " offSide.side=" + Phone.get(m, "offSide.side") + " defSide.side=" + Phone.get(m, "defSide.side"));
		System.out.println(b);
	}

	@Test
	public void probe() throws Exception
	{
		Phone.start();
		dump("main");
		if("delqs.txt".equals(Phone.open(100, 101, "delqs.txt", "game.txt", "plysel.txt")))
		{
			Phone.press(KeyEvent.VK_ENTER);
		}
		Phone.waitFor("plysel.txt");
		dump("plysel");
		Phone.press(KeyEvent.VK_F1);
		Phone.waitFor("pause.txt");
		dump("pause");
		Phone.press(KeyEvent.VK_ENTER);
		Phone.waitFor("plysel.txt");
		dump("back");
		Phone.press(KeyEvent.VK_ENTER);
		Thread.sleep(500);
		dump("enter1");
		Phone.press(KeyEvent.VK_ENTER);
		Thread.sleep(500);
		dump("enter2");
		for(int i = 0; i < 30; ++i)
		{
			Thread.sleep(1000);
			dump("t" + i);
		}
		Phone.stop();
	}
}
