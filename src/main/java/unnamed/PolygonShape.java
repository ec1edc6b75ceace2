/*
 * Draws a closed polygon read from resource data or set at runtime, optionally filled. update or
 * setPoints store the vertex arrays and empty the fill cache. paint computes the fill points once
 * into cachedPoints through the midlet, fills from that cache, and draws the edge lines on top
 * when they would show.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PolygonShape extends Component {
	public boolean filled, mirror;
	public int outlineColor,fillColor;
	public int[] xs,ys;
	private Vector cachedPoints;

	public final void update(ResourceTokenizer res) throws Exception {
		dirty = true;
		stateIndex = res.readInt();
		int len = res.readInt();
		filled = res.readBoolean();
		tickCount = res.readInt();
		active = res.readBoolean();
		outlineColor = res.readHex();
		fillColor = res.readHex();
		//Display info
		xs = new int[len];
		ys = new int[len];
		for (int i = 0; len > i; i++) {
			// Coordinates are cut to 16 bits, matching the short arrays that setPoints takes.
			xs[i] = (short)res.readInt();
			ys[i] = (short)res.readInt();
		}
		cachedPoints = new Vector();
	}

	public final void paint(Graphics canvas) {
		if (active) {
			if (filled) {
				//Compute the fill once and cache it
				if ( 0 == cachedPoints.size() ) {
					cachedPoints = new Vector();
					cachedPoints = GameHost.midlet.computeFilledPolygon(cachedPoints,xs,ys);
				}
				canvas.setColor(fillColor);
				GameHost.midlet.fillPolygon(canvas,cachedPoints);
			}
			//Draw the outline if not filled or its color differs
			if (!filled || outlineColor != fillColor) {
				canvas.setColor(outlineColor);
				drawOutline(canvas,xs,ys);
			}
		}
	}

	public final void setPoints(boolean visible, boolean shaded, int len, short[] x, short[] y, int anchor) {
		active = visible;
		filled = shaded;
		// Arrays are reused when the point count is unchanged; x and y must hold at least len
		// entries.
		if ( null == xs || xs.length != len ) { xs = new int[len]; }
		if ( null == ys || ys.length != len ) { ys = new int[len]; }
		for (int i = 0; len > i; i++) { xs[i] = x[i]; ys[i] = y[i]; }
		this.value = anchor;
		if (null == cachedPoints) { cachedPoints = new Vector(); }
		else {
			//Clear cached fill so it is recomputed
			int size = cachedPoints.size();
			// Removing element 0 size times empties the existing vector in place.
			for (int i = 0; i < size; i++) { cachedPoints.removeElementAt(0); }
		}
	}

	private static void drawOutline(Graphics dest, int[] x, int[] y) {
		// Needs at least one point; with one point the closing line has zero length.
		int last = x.length-1;
		for (int i = 0; i < last; i++) { dest.drawLine(x[i],y[i],x[i+1],y[i+1]); }
		//Close the outline back to the first point
		dest.drawLine(x[last],y[last],x[0],y[0]);
	}
}
