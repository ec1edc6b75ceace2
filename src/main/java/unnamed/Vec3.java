/*
 * Holds a mutable integer 3D vector. length, lengthSquared and scaleInto shift components right by
 * 8 before multiplying, which keeps the products within int range for fixed-point values. The
 * static helpers write into a supplied output, which may be one of the inputs, because each result
 * is computed before set stores it.
 */
package unnamed;

public class Vec3 {
    
    public int x;

    public int y;

    public int z;
    
	
    public Vec3() {
		this.x = 0;
		this.y = 0;
		this.z = 0;
    }
	
	
    public Vec3(int x, int y, int z) {
        this.x = x;
		this.y = y;
		this.z = z;
    }

	
    public final void set(Vec3 other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
    }
	
	
	public final void add(Vec3 vector) 
	{
		this.x += vector.x;
		this.y += vector.y;
		this.z += vector.z;
	}
	
	
    public final int length() 
	{
		int shiftCount = 0;
		int absX = this.x;
		absX = 0 > absX ? -absX : absX;
		int absY = this.y;
		absY = 0 > absY ? -absY : absY;
		int absZ = this.z;
		absZ = 0 > absZ ? -absZ : absZ;
		int result;
		// Scale the components down so the sum of squares cannot overflow
		while (25600 < (result = absX + absY + absZ))
		{
			absX >>= 2;
			absY >>= 2;
			absZ >>= 2;
			shiftCount++;
		}
		// Each >> 2 divides the length by 4, which the << 2 per shift restores; an absolute sum of
		// 100000 needs one shift (down to 25000) and the root is then multiplied by 4.
		result = FixedMath.sqrt(absX * absX + absY * absY + absZ * absZ);
		// Undo the scaling on the root
		while (0 < shiftCount--)
		{
			result = result << 2;
		}
		return result >> 8;
    }
	
	
    public final int lengthSquared() 
	{
		// Each component loses 8 bits before squaring, so a component of 1 << 16 contributes 65536
		// and one from 0 to 255 contributes 0.
		return (this.x >> 8) * (this.x >> 8) + (this.y >> 8) * (this.y >> 8) + (this.z >> 8) * (this.z >> 8);
    }
	
	
    public final void set(int x, int y, int z) 
	{
		this.x = x;
		this.y = y;
		this.z = z;
    }
	
	
    public static final void scaleInto(Vec3 out, int scale, Vec3 source) 
	{
		// Both factors drop 8 bits, so scale 1 << 16 applied to x = 3 << 16 gives 768 * 256 =
		// 196608, that is 3 << 16 again.
		out.set((source.x >> 8) * (scale >> 8), (source.y >> 8) * (scale >> 8), (source.z >> 8) * (scale >> 8));
    }
	
	
    public static final void addInto(Vec3 out, Vec3 first, Vec3 second) 
	{
		out.set(first.x + second.x, first.y + second.y, first.z + second.z);
    }
	
	
    public static final void subtractInto(Vec3 out, Vec3 first, Vec3 second) 
	{
		out.set(first.x - second.x, first.y - second.y, first.z - second.z);
    }
}
