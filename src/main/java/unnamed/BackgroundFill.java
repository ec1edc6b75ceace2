/*
 * Fills the whole screen with a colour read as hex, but only while active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BackgroundFill extends Component {

    public int fillColor;

    public BackgroundFill() {
    }

    /**
     * Sets dirty and reads its fields in resource order: state index, tick count, active flag, hex
     * colour.
     */
    public final void update(ResourceTokenizer res) throws Exception {
        super.dirty = true;
        super.stateIndex = res.readInt();
        super.tickCount = res.readInt();
        super.active = res.readBoolean();
        fillColor = res.readHex();
    }

    public final void paint(Graphics g) {
        if (super.active) {
            g.setColor(fillColor);
            g.fillRect(0, 0, GameHost.context.getWidth(), GameHost.context.getHeight());
        }
    }
}
