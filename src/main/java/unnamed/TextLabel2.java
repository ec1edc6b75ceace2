/*
 * Implements a single-line text label drawn with the system font, whose colour comes from a
 * ValueNode looked up by id in the shared context. setText keeps width equal to the pixel width of
 * the text, which wrapText relies on when it splits a too-wide label into copies, one per line.
 * Static helpers change the text or position of a label found by id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel2
  extends Component
{
  public int x;
  public int y;
  public int width;
  public int align;
  public int colorIndex;
  public String text;
  private Font font;
  private ValueNode color;
  
  public void update(ResourceTokenizer tokenizer)
    throws Exception
  {
    // The font has to be set before setText below, or the width would be measured as 0.
    this.font = GameHost.midlet.getSystemFont();
    this.dirty = true;
    this.stateIndex = tokenizer.readInt();
    setColor(tokenizer.readInt());
    setText(tokenizer.readToken());
    this.x = tokenizer.readInt();
    this.y = tokenizer.readInt();
    this.align = Component.getSpacing(tokenizer.readInt());
    this.tickCount = tokenizer.readInt();
    this.active = tokenizer.readBoolean();
  }
  
  public void paint(Graphics graphics)
  {
    if (this.active)
    {
      // Needs the colour node found by setColor; its value3 is used as the drawing colour.
      graphics.setColor(this.color.value3);
      graphics.setFont(this.font);
      graphics.drawString(this.text, this.x, this.y, this.align);
    }
  }
  
  public int getFontHeight()
  {
    int i = 0;
    if (null != this.font) {
      i = this.font.getHeight();
    }
    return i;
  }
  
  public Object copy()
  {
    TextLabel2 label;
    (label = new TextLabel2()).dirty = this.dirty;
    // The copy shares the font and colour node and gets state index 0.
    label.stateIndex = 0;
    label.colorIndex = this.colorIndex;
    label.text = this.text;
    label.width = this.width;
    label.x = this.x;
    label.y = this.y;
    label.align = this.align;
    label.tickCount = this.tickCount;
    label.active = this.active;
    label.font = this.font;
    label.color = this.color;
    return label;
  }
  
  public void setColor(int index)
  {
    this.colorIndex = index;
    // If no object has this id, color becomes null.
    this.color = ((ValueNode)GameHost.context.findObject(index));
  }
  
  public void setText(String value)
  {
    this.text = value;
    // A null text or a missing font gives width 0.
    if ((null != this.font) && (null != value)) {
      this.width = this.font.stringWidth(value);
    } else {
      this.width = 0;
    }
  }
  
  public static final void setTextById(int id, String value)
  {
    TextLabel2 label;
    if (null != (label = (TextLabel2)GameHost.context.findObject(id))) {
      label.setText(value);
    }
  }
  
  public static final void setPosition(int id, int x, int y)
  {
    TextLabel2 label;
    if (null != (label = (TextLabel2)GameHost.context.findObject(id)))
    {
      label.x = x;
      label.y = y;
    }
  }
  
  public static final Vector wrapText(TextLabel2 label, int maxWidth)
  {
    Vector lines = new Vector();
    // A label that fits is returned itself as the only line; otherwise the original's text is
    // cleared and each line is a new copy keeping the original's x and y, so the lines are not
    // stacked here.
    if (label.width <= maxWidth) {
      lines.addElement(label);
    } else {
      TextLabel2 line = null;
      String rest;
      // The first try drops only the last character; each later line first tries the whole
      // remainder.
      int end = (rest = label.text).length() - 1;
      int lastFit = -1;
      label.setText(null);
      while (0 < rest.length())
      {
        if (null == line) {
          line = (TextLabel2)label.copy();
        }
        line.setText(rest.substring(0, end));
        // Halve the candidate length until it fits, then grow it one character at a time
        while (line.width > maxWidth)
        {
          end >>= 1;
          line.setText(rest.substring(0, end));
        }
        boolean lineDone = false;
        while (!lineDone)
        {
          // A newline inside the current candidate ends the line there and is consumed.
          int newline = line.text.indexOf('\n');
          if (-1 < newline)
          {
            line.setText(rest.substring(0, newline).trim());
            lines.addElement(line);
            line = null;
            end = (rest = rest.substring(newline + 1, rest.length())).length();
            lineDone = true;
            continue;
          }
          // The remainder is done once all of it fits on one line.
          if ((end == rest.length()) && (line.width <= maxWidth))
          {
            line.setText(line.text.trim());
            lines.addElement(line);
            line = null;
            rest = "";
            end = "".length();
            lineDone = true;
            continue;
          }
          if (line.width > maxWidth)
          {
            int breakAt;
            // Scans back from the last length that fitted towards a space. A word with no space
            // before it breaks after the last character that fitted.
            for (breakAt = lastFit; (' ' != rest.charAt(breakAt)) && (0 < breakAt); breakAt--) {}
            // Example: rest "aaa bbbb" that fitted up to five characters scans from index 5 back
            // to the space at 3, gives the line "aaa" and resumes at "bbbb".
            int resume = breakAt + 1;
            // If the scan reached index 0 without a space, the word is cut at lastFit and the next
            // line resumes there.
            if ((' ' != rest.charAt(breakAt)) && (0 < lastFit)) {
              breakAt = resume = lastFit;
            }
            line.setText(rest.substring(0, breakAt).trim());
            lines.addElement(line);
            line = null;
            end = (rest = rest.substring(resume, rest.length())).length();
            lineDone = true;
            continue;
          }
          // The candidate fits, so its length is remembered and one more character is tried.
          lastFit = end;
          end++;
          line.setText(rest.substring(0, end));
        }
      }
    }
    return lines;
  }
}
