/*
 * Declares the host services the engine calls: timing and key-repeat settings, resource paths,
 * sound, vibration, error display, polygon filling, object creation by class name and key mapping.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * What the engine needs from the MIDlet that hosts it (ClassicApp implements it).
 */
public interface Platform
{
	int getMaxLayers();
	/**
	 * MatchScreen reads this once when its record loads, to set both framesPerSecond and
	 * frameRate.
	 */
	int getFramerate();
	boolean isDoubleBuffered();
	int getRepeatKeyDelayMS();
	int getRepeatKeyWaitMS();
	void displayError(String errormsg);
	String getAppProperty(String key);
	void notifyDestroyed();
	void collectGarbage();
	void fillPolygon(final Graphics gfx, Vector lineEquations);
	Vector computeFilledPolygon(final Vector points, int[] xPoints, int[] yPoints);
	/**
	 * LoadingScreen and MatchScreen pass bare file names such as OffPlays.txt through this before
	 * loading them.
	 */
	String getResourcePath(String relativePath);
	void stopSound();
	void playSound(String filename);
	void stopVibrate();
	void startVibrate(int durationMS) throws Exception;
	Component makeObject(String classname) throws Exception;
	Font getSystemFont();
	void useFullScreen(Canvas screen);
	Component createMain() throws Exception;
	int mapKeyToMCORE(int keyCode);
}
