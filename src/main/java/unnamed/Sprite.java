/*
 * Implements an image sprite whose frames come from a single PNG or a multi-frame strip, drawn so
 * that posX and posY mark a reference point rather than the top-left corner. update builds the
 * frames and reference offsets from resource data, or takes them from a sprite loaded earlier;
 * paint draws the current frame. The static helpers find sprites in the shared context by id and
 * change their position or frame.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
  extends Component
{
  public int posX;
  public int posY;
  public int refX;
  public int refY;
  public int frame;
  public Image[] frames;
  public short[] frameOffsetsX;
  public short[] frameOffsetsY;
  /**
   * Id of a sprite whose frames and offsets are reused; 0 means this sprite loads its own.
   */
  public int rootId;
  public int frameMode;
  
  public void update(ResourceTokenizer tokenizer)
    throws Exception
  {
    this.dirty = true;
    this.stateIndex = tokenizer.readInt();
    this.rootId = tokenizer.readInt();
    this.posX = tokenizer.readInt();
    this.posY = tokenizer.readInt();
    this.refX = tokenizer.readInt();
    this.refY = tokenizer.readInt();
    this.tickCount = tokenizer.readInt();
    this.active = tokenizer.readBoolean();
    this.frame = 0;
    if (0 == this.rootId)
    {
      String str;
      // A token ending in .png is loaded as one frame and no mode is read; any other token is
      // followed by a mode for ImageLoader.
      if ((str = tokenizer.readToken()).endsWith(".png"))
      {
        this.frames = new Image[1];
        this.frames[0] = Image.createImage(GameHost.midlet.getResourcePath(str));
      }
      else
      {
        this.frameMode = tokenizer.readInt();
        if (-1 == this.frameMode) {
          // A mode of -1 also posts an event carrying this sprite before the frames load.
          GameHost.context.postEvent(new CoreEvent(2, 0, this));
        }
        this.frames = ImageLoader.loadFrames(GameHost.midlet.getResourcePath(str), this.frameMode);
      }
      if (null == this.frames) {
        throw new IOException("Failed loading sprite frames.");
      }
      // Negative reference points select per-frame offsets: -1 read from data, -2 centred, -3 bottom-centred
      if ((0 > this.refX) && (0 > this.refY))
      {
        this.frameOffsetsX = new short[this.frames.length];
        this.frameOffsetsY = new short[this.frames.length];
        // Both coordinates must carry the same code; a mismatched pair such as -1 and -2, or any
        // other negative, leaves every offset at 0, so frames draw with their top-left corner at
        // the position.
        if ((-1 == this.refX) && (-1 == this.refY))
        {
          for (int i = 0; i < this.frames.length; i++)
          {
            this.frameOffsetsX[i] = ((short)tokenizer.readInt());
            this.frameOffsetsY[i] = ((short)tokenizer.readInt());
          }
        }
        else if ((-2 == this.refX) && (-2 == this.refY))
        {
          for (int i = 0; i < this.frames.length; i++)
          {
            Image image;
            // Example: a 32x20 frame gets offsets 16 and 10 here; the -3 case below gives 16 and
            // 20.
            this.frameOffsetsX[i] = ((short)((image = this.frames[i]).getWidth() >> 1));
            this.frameOffsetsY[i] = ((short)(image.getHeight() >> 1));
          }
        }
        else if ((-3 == this.refX) && (-3 == this.refY))
        {
          for (int i = 0; i < this.frames.length; i++)
          {
            Image image;
            this.frameOffsetsX[i] = ((short)((image = this.frames[i]).getWidth() >> 1));
            this.frameOffsetsY[i] = ((short)image.getHeight());
          }
        }
      }
    }
    else
    {
      Sprite root;
      // The root has to be in the context already; the arrays are shared by reference, so both
      // sprites see the same frames and offsets.
      if (null != (root = (Sprite)GameHost.context.findObject(this.rootId)))
      {
        this.frames = root.frames;
        this.refX = root.refX;
        this.refY = root.refY;
        this.frameOffsetsX = root.frameOffsetsX;
        this.frameOffsetsY = root.frameOffsetsY;
      }
      else
      {
        throw new IOException(new StringBuffer().append("Failed locating root sprite: ").append(this.rootId).toString());
      }
    }
  }
  
  public void paint(Graphics graphics)
  {
    if (this.active) {
      try
      {
        Image image = this.frames[this.frame];
        if ((null != this.frameOffsetsX) && (null != this.frameOffsetsY)) {
          // Anchor 20 is TOP | LEFT, so subtracting the offset puts the reference point at posX,
          // posY; e.g. offset 16, 10 at 100, 50 draws from 84, 40.
          graphics.drawImage(image, this.posX - this.frameOffsetsX[this.frame], this.posY - this.frameOffsetsY[this.frame], 20);
        } else {
          graphics.drawImage(image, this.posX - this.refX, this.posY - this.refY, 20);
        }
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        // A frame index outside the frames is printed and that draw skipped instead of
        // propagating.
        e.printStackTrace();
      }
    }
  }
  
  public final int getFrameCount()
  {
    if (null != this.frames) {
      return this.frames.length;
    }
    return 0;
  }
  
  public final int getFrameHeight()
  {
    return this.frames[this.frame].getHeight();
  }
  
  public final int getFrameWidth()
  {
    return this.frames[this.frame].getWidth();
  }
  
  public final void loadFrames(String path, int mode)
    throws IOException
  {
    if (path.endsWith(".png"))
    {
      this.frames = new Image[1];
      this.frames[0] = Image.createImage(path);
    }
    else
    {
      this.frames = ImageLoader.loadFrames(path, mode);
    }
    // The current frame is clamped to the new last frame, e.g. frame 5 becomes 2 when three frames
    // load.
    if (this.frames.length <= this.frame) {
      this.frame = (this.frames.length - 1);
    }
  }
  
  public static final void setPosition(int id, int x, int y)
  {
    Sprite sprite;
    if (null != (sprite = (Sprite)GameHost.context.findObject(id)))
    {
      sprite.posX = x;
      sprite.posY = y;
    }
  }
  
  public static final void setFrame(int id, int frame)
  {
    Sprite sprite;
    // Unknown ids and out-of-range frames are ignored.
    if ((null != (sprite = (Sprite)GameHost.context.findObject(id))) && (0 <= frame) && (frame < sprite.frames.length)) {
      sprite.frame = frame;
    }
  }
}
