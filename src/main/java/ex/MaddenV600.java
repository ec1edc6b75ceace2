/*
 * Concrete platform app for this game. The constructor fixes the layer count, frame rate,
 * buffering and key-repeat timing that ClassicApp hands to the engine. createMCORE builds the
 * canvas, and createMain builds the root GameManager, which is filled from the default.txt
 * resource. makeObject is the factory that turns class-name strings from resource data into fresh
 * component instances. Sound and vibration go through one lazily created AudioPlayer and the
 * MIDlet display, and the synchronized methods share that player; destroyApp closes it before the
 * base class stops the game thread. Filled polygons are split into triangles and drawn with
 * Graphics.fillTriangle.
 */
package ex;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDletStateChangeException;

import mc.ClassicApp;

import unnamed.Gauge;
import unnamed.AudioPlayer;
import unnamed.ResultScreen;
import unnamed.Enemy;
import unnamed.SceneLayer;
import unnamed.BackgroundFill;
import unnamed.CountdownTimer;
import unnamed.AnimatedSequence;
import unnamed.Team;
import unnamed.ResourceTokenizer;
import unnamed.EllipseShape;
import unnamed.LevelController;
import unnamed.PolygonShape;
import unnamed.DownDistanceHud;
import unnamed.GameManager;
import unnamed.LineShape;
import unnamed.GameHost;
import unnamed.ItemRow;
import unnamed.TimedSequence;
import unnamed.ChoiceItem;
import unnamed.MainScreen;
import unnamed.SceneCanvas;
import unnamed.TextLabel;
import unnamed.TopicMenu;
import unnamed.Player2;
import unnamed.NullScene;
import unnamed.Gauge2;
import unnamed.ValueNode;
import unnamed.DelayTimer;
import unnamed.PlayScreen;
import unnamed.MatchScreen;
import unnamed.Sprite;
import unnamed.BitmapFont;
import unnamed.MenuItem;
import unnamed.TextLabel2;
import unnamed.RectShape;
import unnamed.SpriteSet;
import unnamed.Component;
import unnamed.TeamSelectScreen;
import unnamed.LoadingScreen;
import unnamed.PlayCallScreen;

public class MaddenV600 extends ClassicApp
{
    /**
     * Small plain proportional system font, chosen once in the constructor and handed out by
     * getSystemFont.
     */
    private Font font;
    /**
     * Created on the first playSound call and reused for every later sound; closed and set back to
     * null in destroyApp.
     */
    private AudioPlayer audioPlayer;
    
    public MaddenV600() 
    {
        // These values are only stored here; the ClassicApp getters pass them to the engine.
        super.maxLayers        = 12;
        super.framerate        = 30;
        super.doubleBuffered   = true;
        super.repeatKeyDelayMS = 250;
        super.repeatKeyWaitMS  = 100;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    
    /**
     * Key codes above 12 pass through as they are; lower codes go through the canvas game action.
     * A result of 0 or above 12 falls back to the table below, keyed on the raw code. Any code not
     * in the table is returned unchanged. Returns -1 until GameHost.context exists.
     */
    public int mapKeyToMCORE(int keyCode)
    {
        int keyEvent = -1; // Mapped event
        if(null != GameHost.context)
        {
            // Codes of 12 and below go to the canvas; a game action of 0 means the canvas has no
            // action for that code.
            keyEvent = (12 < keyCode) ? keyCode : GameHost.context.getGameAction(keyCode);
            // Fix custom device keys...
            if(0 == keyEvent  || 
               12 < keyEvent)
            {
                // Example: key code 20 passes the check above unchanged as 20, which is over 12,
                // so this switch turns it into 8; an unlisted code such as 50 comes back as 50.
                switch(keyCode)
                {
                case -10:
                    keyEvent = -1;
                    break;
                case 20:
                    keyEvent = 8;
                    break;
                case 21:
                    keyEvent = -6;
                    break;
                case 22:
                    keyEvent = -7;
                    break;
                default:
                    keyEvent = keyCode;
                    break;
                }
            }
        }
        return keyEvent;
    }
    
    public SceneCanvas createMCORE() 
            throws Exception 
    { 
        return new SceneCanvas(this);
    }
    
    public Component createMain()
            throws Exception
    {
        Component main;
        // The GameManager takes its setup from the default.txt tokens and becomes the root
        // component; with the path prefix this opens /aV600/default.txt.
        final GameManager session = new GameManager();
        // ResourceTokenizer.charset is static: set here before opening, it stays in effect for every later
        // ResourceTokenizer.
        ResourceTokenizer.charset = "ISO-8859-1";
        ResourceTokenizer file = new ResourceTokenizer();
        file.openResource(getResourcePath("default.txt"));
        session.update(file);
        main = session;
        return main;
    }
    
    public void useFullScreen(Canvas screen) 
    { 
        screen.setFullScreenMode(true); 
    }
    
    public Component makeObject(String classname) 
            throws Exception 
    {
        // The string decides what is built, not the Java class name, so "gm.Ball" yields an Enemy.
        // Each call returns a new instance. A name not listed throws ClassNotFoundException before
        // any object is made.
        final Component obj;
        if("co.BgColor".equals(classname))
            obj = new BackgroundFill();
        else if("co.Color".equals(classname))
            obj = new ValueNode();
        else if("co.Ellipse".equals(classname))
            obj = new EllipseShape();
        else if("co.Font".equals(classname))
            obj = new BitmapFont();
        else if("co.FontText".equals(classname))
            obj = new TextLabel();
        else if("co.FrameTimer".equals(classname))
            obj = new DelayTimer();
        else if("co.Gauge".equals(classname))
            obj = new Gauge();
        else if("co.Line".equals(classname))
            obj = new LineShape();
        else if("co.Poly".equals(classname))
            obj = new PolygonShape();
        else if("co.Rect".equals(classname))
            obj = new RectShape();
        else if("co.Sprite".equals(classname))
            obj = new Sprite();
        else if("co.Text".equals(classname))
            obj = new TextLabel2();
        else if("co.Timer".equals(classname))
            obj = new CountdownTimer();
        else if("fm.Form".equals(classname))
            obj = new ItemRow();
        else if("fm.ScrollBar".equals(classname))
            obj = new Gauge2();
        else if("fm.SelectItem".equals(classname))
            obj = new MenuItem();
        else if("fm.SpacerItem".equals(classname))
            obj = new NullScene();
        else if("fm.StateItem".equals(classname))
            obj = new ChoiceItem();
        else if("fm.Table".equals(classname))
            obj = new AnimatedSequence();
        else if("ex.DataLoader".equals(classname))
            obj = new TeamSelectScreen(); 
        else if("ex.QuickStartLoader".equals(classname))
            obj = new LoadingScreen(); 
        else if("gm.Ball".equals(classname))
            obj = new Enemy(); 
        else if("gm.Commentary".equals(classname))
            obj = new PlayCallScreen(); 
        else if("gm.Field".equals(classname))
            obj = new SceneLayer();
        else if("gm.Game".equals(classname))
            obj = new MatchScreen();
        else if("gm.KickMeter".equals(classname))
            obj = new LevelController();
        else if("gm.MultiPoly".equals(classname))
            obj = new SpriteSet();
        else if("gm.Player".equals(classname))
            obj = new Player2();
        else if("gm.Scoreboard".equals(classname))
            obj = new DownDistanceHud();
        else if("gm.Team".equals(classname))
            obj = new Team();
        else if("mn.ExhibitionMan".equals(classname))
            obj = new MainScreen();
        else if("mn.PlaySelectMan".equals(classname))
            obj = new PlayScreen();
        else if("mn.ResultMan".equals(classname))
            obj = new ResultScreen();
        else if("mn.SplashMan".equals(classname))
            obj = new TimedSequence();
        else if("mn.TopicMan".equals(classname))
            obj = new TopicMenu();
        else 
            throw new ClassNotFoundException("Unable to make object: " + classname);
        // A collection runs after every successful creation, so loading many objects costs one gc
        // request per object.
        System.gc();
        return obj;
    }
    
    public synchronized void startVibrate(int durationMS)
    {
        // display is null before the first startApp and again after destroyApp; in those cases
        // this call does nothing.
        if(null != super.display)
        {
            super.display.vibrate(durationMS);
        }
    }
    
    public synchronized void stopVibrate()
    {
        if(null != super.display)
        {
            // A duration of 0 switches off any vibration in progress.
            super.display.vibrate(0);
        }
    }
    
    public synchronized void playSound(String soundFilename)
    {
        if(null == audioPlayer)
        {
            audioPlayer = new AudioPlayer();
        }
        
	    try 
        {
            // Any exception from load or play is caught below, printed, and followed by stopSound;
            // the caller never sees the error.
            audioPlayer.load(soundFilename);
            audioPlayer.play();
	    }
        catch (Exception error) 
        {
            error.printStackTrace();
            stopSound();
	    }
    }
    
    public synchronized void stopSound()
    {
        if(null != audioPlayer)
        {
            try
            {
                // Stop failures are printed and swallowed. If no sound has been played yet, there
                // is no player and this does nothing.
                audioPlayer.stop();
            }
            catch(MediaException error)
            {
                error.printStackTrace();
            }
        }
    }
    
    public String getResourcePath(String relativePath)
    {
        // Every resource lives under /aV600/; for example "default.txt" becomes
        // "/aV600/default.txt".
        String fullPath = "/aV600/" + relativePath;
        return fullPath;
    }
    
    public Font getSystemFont() 
    { 
        return font; 
    }
    
    public final void destroyApp(boolean u)
            throws MIDletStateChangeException
    {
        try
        {
            // The player is closed before super.destroyApp stops and joins the game thread. Any
            // exception here is ignored, so shutdown still reaches the base class.
            if(null != audioPlayer)
            {
                audioPlayer.close();
                audioPlayer = null;
            }
        }
        catch(Exception error)
        {
            // Ignore...
        }
        
        super.destroyApp(u);
    }
    
    /**
     * Filled polygons are drawn as triangles. computeFilledPolygon adds to points a fan of
     * triangles from the first corner (each an int[6] of x1, y1, x2, y2, x3, y3), which covers a
     * convex polygon, and returns it; fillPolygon draws those triangles.
     */
    public void fillTriangle(final Graphics gfx, int x1, int y1, int x2, int y2, int x3, int y3)
    {
        gfx.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    
    public Vector computeFilledPolygon(final Vector points, int[] xPoints, int[] yPoints)
    {
        // Starting at index 2 gives one triangle for each corner after the second. For four
        // corners this adds (0,1,2) and (0,2,3); fewer than three corners add nothing. Triangles
        // are appended to whatever points already holds, and yPoints must be at least as long as
        // xPoints.
        for(int i = 2; i < xPoints.length; i++)
        {
            points.addElement(new int[] { xPoints[0], yPoints[0], xPoints[i - 1], yPoints[i - 1], xPoints[i], yPoints[i] });
        }
        return points;
    }
    
    public void fillPolygon(final Graphics gfx, final Vector points)
    {
        for(int i = 0; i < points.size(); i++)
        {
            // Each element must be an int[6] as built by computeFilledPolygon; anything else fails
            // the cast or the indexing.
            int[] t = (int[])points.elementAt(i);
            fillTriangle(gfx, t[0], t[1], t[2], t[3], t[4], t[5]);
        }
    }
    
    /**
     * Implements the ClassicApp hook with a plain System.gc request.
     */
    public void collectGarbage() { System.gc(); }
}
