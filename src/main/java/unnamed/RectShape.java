/*
 * Draws a rectangle read from resource data, either as an outline or filled, with an optional
 * border in a second colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RectShape
  extends Component
{
  public int x;
  public int y;
  public int width;
  public int height;
  public boolean filled;
  public int borderColor;
  public int fillColor;
  
  public final void update(ResourceTokenizer tokenizer)
    throws Exception
  {
    // Unlike BitmapFont, this marks itself dirty when loaded.
    this.dirty = true;
    this.stateIndex = tokenizer.readInt();
    this.x = tokenizer.readInt();
    this.y = tokenizer.readInt();
    this.width = tokenizer.readInt();
    this.height = tokenizer.readInt();
    this.filled = tokenizer.readBoolean();
    this.tickCount = tokenizer.readInt();
    this.active = tokenizer.readBoolean();
    this.borderColor = tokenizer.readHex();
    this.fillColor = tokenizer.readHex();
  }
  
  public final void paint(Graphics graphics)
  {
    if (this.active)
    {
      if (this.filled)
      {
        graphics.setColor(this.fillColor);
        graphics.fillRect(this.x, this.y, this.width, this.height);
      }
      // A filled rectangle gets a border only when the border colour differs from the fill; MIDP
      // drawRect covers one pixel more in each direction than fillRect with the same width and
      // height.
      if ((!this.filled) || (this.borderColor != this.fillColor))
      {
        graphics.setColor(this.borderColor);
        graphics.drawRect(this.x, this.y, this.width, this.height);
      }
    }
  }
}
