/*
 * Draws an ellipse given by a centre and two radii, filled and/or outlined, only while active; all
 * fields come from the resource in update order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class EllipseShape extends Component {

    public boolean filled;
    public int centerX;
    public int centerY;
    public int radiusX;
    public int radiusY;
    public int outlineColor;
    public int fillColor;

    public EllipseShape() {
    }

    public final void update(ResourceTokenizer res) throws Exception {
        super.dirty = true;
        super.stateIndex = res.readInt();
        centerX = res.readInt();
        centerY = res.readInt();
        radiusX = res.readInt();
        radiusY = res.readInt();
        filled = res.readBoolean();
        super.tickCount = res.readInt();
        super.active = res.readBoolean();
        outlineColor = res.readHex();
        fillColor = res.readHex();
    }

    public final void paint(Graphics g) {
        if (super.active) {
            int x = centerX - radiusX;
            int y = centerY - radiusY;
            // The bounding box is twice each radius; for example, centre 50,40 with radii 10,5
            // gives a box at 40,35 of size 20x10.
            int w = radiusX << 1;
            int h = radiusY << 1;
            if (filled) {
                g.setColor(fillColor);
                g.fillArc(x, y, w, h, 0, 360);
            }
            // The outline is skipped only for a filled shape whose outline colour equals its fill
            // colour.
            if (!filled || outlineColor != fillColor) {
                g.setColor(outlineColor);
                g.drawArc(x, y, w, h, 0, 360);
            }
        }
    }
}
