/*
 * Lays out labels side by side in slots. Each slot has its own width, stored in rowHeights, an
 * optional filled RectShape behind it and an alignment for its label. init must run first, because
 * every other method indexes the arrays it creates. setRowHeight sums the slot widths into width
 * and clears the slot's content, and setCell grows height to the tallest label. paintRows draws
 * slot by slot from left to right. enabled is set by tick, cleared by paintAt, and reported by
 * isDone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListContainer extends EntityBase
{
    private RectShape[] rows;
    private TextLabel2[] cells;
    private int[] rowHeights;
    private int[] alignments;
    
    /**
     * Reads nothing from a resource; the layout is built only through init and the setters.
     */
    public final void update(final ResourceTokenizer file)
     throws Exception
    {
    }
    
    public final void init(int unique, int state, int numRows)
    {
        rows = new RectShape[numRows];
        cells = new TextLabel2[numRows];
        rowHeights = new int[numRows];
        alignments = new int[numRows];
        stateIndex = state;
        parentId = unique;
        offsetX = 0;
        offsetY = 0;
        width = 0;
        height = 0;
        super.enabled = true;
    }
    
    public final void setRowHeight(int row, int height, int align)
    {
        if(0 <= row && rowHeights.length > row)
        {
            rowHeights[row] = height;
            alignments[row] = align;
            // Changing a slot's width drops its label and background, so setRow and setCell must
            // be called again afterwards.
            cells[row] = null;
            rows[row] = null;
            // Compute new width:
            width = 0;
            // Width is recomputed from all slots; widths 40, 30 and 50 give 120.
            for(int r = 0; r < rowHeights.length; ++r)
            {
                width += rowHeights[r];
            }
        }
    }
    
    public final void setRow(int row, int top, int bottom)
    {
        if(0 <= row && rowHeights.length > row)
        {
            // top becomes the border color and bottom the fill color. The rectangle's size is set
            // at paint time from the slot width and the container height.
            RectShape line = (null == rows[row]) ? 
                new RectShape() : rows[row];
            line.fillColor = bottom;
            line.borderColor = top;
            line.filled = true;
            line.x = 0;
            line.y = 0;
            line.active = true;
            rows[row] = line;
        }
    }
    
    public final void setCell(int row, TextLabel2 label)
    {
        if(0 <= row && rowHeights.length > row)
        {
            cells[row] = label;
            label.active = true;
            // Look to see if columns are still the same height:
            int cellHeight = label.getFontHeight() + 
                 ((0 < label.y) ? ((label.y << 1) - 1) : 0);
            if(cellHeight > height)
            {
                height = cellHeight;
            }
        }
    }
    
    public final boolean isDone()
    { 
        // True from tick until the next paintAt.
        return super.enabled; 
    }
    
    public final void deselect() 
    { 
        /* Do Nothing */ 
    }
    
    public final void tick()
    {
        super.enabled = true;
    }
    
    public final void paintAt(final Graphics gfx,int offx,int offy)
     throws Exception
    {
        super.enabled = false;
        // First, go through each line and position it by 
        // comparing against the row left-right metrics
        // using each cell x offset:
        paintRows(gfx,offx,offy);
    }
    
    public final void onMessage(Object data) { }
    
    public final boolean respondTo(int operation) { return true; }
    
    public final void disable() { }
    
    public final void enable() { }
    
    private int alignOffset(TextLabel2 cell,int row)
    {
        int offset = 0;
        // Alignment 1 centres the label and 2 right-aligns it in the slot; any other value keeps
        // it at the left edge. Example: a slot of 40 and a label of 10 give an offset of 15 or 30.
        int align = alignments[row];
        int colwidth = rowHeights[row];
        int width = cell.width;
        switch(align)
        {
        case 1:
            // Determine center offset:
            offset = ((colwidth - width)  >> 1);
            break;
        case 2:
            // use difference:
            offset = colwidth - width;
            break;
        default:
            break;
        }
        
        return offset;
    }
    
    // Paint all the individual rows and columns on the list:
    public final void paintRows(final Graphics gfx,int offx,int offy)
    {
        int colXOffset = 0;
        for(int row = 0; row < rowHeights.length; ++row)
        {
            // Draw underlying line:
            RectShape line = rows[row];
            if(null != line)
            {
                int ox = line.x;
                int oy = line.y;
                // Child coordinates are moved to screen space only while painting and restored
                // afterwards, so they stay relative to the container.
                line.x += screenX + offx + colXOffset;
                line.y += super.screenY + offy;
                line.width = rowHeights[row];
                line.height = height;
                line.paint(gfx);
                line.x = ox;
                line.y = oy;
            }
            // Draw label on top:
            TextLabel2 col = cells[row];
            if(null != col)
            {
                int alignoff = alignOffset(col,row);
                int ox = col.x;
                int oy = col.y;
                col.x += screenX + offx + colXOffset + alignoff;
                col.y += super.screenY + offy;
                col.paint(gfx);
                col.x = ox;
                col.y = oy;
            }
            // The next slot starts after this one's width, so slots lie side by side from the
            // left.
            colXOffset += rowHeights[row];
        }
    }
}
