/*
 * Draws one straight line in a fixed colour, set up from a resource script.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LineShape extends Component {
   public int x1;
   public int x2;
   public int y1;
   public int y2;
   public int color;

   /**
    * Fields are read in script order: ID, start point, end point, tick count, active flag, then a
    * hex colour.
    */
   public final void update(ResourceTokenizer r) {
      this.dirty = true;
      this.stateIndex = r.readInt();
      this.x1 = r.readInt();
      this.y1 = r.readInt();
      this.x2 = r.readInt();
      this.y2 = r.readInt();
      this.tickCount = r.readInt();
      this.active = r.readBoolean();
      this.color = r.readHex();
   }

   public final void paint(Graphics g) {
      if(this.active) {
         g.setColor(this.color);
         g.drawLine(this.x1, this.y1, this.x2, this.y2);
      }

   }
}
