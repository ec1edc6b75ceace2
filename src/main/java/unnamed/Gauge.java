/*
 * Bar gauge component. update reads its geometry, colors and range from resource tokens. paint
 * splits the bar into a track-colored part, sized by how far value2 is below maxValue, and a
 * bar-colored rest. The static helpers find a gauge by id through GameHost.context and change its
 * value or maximum in place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Gauge extends Component
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int barColor;
    public int trackColor;
    public int minValue;
    public int maxValue;
    /**
     * Current value. The helpers keep it within minValue..maxValue, but update takes whatever the
     * resource holds.
     */
    public int value2;
    private boolean vertical;
    
    public final void update(final ResourceTokenizer file)
     throws Exception
    {
        // Tokens are read in this fixed order, so the resource must list them the same way.
        dirty = true;
        stateIndex = file.readInt();
        x = file.readInt();
        y = file.readInt();
        width = file.readInt();
        height = file.readInt();
        tickCount = file.readInt();
        active = file.readBoolean();
        barColor = file.readHex();
        trackColor = file.readHex();
        minValue = file.readInt();
        maxValue = file.readInt();
        value2 = file.readInt();
        vertical = file.readBoolean();
    }
    
    public final void paint(final Graphics gfx)
    {
        if(active)
        {
            // Draw fill color based on amount consumed:
            int range = maxValue - minValue;
            if(vertical)
            {
                // Draw done color:
                int consumedHeight = (height * (maxValue - value2)) / range;
                int unconsumed = height - consumedHeight;
                // Draw consumed fill first:
                gfx.setColor(trackColor);
                gfx.fillRect(x,y,width,consumedHeight);
                if(0 < unconsumed)
                {
                    // Draw remaining portion:
                    gfx.setColor(barColor);
                    gfx.fillRect(x, y + consumedHeight, width, unconsumed);
                }
            }
            else
            {
                // Draw done color:
                int consumedWidth = (width * (maxValue - value2)) / range;
                int unconsumed = width - consumedWidth;
                // Draw consumed fill first:
                gfx.setColor(trackColor);
                gfx.fillRect(x + unconsumed, y, consumedWidth, height);
                if(0 < unconsumed)
                {
                    // Draw remaining portion:
                    gfx.setColor(barColor);
                    gfx.fillRect(x, y, unconsumed, height);
                }
            }
        }
    }
    
    public static final void setValue2(int id,int index)
    {
        // The id must name a Gauge or the cast throws; a value outside minValue..maxValue is
        // ignored.
        Gauge bar = (Gauge)GameHost.context.findObject(id);
        if(null != bar &&
           bar.minValue <= index &&
           bar.maxValue >= index)
        {
            bar.value2 = index;
        }
    }
    
    public static final void setMax(int id,int newMax)
    {
        // A newMax at or below minValue is ignored.
        Gauge bar = (Gauge)GameHost.context.findObject(id);
        // A value above a lowered maximum comes down to it.
        if(null != bar  &&
           bar.minValue < newMax)
        {
            bar.maxValue = newMax;
            if(bar.value2 > newMax)
            {
                bar.value2 = newMax;
            }
        }
    }
    
    public static final void increment(int id)
    {
        // value2 rises by one per call and stops at maxValue.
        Gauge bar = (Gauge)GameHost.context.findObject(id);
        if(null != bar  &&
           bar.value2 < bar.maxValue)
        {
            bar.value2++;
        }
    }
}
