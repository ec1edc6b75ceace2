/*
 * Builds a shape from several filled polygons read from resource data and, each time the second
 * update is called with a camera, places each polygon's points in 3D around a given origin,
 * projects them and hands the screen points and nearest depth to that polygon's PolygonShape.
 * paint only forwards to the polygons, so it shows whatever the last projection produced. The
 * source points stay in frameXs and frameYs, while the vertex buffer and the projection scratch
 * object are reused on every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteSet
  extends Component
{
  private int count;
  private boolean mirror;
  private Vector frameXs = null;
  private Vector frameYs = null;
  /**
   * One polygon per part, indexed in step with the short arrays and the two vectors.
   */
  private PolygonShape[] parts = null;
  private short[] originX = null;
  private short[] originY = null;
  /**
   * Per-part placement code: 1 to 4 choose a 3D plane or rotation in the projecting update; any
   * other value means the points are already screen coordinates.
   */
  private short[] kinds = null;
  /**
   * Per-part scale, used as a shift amount, a rotation angle or a multiplier depending on the
   * kind.
   */
  private short[] scales = null;
  private short[] vertexCounts = null;
  private TransformBuffer vertices;
  private TileInfo renderer;
  
  public final void update(ResourceTokenizer tokenizer)
    throws Exception
  {
    this.dirty = true;
    this.stateIndex = tokenizer.readInt();
    this.count = tokenizer.readInt();
    this.tickCount = tokenizer.readInt();
    this.active = tokenizer.readBoolean();
    this.mirror = tokenizer.readBoolean();
    this.parts = new PolygonShape[this.count];
    this.originX = new short[this.count];
    this.originY = new short[this.count];
    this.kinds = new short[this.count];
    this.scales = new short[this.count];
    this.vertexCounts = new short[this.count];
    this.frameXs = new Vector(this.count);
    this.frameYs = new Vector(this.count);
    this.vertices = new TransformBuffer();
    this.renderer = new TileInfo();
    for (int i = 0; i < this.count; i++)
    {
      int outlineColor = tokenizer.readHex();
      int fillColor = tokenizer.readHex();
      int pointCount = tokenizer.readInt();
      this.originX[i] = ((short)tokenizer.readInt());
      this.originY[i] = ((short)tokenizer.readInt());
      this.kinds[i] = ((short)tokenizer.readInt());
      this.scales[i] = ((short)tokenizer.readInt());
      this.vertexCounts[i] = ((short)pointCount);
      short[] xs = new short[pointCount];
      short[] ys = new short[pointCount];
      for (int j = 0; j < pointCount; j++)
      {
        // Points are stored with the part's origin added; e.g. origin 10 and offset -3 store 7.
        xs[j] = ((short)(this.originX[i] + tokenizer.readInt()));
        ys[j] = ((short)(this.originY[i] + tokenizer.readInt()));
      }
      this.frameXs.addElement(xs);
      this.frameYs.addElement(ys);
      this.parts[i] = new PolygonShape();
      this.parts[i].stateIndex = 0;
      this.parts[i].mirror = this.mirror;
      this.parts[i].tickCount = this.tickCount;
      this.parts[i].outlineColor = outlineColor;
      this.parts[i].fillColor = fillColor;
      // Until the first projection, each polygon uses the stored points directly with depth 0.
      this.parts[i].setPoints(this.active, this.mirror, xs.length, xs, ys, 0);
    }
    GameHost.midlet.collectGarbage();
  }
  
  public final void paint(Graphics graphics)
  {
    if (this.active) {
      for (int i = 0; i < this.count; i++) {
        this.parts[i].paint(graphics);
      }
    }
  }
  
  public final void update(Camera camera, Vec3 origin)
  {
    if (null == camera) {
      return;
    }
    // Screen points are built for one part at a time in these arrays, so a part may have at most
    // 20 points.
    short[] screenXs = new short[20];
    short[] screenYs = new short[20];
    this.active = false;
    for (int n = 0; n < this.count; n++)
    {
      short pointCount = this.vertexCounts[n];
      short[] srcXs = (short[])this.frameXs.elementAt(n);
      short[] srcYs = (short[])this.frameYs.elementAt(n);
      short minDepth = 9999;
      this.vertices.size = pointCount;
      // Kinds 1 to 3 shift points into fixed point: scale 1 gives shift 16, so a point of 3
      // becomes 3 << 16, and scale 2 doubles that.
      int shift = 17 - this.scales[n];
      int ox = origin.x;
      int oy = origin.y;
      int oz = origin.z;
      for (int j = 0; j < pointCount; j++)
      {
        short px = srcXs[j];
        short py = srcYs[j];
        Vec3 point;
        switch (this.kinds[n])
        {
        // Kind 1 lays the points in the x-z plane at the origin's y; kind 2 in the x-y plane at
        // its z; kind 3 in the y-z plane at its x.
        case 1: 
          this.vertices.primary[j].x = ((px << shift) + ox);
          this.vertices.primary[j].y = oy;
          this.vertices.primary[j].z = ((py << shift) + oz);
          break;
        case 2: 
          this.vertices.primary[j].x = ((px << shift) + ox);
          this.vertices.primary[j].y = ((py << shift) + oy);
          this.vertices.primary[j].z = oz;
          break;
        case 3: 
          this.vertices.primary[j].x = ox;
          this.vertices.primary[j].y = ((px << shift) + oy);
          this.vertices.primary[j].z = ((py << shift) + oz);
          break;
        case 4: 
          (point = new Vec3()).set(px << 16, 0, py << 16);
          Transform rotation;
          Transform.setRotationY(rotation = new Transform(), this.scales[n] << 16);
          Transform.transformVector(point, rotation, point);
          point.add(new Vec3(ox, oy, oz));
          this.vertices.primary[j].set(point);
          break;
        default: 
          // Other kinds skip 3D entirely: points are multiplied by the scale, offset by the
          // origin's x and y, and the part gets depth 10.
          screenXs[j] = ((short)(px * this.scales[n] + ox));
          screenYs[j] = ((short)(py * this.scales[n] + oy));
          minDepth = 10;
          break;
        }
      }
      int projectedCount = this.vertices.size;
      boolean clippedFar = false;
      boolean clippedNear = false;
      boolean inside = false;
      // Bit 0x1 projects without clamping. Bit 0x2 clamps into the band behind the limit. Neither
      // bit clamps into the band in front of it. A part of another kind is already in screen
      // points and shows as it is.
      if (1 > this.kinds[n] || 4 < this.kinds[n])
      {
        inside = true;
      }
      else if (0 != (camera.stateFlags & 0x1))
      {
        for (int j = 0; j < projectedCount; j++)
        {
          // project reads the point from topLeft; the screen point comes back in width and height
          // and the depth in depth.
          this.renderer.topLeft.set(this.vertices.primary[j]);
          camera.project(this.renderer);
          screenXs[j] = this.renderer.width;
          screenYs[j] = this.renderer.height;
          if (this.renderer.depth < minDepth) {
            minDepth = this.renderer.depth;
          }
        }
        inside = true;
      }
      else if (0 != (camera.stateFlags & 0x2))
      {
        // Clamp depth into the 100-unit band behind the camera's depth limit
        int near = camera.eye.z - 6553600;
        int far = camera.eye.z;
        for (int j = 0; j < projectedCount; j++)
        {
          // A point outside the band is pulled onto the edge it crossed before projecting, and
          // that side is recorded.
          if (this.vertices.primary[j].z < near)
          {
            this.vertices.primary[j].z = near;
            clippedNear = true;
          }
          else if (this.vertices.primary[j].z > far)
          {
            this.vertices.primary[j].z = far;
            clippedFar = true;
          }
          else
          {
            inside = true;
          }
          this.renderer.topLeft.set(this.vertices.primary[j]);
          camera.project(this.renderer);
          screenXs[j] = this.renderer.width;
          screenYs[j] = this.renderer.height;
          if (this.renderer.depth < minDepth) {
            minDepth = this.renderer.depth;
          }
        }
      }
      else
      {
        // Clamp depth into the 100-unit band in front of the camera's depth limit
        int near = camera.eye.z;
        int far = camera.eye.z + 6553600;
        for (int j = 0; j < projectedCount; j++)
        {
          if (this.vertices.primary[j].z < near)
          {
            this.vertices.primary[j].z = near;
            clippedNear = true;
          }
          else if (this.vertices.primary[j].z > far)
          {
            this.vertices.primary[j].z = far;
            clippedFar = true;
          }
          else
          {
            inside = true;
          }
          this.renderer.topLeft.set(this.vertices.primary[j]);
          camera.project(this.renderer);
          screenXs[j] = this.renderer.width;
          screenYs[j] = this.renderer.height;
          if (this.renderer.depth < minDepth) {
            minDepth = this.renderer.depth;
          }
        }
      }
      // A part shows if any point lay inside the band, or if its points reached past both edges so
      // it spans the band; a part wholly on one side is hidden.
      boolean visible = (inside) || ((clippedNear) && (clippedFar));
      this.parts[n].setPoints(visible, this.mirror, projectedCount, screenXs, screenYs, minDepth);
      // The set is active when at least one part is visible.
      this.active |= visible;
      // Overwritten for each part, so value ends as the last part's nearest depth.
      this.value = minDepth;
    }
  }
  
  /**
   * Gives every part the same fill colour; outline colours stay as loaded.
   */
  public final void setLayer(int fillColor)
  {
    for (int i = 0; i < this.count; i++) {
      this.parts[i].fillColor = fillColor;
    }
  }
}
