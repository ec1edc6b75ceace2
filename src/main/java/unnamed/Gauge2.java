package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * fm.ScrollBar: a bar that shows which part of a row is in view. The row lists it as a listener
 * and sends (5,0) item count, (5,1) visible count, (5,2) scrolled forward and (5,3) back.
 * Record: id, x, y, w, h, layer, active, track colour (hex), thumb colour (hex).
 */
public class Gauge2 extends Component
{
	private int x, y, w, h;
	private int trackColor, thumbColor;
	private int count, visible, first;

	public void update(ResourceTokenizer p_Reader) throws Exception
	{
		dirty = true;
		stateIndex = p_Reader.readInt();
		x = p_Reader.readInt();
		y = p_Reader.readInt();
		w = p_Reader.readInt();
		h = p_Reader.readInt();
		tickCount = p_Reader.readInt();
		active = p_Reader.readBoolean();
		trackColor = p_Reader.readHex();
		thumbColor = p_Reader.readHex();
	}

	public boolean onPointer(CoreEvent p_Event)
	{
		if(5 == p_Event.type)
		{
			switch(p_Event.subtype)
			{
				case 0:
					count = p_Event.intValue2;
					break;
				case 1:
					visible = p_Event.intValue2;
					break;
				case 2:
					++first;
					break;
				case 3:
					--first;
					break;
			}
			first = Math.max(0, Math.min(first, count - visible));
		}
		return true;
	}

	public void paint(Graphics p_Gfx)
	{
		if(active && 0 < visible && visible < count)
		{
			p_Gfx.setColor(trackColor);
			p_Gfx.fillRect(x, y, w, h);
			p_Gfx.setColor(thumbColor);
			p_Gfx.fillRect(x, y + h * first / count, w, Math.max(1, h * visible / count));
		}
	}
}
