package unnamed;

import java.util.Hashtable;

/**
 * gm.Player: one player on the field.
 */
public class Player2 extends Sprite
{
	public Vec3 position = new Vec3(), velocity = new Vec3(), probe = new Vec3();
	public PosState contact = new PosState();
	public Team owner;
	public byte stance, key, flags, state, facing, heading;
	public int speed, speedIndex, strideIndex, fallIndex, tier, fixedX, fixedY, frame3;
	public PointTable slot;
	public RouteStep step;
	public Object profile;
	public static int[] speeds, brakeSpeeds, speeds2, speeds3, speeds4, speedsB;

	public static int distance(Vec3 a, Vec3 b) { return 0; }
	public static byte direction(Vec3 to, Vec3 from) { return 0; }
	public void update(int role, byte tilt, long frameTime) { }
	public void stepPhysics() { }
	public void applyCamera(Camera c) { }
	public void advanceAnim(byte tilt) { }
	public void reset() { }
	public void setState(byte s) { state = s; }
	public void setLocked(boolean b) { }
	public boolean isAirborne() { return false; }
	public int getLayer() { return owner == ((MatchScreen)GameHost.context.findObject(-9999)).offSide ? 1 : 2; }
	public int scanTarget(int x, int z, int radius) { return 0; }
	public int probeTo(PosState out, Player2 other) { return 0; }
	public int probeTo(PosState out, Vec3 pt) { return 0; }
	public int toFixedX(int units) { return units << 16; }
	public int toFixedY(int units) { return units << 16; }
	public void loadProfile(Hashtable records, boolean hasBall, boolean boosted) { }
}
