/*
 * Plain data with two corner Vec3 objects made per instance, plus three short sizes.
 */
package unnamed;

public class TileInfo
{
	public Vec3 topLeft = new Vec3();
	public Vec3 bottomRight = new Vec3();
	public short width;
	public short height;
	public short depth;
}
