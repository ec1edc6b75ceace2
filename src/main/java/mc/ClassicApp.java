/*
 * Base MIDlet that runs the game's lifecycle and serves the subclass's settings and hooks to the
 * engine. The constructor registers the instance in GameHost.midlet. On its first run, startApp
 * asks the subclass for the canvas through createMCORE, stores it in GameHost.context, starts its
 * thread and makes it the current screen; later runs only start a new thread. pauseApp pauses the
 * canvas. destroyApp stops the canvas and waits for the thread before clearing display and
 * gameThread.
 */
package mc;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameHost;
import unnamed.SceneCanvas;
import unnamed.Platform;
import unnamed.Component;

/**
 * Provides an abstract class with all the basic functions
 * needed to startup the platform.  This includes
 * setting parameters of the platform, like the framerate, number
 * of layers, whether to use a double-buffered canvas or not, the
 * size of the repeat delay on a key element, etc.  Set the slots
 * within your extended class to the preferred value.
 */
public abstract class ClassicApp extends MIDlet implements Platform
{
    /**
     * Null until the first startApp and cleared by destroyApp; startApp uses it to tell a first
     * start from a resume.
     */
    public Display display = null;
    public int maxLayers;
    public int framerate;
    public boolean doubleBuffered;
    public int repeatKeyDelayMS;
    public int repeatKeyWaitMS;
    public Thread gameThread;
    
    public ClassicApp()
    {
        // Registered at construction, so GameHost.midlet is set before startApp runs.
        GameHost.midlet = this;
    }
    
    public void displayError(String errormsg)
    {
        if(null != display)
        {
            Alert errorAlert = new Alert("Error",errormsg,null,AlertType.ERROR);
            errorAlert.setTimeout(Alert.FOREVER);
            display.setCurrent(errorAlert);
        }
    }
    
    public final void startApp() throws MIDletStateChangeException
    {
        try
        {
            if(null == display)
            {
                // First time make app:
                GameHost.context = createMCORE();
                // The thread is started before the canvas becomes the current screen.
                gameThread = GameHost.context.startThread();

                // Create canvas:
                display = Display.getDisplay(this);
                // The cast requires the object returned by createMCORE to be a Canvas.
                display.setCurrent((Canvas)GameHost.context);
            }
            else
            {
                // Just start thread...
                gameThread = GameHost.context.startThread();
            }
        }
        catch(Exception error)
        {
            error.printStackTrace();
            // Any startup exception is printed and rethrown as a MIDletStateChangeException.
            throw new MIDletStateChangeException("Failed application startup.");
        }
    }
    
    public final void pauseApp()
    {
        // Cause pause of app:
        GameHost.context.pause();
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException 
    {
        if(null != GameHost.context)
        {
            GameHost.context.stop();
            try
            {
                // Blocks until the game thread ends after stop; an interrupt only cuts the wait
                // short.
                gameThread.join();
            }
            catch (InterruptedException ie)
            {
                // Ignore
            }
        }
        
        // Clearing display sends a later startApp down the first-start path, which builds a new
        // canvas.
        gameThread = null;
        display = null;
    }
    
    public Display getDisplay() 
    { 
        return display; 
    }
    
    public int getMaxLayers() 
    { 
        return maxLayers; 
    }
    
    public int getFramerate() 
    { 
        return framerate; 
    }
    
    public boolean isDoubleBuffered() 
    { 
        return doubleBuffered; 
    }
    
    public int getRepeatKeyDelayMS() 
    { 
        return repeatKeyDelayMS; 
    }
    
    public int getRepeatKeyWaitMS() 
    { 
        return repeatKeyWaitMS; 
    }
    
    /**
     * Hooks that each concrete app must supply; MaddenV600 implements the full set.
     */
    public abstract void collectGarbage();
    public abstract void fillPolygon(final Graphics gfx, Vector lineEquations);
    public abstract Vector computeFilledPolygon(final Vector points, int[] xPoints, int[] yPoints);
    public abstract void fillTriangle(Graphics gfx, int x1, int y1, int x2, int y2, int x3, int y3);
    public abstract String getResourcePath(String relativePath);
    public abstract void stopSound();
    public abstract void playSound(String filename);
    public abstract void stopVibrate();
    public abstract void startVibrate(int durationMS) throws Exception;
    public abstract Component makeObject(String classname) throws Exception;
    public abstract Font getSystemFont();
    public abstract void useFullScreen(Canvas screen);
    public abstract SceneCanvas createMCORE() throws Exception;
    public abstract Component createMain() throws Exception;
    public abstract int mapKeyToMCORE(int keyCode);
}
