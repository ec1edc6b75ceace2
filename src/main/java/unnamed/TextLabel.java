/*
 * Draws a label with BitmapFont glyphs and a fixed gap between characters. The font is the scene
 * object whose index equals colorIndex, and measureText recomputes width whenever text, font or
 * spacing changes so paint can align the string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLabel extends TextLabel2
{
	private int spacing;
	private BitmapFont font2;

	public final void update(ResourceTokenizer p_Reader) throws Exception
	{
		super.update(p_Reader);
		spacing = p_Reader.readInt();
		// Integer.MIN_VALUE from readInt is treated as no spacing.
		if(Integer.MIN_VALUE == spacing)
			spacing = 0;
		width = measureText(text);
	}

	public final void paint(Graphics p_Gfx)
	{
		if(active && null != font2 && null != text)
		{
			int length = text.length();
			int x = super.x;
			// Horizontal centre shifts left by half the width and right alignment by the full
			// width; any other align draws from x.
			switch(align)
			{
				case Graphics.TOP | Graphics.HCENTER:
					x -= width >> 1;
					break;
				case Graphics.TOP | Graphics.RIGHT:
					x -= width;
					break;
			}
			for(int i = 0; i < length; ++i)
			{
				char ch = text.charAt(i);
				Image glyph = font2.getGlyph(ch);
				// Characters without a glyph are skipped and add no advance.
				if(null != glyph)
				{
					p_Gfx.drawImage(glyph, x, y, Graphics.TOP | Graphics.LEFT);
					x += font2.glyphWidths[font2.getCharIndex(ch)] + spacing;
				}
			}
		}
	}

	public final int getFontHeight()
	{
		int height = 0;
		if(null != font2)
			height = font2.getHeight2();
		return height;
	}

	public final Object copy()
	{
		TextLabel result = new TextLabel();
		result.dirty = dirty;
		// The copy gets stateIndex 0 instead of this label's index; text and font references are
		// shared.
		result.stateIndex = 0;
		result.colorIndex = colorIndex;
		result.text = text;
		result.width = width;
		result.x = super.x;
		result.y = y;
		result.align = align;
		result.tickCount = tickCount;
		result.active = active;
		result.spacing = spacing;
		result.font2 = font2;
		return result;
	}

	public final void setColor(int p_ColorIndex)
	{
		colorIndex = p_ColorIndex;
		// colorIndex is looked up as a scene object index and the result is cast to BitmapFont.
		font2 = (BitmapFont)GameHost.context.findObject(colorIndex);
		width = measureText(text);
	}

	public final void setText(String p_Text)
	{
		text = p_Text;
		width = measureText(text);
	}

	private int measureText(String p_Text)
	{
		int result = 0;
		if(null != font2 && null != p_Text)
		{
			int length = p_Text.length();
			for(int i = 0; i < length; ++i)
			{
				int index = font2.getCharIndex(p_Text.charAt(i));
				if(-1 < index)
				{
					result += font2.glyphWidths[index];
					// Spacing goes only between characters: widths 5, 6 and 4 with spacing 1 give
					// 17.
					if(length - 1 > i)
						result += spacing;
				}
			}
		}
		return result;
	}
}
