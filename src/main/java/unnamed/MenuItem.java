/*
 * Drives one menu entry that draws a caption, an optional cursor animation and optional previous
 * and next arrows, all placed relative to its own screen position. update takes these parts out of
 * the shared context by id, so the item positions and paints them itself in paintAt. isDone and
 * deselect switch the selected flag and notify the parent, and tick steps the cursor animation and
 * caption colour from that flag. paintAt then draws the parts, holding back everything but the
 * cursor while the cursor is still moving.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem
  extends EntityBase
{
  public TextLabel2 caption;
  private Sprite cursor;
  private Sprite prevButton;
  private Sprite nextButton;
  private int selectedColor;
  private int normalColor;
  private int disabledColor;
  /**
   * Selected state: set by isDone, cleared by deselect, and read by tick and paintAt to pick the
   * colour, the cursor direction and whether the arrows show.
   */
  private boolean active2;
  /**
   * True on a tick where the cursor moved a frame; paintAt then draws only the cursor.
   */
  private boolean animDone;
  
  public void update(ResourceTokenizer tokenizer)
    throws Exception
  {
    super.update(tokenizer);
    this.normalColor = tokenizer.readInt();
    this.selectedColor = tokenizer.readInt();
    this.disabledColor = tokenizer.readInt();
    int id;
    // Four ids follow in the order caption, previous arrow, next arrow, cursor; 0 means the part
    // is absent and its field stays null. Each part found is removed from the context and forced
    // active, so setVisibleParts decides its visibility from then on.
    if (0 != (id = tokenizer.readInt()))
    {
      this.caption = ((TextLabel2)GameHost.context.findObject(id));
      GameHost.context.removeObject(this.caption, false);
      this.caption.active = true;
    }
    if (0 != (id = tokenizer.readInt()))
    {
      this.prevButton = ((Sprite)GameHost.context.findObject(id));
      GameHost.context.removeObject(this.prevButton, false);
      this.prevButton.active = true;
    }
    if (0 != (id = tokenizer.readInt()))
    {
      this.nextButton = ((Sprite)GameHost.context.findObject(id));
      GameHost.context.removeObject(this.nextButton, false);
      this.nextButton.active = true;
    }
    if (0 != (id = tokenizer.readInt()))
    {
      this.cursor = ((Sprite)GameHost.context.findObject(id));
      GameHost.context.removeObject(this.cursor, false);
      this.cursor.active = true;
    }
  }
  
  public final boolean isDone()
  {
    // A disabled item neither selects nor notifies, and returns whatever selected state it already
    // had.
    if (this.enabled)
    {
      this.active2 = true;
      EntityBase.sendEvent(this.parentId, this.stateIndex);
    }
    return this.active2;
  }
  
  public final void deselect()
  {
    if (this.enabled)
    {
      this.active2 = false;
      EntityBase.sendEventWith(this.parentId, this.stateIndex, null);
    }
  }
  
  public boolean respondTo(int key)
  {
    boolean bool = true;
    // Any of these three key codes sends a cancel to the parent and returns false; every other
    // key, and any key while disabled, returns true.
    if ((this.enabled) && ((8 == key) || (-7 == key) || (53 == key)))
    {
      EntityBase.sendCancel(this.parentId, this.stateIndex);
      bool = false;
    }
    return bool;
  }
  
  public final void tick()
  {
    this.animDone = false;
    if (this.enabled)
    {
      if (this.active2)
      {
        if (null != this.caption) {
          this.caption.setColor(this.selectedColor);
        }
        // Selected: the cursor advances until its last frame, e.g. with 4 frames it runs 0, 1, 2,
        // 3 over three ticks, setting animDone on each.
        if ((null != this.cursor) && (this.cursor.getFrameCount() - 1 > this.cursor.frame))
        {
          this.cursor.frame += 1;
          this.animDone = true;
        }
      }
      else
      {
        if (null != this.caption) {
          this.caption.setColor(this.normalColor);
        }
        if ((null != this.cursor) && (0 < this.cursor.frame))
        {
          this.cursor.frame -= 1;
          this.animDone = true;
        }
      }
    }
    else
    {
      if (null != this.caption) {
        this.caption.setColor(this.disabledColor);
      }
      // Disabled, like unselected, rewinds the cursor one frame per tick back to 0.
      if ((null != this.cursor) && (0 < this.cursor.frame))
      {
        this.cursor.frame -= 1;
        this.animDone = true;
      }
    }
  }
  
  public final void paintAt(Graphics graphics, int dx, int dy)
  {
    int captionOffset = 0;
    int savedX;
    int savedY;
    if (null != this.cursor)
    {
      savedX = this.cursor.posX;
      savedY = this.cursor.posY;
      // Stored positions are offsets inside the item; they are shifted by the item's screen
      // position plus dx and dy for the draw and restored afterwards, so repeated paints do not
      // accumulate.
      this.cursor.posX = (savedX + this.screenX + dx);
      this.cursor.posY = (savedY + this.screenY + dy);
      this.cursor.paint(graphics);
      this.cursor.posX = savedX;
      this.cursor.posY = savedY;
    }
    if (!this.animDone)
    {
      if ((null != this.prevButton) && (this.active2))
      {
        savedX = this.prevButton.posX;
        savedY = this.prevButton.posY;
        this.prevButton.posX = (savedX + this.screenX + dx);
        this.prevButton.posY = (savedY + this.screenY + dy);
        this.prevButton.paint(graphics);
        this.prevButton.posX = savedX;
        this.prevButton.posY = savedY;
        // The caption starts after the arrow: the arrow's stored x plus its current frame width,
        // e.g. 4 + 10 moves the caption 14 pixels right.
        captionOffset = savedX + this.prevButton.getFrameWidth();
      }
      if (null != this.caption)
      {
        savedX = this.caption.x;
        savedY = this.caption.y;
        this.caption.x = (savedX + this.screenX + dx + captionOffset);
        this.caption.y = (savedY + this.screenY + dy);
        this.caption.paint(graphics);
        this.caption.x = savedX;
        this.caption.y = savedY;
      }
      if ((null != this.nextButton) && (this.active2))
      {
        savedX = this.nextButton.posX;
        savedY = this.nextButton.posY;
        // Right-aligned: the stored x is the margin from the item's right edge
        this.nextButton.posX = (dx + this.screenX + this.width - savedX - this.nextButton.getFrameWidth());
        this.nextButton.posY = (savedY + this.screenY + dy);
        this.nextButton.paint(graphics);
        this.nextButton.posX = savedX;
        this.nextButton.posY = savedY;
      }
    }
  }
  
  public final void disable()
  {
    this.enabled = false;
  }
  
  public final void enable()
  {
    this.enabled = true;
  }
  
  public void onMessage(Object message)
  {
    // The message has to be a String and a caption has to exist, or this throws.
    this.caption.setText((String)message);
  }
  
  public final void setVisibleParts(boolean prevVisible, boolean captionVisible, boolean nextVisible)
  {
    // Each flag applies only to a part that was loaded; absent parts are skipped.
    if (null != this.prevButton) {
      this.prevButton.active = prevVisible;
    }
    if (null != this.caption) {
      this.caption.active = captionVisible;
    }
    if (null != this.nextButton) {
      this.nextButton.active = nextVisible;
    }
  }
}
