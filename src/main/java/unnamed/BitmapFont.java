/*
 * Loads a bitmap font from resource data and maps characters to glyph images: update reads a frame
 * strip and a charset string, and each lookup uses a character's position in that string as its
 * glyph index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BitmapFont
  extends Component
{
  public Image[] glyphs;
  public String charset;
  /**
   * Width of the glyph at the same index, read once when the frames load.
   */
  public int[] glyphWidths;
  
  public final void update(ResourceTokenizer tokenizer)
    throws Exception
  {
    this.dirty = false;
    this.stateIndex = tokenizer.readInt();
    this.glyphs = ImageLoader.loadFrames(GameHost.midlet.getResourcePath(tokenizer.readToken()), tokenizer.readInt());
    if (null == this.glyphs) {
      throw new IOException("Failed loading font frames.");
    }
    this.glyphWidths = new int[this.glyphs.length];
    for (int i = 0; i < this.glyphs.length; i++) {
      this.glyphWidths[i] = this.glyphs[i].getWidth();
    }
    this.charset = tokenizer.readToken();
  }
  
  public final Image getGlyph(char ch)
  {
    int i;
    if (-1 < (i = this.charset.indexOf(ch))) {
      return this.glyphs[i];
    }
    return null;
  }
  
  public final int getCharIndex(char ch)
  {
    return this.charset.indexOf(ch);
  }
  
  public final int getHeight2()
  {
    // Only the first glyph is measured; a font with no glyphs reports height 0.
    if (0 != this.glyphs.length) {
      return this.glyphs[0].getHeight();
    }
    return 0;
  }
}
