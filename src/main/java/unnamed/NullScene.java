package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * fm.SpacerItem: a row item that takes room, is never selectable and draws nothing.
 * Record: the EntityBase fields.
 */
public class NullScene extends EntityBase
{
	public void onMessage(Object msg) {}
	public void enable() {}
	public void paintAt(Graphics g, int sx, int sy) {}
	public void disable() {}
	public boolean isDone() { return false; }
	public boolean respondTo(int keyCode) { return true; }
	public void deselect() {}
	public void tick() {}
}
