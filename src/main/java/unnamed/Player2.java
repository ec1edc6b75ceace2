package unnamed;

import java.util.Hashtable;

/**
 * gm.Player: one player on the field. Team drives it: it sets facing (the wanted run direction,
 * -1 = stop) and state, then calls stepPhysics and update once per frame. Positions are 16.16
 * yards (x across, z downfield), angles bytes with 0 = +z and 64 = +x, and speed is in 1/256 yard
 * per frame. The record is the co.Sprite record; the frames are dir * 3 + pose, with dir 0 away
 * from the viewer, 1 right, 2 toward the viewer, 3 left, and pose 0 stand, 1 stride, 2 action.
 */
public class Player2 extends Sprite
{
	public Vec3 position = new Vec3(), velocity = new Vec3(), probe = new Vec3();
	public PosState contact = new PosState();
	public Team owner;
	public byte spawnIndex, key, flags, state, facing, heading;
	public int speed, speedIndex, strideIndex, handsIndex, tier, fixedX, fixedY, frame3;
	public PointTable slot;
	public RouteStep step;
	public Object profile;
	public static int[] speeds, brakeSpeeds, speeds2, speeds3, speeds4, speedsB;

	// Frames each state lasts before it ends into standing; 0 = untimed
	private static final byte[] TIMES = {0, 0, 0, 15, 20, 0, 10, 12, 0, 15, 0, 0, 0, 0, 15};

	private MatchScreen match;
	private TileInfo view = new TileInfo();
	private int timer;
	private int stride;

	static
	{
		speeds = new int[10];
		brakeSpeeds = new int[10];
		speeds3 = new int[10];
		speeds4 = new int[10];
		speeds2 = new int[8];
		speedsB = new int[4];
		for(int i = 0; i < 10; ++i)
		{
			// by handsIndex: ball reaction reach in whole yards, catch reach 1.0 to 1.9 yards
			speeds[i] = 8 + i;
			brakeSpeeds[i] = 65536 + i * 6554;
			// by tier: kick spread in whole yards, block reach 1.0 to 3.25 yards
			speeds3[i] = 10 - i;
			speeds4[i] = 65536 + (i << 14);
			// by speedIndex: walking speed (running is twice that)
			if(8 > i)
				speeds2[i] = 20 + (i << 1);
			// by strideIndex: follow gap, 3.0 down to 1.5 yards
			if(4 > i)
				speedsB[i] = 196608 - (i << 15);
		}
	}

	public void update(ResourceTokenizer p_Reader) throws Exception
	{
		super.update(p_Reader);
		// The match (-9999) is loaded before the players.
		match = (MatchScreen)GameHost.context.findObject(-9999);
		derive(50, 50, 50, 50);
		reset();
	}

	/** Planar distance from a to b in 16.16. */
	public static int distance(Vec3 p_A, Vec3 p_B)
	{
		return FixedMath.approxHypot(p_A.x - p_B.x, p_A.z - p_B.z);
	}

	/** Byte angle from one point to another; never -1, which means "no facing". */
	public static byte direction(Vec3 p_To, Vec3 p_From)
	{
		byte angle = FixedMath.atan2(p_To.x - p_From.x, p_To.z - p_From.z);
		return -1 == angle ? 0 : angle;
	}

	/** Ends timed states, lets a stopped runner stand, and picks the frame. */
	public void update(int p_Role, byte p_Tilt, long p_FrameTime)
	{
		if(0 < timer && 0 == --timer)
			state = 0;
		// Team walks players back to the line only from standing states.
		if(1 == state && 0 == speed)
			state = 0;
		stride = (int)(p_FrameTime >> 7) & 1;
		advanceAnim(p_Tilt);
	}

	/** Turns toward facing, speeds up or brakes, and moves one frame. */
	public void stepPhysics()
	{
		// At most 16 steps a frame; a timed action keeps its heading.
		if(-1 != facing && 0 == timer)
		{
			int turn = (byte)(facing - heading);
			heading = (byte)(16 < turn ? heading + 16 : -16 > turn ? heading - 16 : facing);
		}
		int top = -1 == facing ? 0 : topSpeed();
		speed = top < speed ? Math.max(top, speed - 6) : Math.min(top, speed + 3);
		int angle = heading << 16;
		velocity.set((FixedMath.sin(angle) >> 8) * speed, 0, (FixedMath.cos(angle) >> 8) * speed);
		position.add(velocity);
	}

	private int topSpeed()
	{
		int walk = speeds2[speedIndex];
		switch(state)
		{
			// blocking pushes slowly; throwing, diving and kicking coast to a stop
			case 2:
				return walk >> 1;
			case 3:
			case 4:
			case 7:
				return 0;
			case 12:
				return walk;
			default:
				return walk << 1;
		}
	}

	public void applyCamera(Camera p_Camera)
	{
		if(null != p_Camera)
		{
			view.topLeft.set(position);
			p_Camera.project(view);
			posX = view.width;
			posY = view.height;
			value = view.depth;
		}
	}

	public void advanceAnim(byte p_Tilt)
	{
		int pose = 0 == speed ? 0 : stride;
		if(0 < timer || 2 == state)
			pose = 2;
		frame = ((heading - p_Tilt + 32 & 255) >> 6) * 3 + pose;
	}

	/** Clears the play: standing still, no route. The profile and flags stay. */
	public void reset()
	{
		state = 0;
		timer = 0;
		speed = 0;
		facing = -1;
		frame3 = 0;
		velocity.set(0, 0, 0);
		slot = null;
		step = null;
	}

	/** A dive runs to its end; only reset() cuts it short. Entering a dive gives running speed. */
	public void setState(byte p_State)
	{
		if(p_State != state && (4 != state || 0 == timer))
		{
			state = p_State;
			timer = TIMES[p_State];
			if(4 == p_State)
				speed = speeds2[speedIndex] << 1;
		}
	}

	public void setLocked(boolean p_Locked)
	{
		if(p_Locked)
			flags |= 4;
		else
			flags &= ~4;
	}

	/** True while no timed action runs, i.e. the player may start a dive. */
	public boolean canAct()
	{
		return 0 == timer;
	}

	/** 1 for a player of the match's offSide (role-1) team, 2 for the other. */
	public int getLayer()
	{
		return owner == match.offSide ? 1 : 2;
	}

	/** Faces (x, z) while farther than radius, else stops; returns the distance. */
	public int scanTarget(int p_X, int p_Z, int p_Radius)
	{
		probe.set(p_X, 0, p_Z);
		int dist = distance(probe, position);
		facing = p_Radius < dist ? direction(probe, position) : -1;
		return dist;
	}

	public int probeTo(PosState p_Out, Player2 p_Other)
	{
		return probeTo(p_Out, p_Other.position);
	}

	/** Bearing and whole-yard distance into out; returns the 16.16 distance. */
	public int probeTo(PosState p_Out, Vec3 p_Point)
	{
		int dist = distance(p_Point, position);
		p_Out.col = direction(p_Point, position);
		p_Out.value = (short)(dist >> 16);
		return dist;
	}

	public int toFixedX(int p_Units)
	{
		return p_Units << 16;
	}

	public int toFixedY(int p_Units)
	{
		return p_Units << 16;
	}

	/**
	 * Ratings 0..99: x speed, y hands, width strength, height agility, range overall. The skill
	 * tier comes from the overall rating on offence and from strength on defence.
	 */
	public void loadProfile(Hashtable p_Records, boolean p_HasBall, boolean p_Boosted)
	{
		PlayerRecord record = PlayerRecord.find(key, p_Records);
		profile = record;
		if(null != record)
		{
			int bonus = p_Boosted ? 10 : 0;
			derive(record.speed + bonus, record.hands + bonus, (p_HasBall ? record.overall : record.strength) + bonus, record.agility + bonus);
		}
	}

	private void derive(int p_Speed, int p_Hands, int p_Skill, int p_Agility)
	{
		speedIndex = rate(p_Speed, 8);
		handsIndex = rate(p_Hands, 10);
		tier = rate(p_Skill, 10);
		strideIndex = rate(p_Agility, 4);
		// stop radius 0.25 to 0.64 yards; the walk radius is three times that
		fixedX = 64 + rate(p_Agility, 100) << 8;
		fixedY = fixedX * 3;
	}

	private static int rate(int p_Rating, int p_Steps)
	{
		return Math.min(99, p_Rating) * p_Steps / 100;
	}
}
