/*
 * Third-person camera that eases an eye position and a tilt/roll pair toward their goals and
 * projects world points to screen coordinates. Callers set goalEye and lastTarget, then call
 * update each frame. update either jumps (when dirty) or moves a quarter of the remaining gap, and
 * on any move it calls recompute to cache the eye, zoom and four rotation terms. project reads a
 * TileInfo's topLeft and writes its width, height and depth fields. stateFlags picks the mode: bit
 * 1 uses the full Transform (or a flat scale when bit 4 is also set), bit 2 a mirrored-x follow
 * view, and neither a default view built from the cached terms.
 */
package unnamed;

public class Camera
{
    public Vec3 eye;
    public Vec3 target;
    public Vec3 goalEye; 
    public Vec3 lastTarget;
    /**
     * Scale used in projection. The constructor sets 100 << 16, and recompute keeps a copy shifted
     * up 8 bits in zoomFixed.
     */
    private int zoom;
    /**
     * Bit 1 selects Transform projection, bit 2 the follow view, and bit 4 a flat projection
     * inside the bit 1 mode; see project.
     */
    public int stateFlags;
    public boolean dirty;
    private TransformBuffer[] tracks;
    private Vec3 relative;
    private Vec3 projected;
    
    private int zoomFixed;
    private int centerX;
    private int centerY;
    public int cachedX;
    public int cachedY;
    public int cachedZ;
    /**
     * Copies of four transform terms shifted down 8 bits. recompute fills them, and the two
     * projection modes that skip the Transform use them.
     */
    private int rot11;
    private int rot12;
    private int rot21;
    private int rot22;
    
    private short halfWidth;
    private short halfHeight;
    
    private Transform transform;
    
    public Camera()
    {
        eye = new Vec3();
        eye.set(0x000000 << 8, 0x001600 << 8, 0x000700 << 8);

        target = new Vec3();
        target.set(-0x002800 << 8, 0x000000 << 8, 0x000000 << 8);
        
        goalEye = new Vec3();
        lastTarget = new Vec3();
        
        // GameHost.context must already exist when a Camera is built.
        halfWidth = (short)(GameHost.context.getWidth() >> 1);
        halfHeight = (short)(GameHost.context.getHeight() >> 1);
        
        final Transform ty = new Transform();
        Transform.setRotationY(ty,target.y);
        
        final Transform tz = new Transform();
        Transform.setRotationZ(tz,target.x);
        
        transform = new Transform();
        Transform.multiply(transform,ty,tz);
        
        stateFlags = 0;
        dirty = false;
        
        tracks = new TransformBuffer[2];
        tracks[0] = new TransformBuffer();
        tracks[1] = new TransformBuffer();
        
        relative  = new Vec3();
        projected = new Vec3();
        // setZoom also runs recompute, which reads transform and halfWidth, so this call must come
        // after both are set.
        setZoom(100 * 65536);
    }
    
    public final void setZoom(int value)
    {
        zoom = value;
        recompute();
    }
    
    public final byte getTilt()
    {
        // Convert value into track:
        return (byte)-(target.y >> 16);
    }
    
    public final void markDirty()
    {
        // Flag 1: project through the view transform
        stateFlags |= 1;
    }
    
    public final void setTarget(int tilt,int roll)
    {
        // Tilt goes to target.y and roll to target.x, and the rotation is rebuilt at once instead
        // of waiting for update.
        target.y = tilt;
        target.x = roll;
        
        final Transform ty = new Transform();
        Transform.setRotationY(ty,target.y);
        
        final Transform tz = new Transform();
        Transform.setRotationZ(tz,target.x);
        Transform.multiply(transform,ty,tz);
        
        recompute();
    }
    
    public final void enableFollow()
    {
        // Flag 2: follow mode, clears projection flag
        stateFlags |=  2;
        stateFlags &= ~1;
        // Follow view uses tilt 0x800000 and roll -0x280000, so getTilt then reports -128.
        setTarget(0x800000,-0x280000);
    }
    
    public final void disableFollow()
    {
        stateFlags &= ~(2 | 1);
        // With both mode bits cleared, project falls back to the default view; roll stays at
        // -0x280000 and tilt becomes 0.
        setTarget(0x000000,-0x280000);
    }
    
    // Returns true if need to translate...
    public final boolean update()
    {   
        // When dirty, the eye jumps straight to goalEye. Otherwise the eye eases toward goalEye and the
        // target roll toward lastTarget, both by a quarter of the gap per call.
        if(dirty)
        {
            // The jump skips easing entirely and always reports a change.
            eye.set(goalEye);
            recompute();
            dirty = false;
            return true;
        }
        else
        {
            boolean moveEye = false;
            boolean moveTarget = false;
            boolean stateChange = false;
                    
            Vec3 targetShift = new Vec3();
            Vec3 eyeShift = new Vec3();
            Vec3.subtractInto(targetShift,lastTarget,target);
            Vec3.subtractInto(eyeShift,goalEye,eye);
            
            // A squared eye gap under 100 (a distance under 10 units) snaps the eye to goalEye;
            // above 100 the eye eases.
            int eyeDistance = eyeShift.lengthSquared();
            int targetDistance = targetShift.lengthSquared();
            
            if(eyeDistance > 100)
            {
                moveEye = true;
            }
            
            if(targetDistance > 100)
            {
                moveTarget = true;
            }
            
            if(eyeDistance < 100)
            {
                eye.set(goalEye);
            }
            else if(moveEye)
            {
                // Each axis moves a quarter of its gap. A positive gap of 1 to 3 would shift to 0,
                // so it is raised to 1 to keep moving. Example: a gap of 40 moves 10 and a gap of
                // 3 moves 1; a negative gap shifts to at least -1 on its own.
                if(0 != eyeShift.x)
                {
                    eyeShift.x >>= 2;
                    if(0 == eyeShift.x)
                    {
                        eyeShift.x = 1;
                    }
                }
                
                if(0 != eyeShift.y)
                {
                    eyeShift.y >>= 2;
                    if(0 == eyeShift.y)
                    {
                        eyeShift.y = 1;
                    }
                }
                
                if(0 != eyeShift.z)
                {
                    eyeShift.z >>= 2;
                    if(0 == eyeShift.z)
                    {
                        eyeShift.z = 1;
                    }
                }

                Vec3.addInto(eye,eye,eyeShift);
            }
            
            if(moveTarget)
            {
                // Set new track and apply:
                if(0 != targetShift.x)
                {
                    targetShift.x >>= 2;
                    if(0 == targetShift.x)
                    {
                        targetShift.x = 1;
                    }
                }
                
                target.x += targetShift.x;
                target.y = lastTarget.y;
                
                final Transform ty = new Transform();
                Transform.setRotationY(ty,target.y);

                final Transform tz = new Transform();
                Transform.setRotationZ(tz,target.x);
                Transform.multiply(transform,ty,tz);
            }
            
            if(moveTarget || moveEye)
            {
                // Recompute only when something moved, so that the cached terms follow the new eye
                // and rotation.
                recompute();
            }
            
            stateChange = (moveTarget || moveEye);
            return stateChange;
        }
    }

    public final void recompute()
    {
        // Caches everything that the default and follow modes of project need, so those modes read
        // no Vec3 or Transform per point.
        zoomFixed = zoom << 8;
        centerX = halfWidth;
        centerY = halfHeight;
        
        cachedX = eye.x;
        cachedY = eye.y;
        cachedZ = eye.z;
        
        rot11 = transform.m11 >> 8;
        rot12 = transform.m12 >> 8;
        rot21 = transform.m21 >> 8;
        rot22 = transform.m22 >> 8;
    }

    // Get world to screen transform:
    public final void project(TileInfo buffer)
    {
        // Bit 1 is tested first, so it wins when bit 2 is also set.
        if(0 != (stateFlags & 1))
        {
            // Flag 4: flat projection
            if(0 != (stateFlags & 4))
            {
                // Bring screen halfway under drawn:
                int sx = (halfWidth << 1) << 16;
                int sw = sx >> 8;
                int sd = ((136 * sw));
                int sdf = FixedMath.divide(sd,50 << 16);
                buffer.width = (short)(halfWidth + (((buffer.topLeft.x >> 8) * (sdf >> 8)) >> 16));
                buffer.height = (short)(halfHeight- (((buffer.topLeft.z >> 8) * (sdf >> 8)) >> 16));
                buffer.depth   = (short)(50 - (buffer.topLeft.y >> 16));
            }
            else
            {
                // Just project using third person camera:
                Vec3.subtractInto(relative,buffer.topLeft,eye);
                Transform.transformVector(projected,transform,relative);
                buffer.bottomRight.set(projected);

                int dwd = 0;
                // A point at or behind the eye gets z forced to 1 << 16, so the divide never sees
                // zero or a negative depth.
                if(0 >= projected.z)
                {
                    projected.z = 1 << 16;
                    dwd = FixedMath.divide(zoom,projected.z);
                }
                else
                {
                    dwd = FixedMath.divide(zoom,projected.z);
                }
                
                int sdf = dwd << 1;
                
                // Bring screen halfway under drawn:
                buffer.width = (short)((((projected.x >> 8) * (sdf >> 8)) >> 16) + halfWidth);
                buffer.height = (short)(-(((projected.y >> 8) * (sdf >> 8)) >> 16) + halfHeight);
                buffer.depth   = (short)(projected.z >> 16);
            }
        }
        else if(0 != (stateFlags & 2))
        {
            // Multiply for equation:
            int worldX = buffer.topLeft.x;
            int worldY = buffer.topLeft.y;
            int worldZ = buffer.topLeft.z;
            
            // Follow mode mirrors x (eye minus point), while y and z are point minus eye; all
            // three drop 8 bits before multiplying.
            int x = (cachedX - worldX) >> 8;
            int y = (worldY - cachedY) >> 8;
            int z = (worldZ - cachedZ) >> 8;
            
            // Only y and z are rotated. sx becomes the vertical screen offset and sz the depth. An
            // sz at or below 0 is forced to 1 << 8 before the divide.
            int sx = (y * rot11+ z * rot21) >> 8;
            int sz = (y * rot12+ z * rot22) >> 8;
            
            if(0 >= sz)
            {
                sz = (1 << 8);
            }
            
            // Example: zoom 100 << 16 gives zoomFixed 100 << 24. With sz 256, n = (100 << 16) >> 7
            // = 51200, so x = 128 lands (128 * 51200) >> 16 = 100 pixels right of centre.
            int n = (zoomFixed / sz) >> 7;
            
            // DWD, SWD, SDF:
            buffer.width = (short)(((x * n) >> 16) + centerX);
            buffer.height = (short)(-((sx * n) >> 16) + centerY);
            buffer.depth = (short)(sz >> 8);
        }
        else
        {
            // Multiply for equation:
            int worldX = buffer.topLeft.x;
            int worldY = buffer.topLeft.y;
            int worldZ = buffer.topLeft.z;
            
            // Same as follow mode except that x is point minus eye, so the screen is not mirrored.
            int x = (worldX - cachedX) >> 8;
            int y = (worldY - cachedY) >> 8;
            int z = (worldZ - cachedZ) >> 8;
            
            int sx = (y * rot11 + z * rot21) >> 8;
            int sz = (y * rot12 + z * rot22) >> 8;
            
            if(0 >= sz)
            {
                sz = (1 << 8);
            }
            
            int n = (zoomFixed / sz) >> 7;
            
            // DWD, SWD, SDF:
            buffer.width = (short)(((x * n) >> 16) + centerX);
            buffer.height = (short)(-((sx * n) >> 16) + centerY);
            buffer.depth = (short)(sz >> 8);
        }
    }
}
