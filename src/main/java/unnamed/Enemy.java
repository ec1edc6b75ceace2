/*
 * Moves and animates a single object for a match screen. steer computes a launch from a start
 * point toward an end point, physicsStep adds force to velocity and velocity to position each
 * frame and bounces off the ground and the z limits, and sync projects the position and its ground
 * point through a camera. state chooses the per-frame behaviour in onFrame: 0 inactive, 1 and 4 at
 * rest, 2 and 3 in flight with animated frames, 5 cycling frames. Coordinates are fixed-point with
 * 16 fractional bits, as the y << 16 comparison shows, and target must be set by update before
 * steer or onFrame run.
 */
package unnamed;

public class Enemy extends Sprite {
    
    public Vec3 position;
    
    public Vec3 velocity;
    
    public Vec3 force;
    
    public Vec3 lastPosition;
    
    public byte phase;
    
    public byte state;
    
    public byte frame2;
    
    public byte cooldown;
    
    public byte flags;
    
    public short pointsA;
    
    public short pointsB;
    
    public MatchScreen target;
    
    private TileInfo tmpState;
    
	
    public Enemy() {
        position = new Vec3();
        velocity = new Vec3();
        force = new Vec3();
        lastPosition = new Vec3();
        tmpState = new TileInfo();
    }
	
	
    public final void update(ResourceTokenizer reader) throws Exception 
	{
		super.update(reader);
		setState((byte) 0);
		// The object found under -9999 supplies the state, flags, camera tilt and frameRate that
		// the other methods read; the cast throws if it is not a MatchScreen.
		target = (MatchScreen) GameHost.context.findObject(-9999);
		GameHost.midlet.collectGarbage();
    }
	
	
    public final void onFrame() throws Exception 
	{
		// Nothing advances without a target, while its state is 1 or 3, or while its flag bit 16
		// is set.
		if (null != target && 1 != target.state && 3 != target.state && 0 == (target.flags & 16))
		{

			switch(state)
			{
				case 0:
					super.active = false;
					super.frame = 0;
					decayCooldown();
					break;
				case 1:
				case 4:
					velocity.set(0, 0, 0);
					super.active = true;
					super.frame = 0;
					decayCooldown();
					break;
				case 2:
					physicsStep();
					// Choose the sprite row from the heading relative to the camera
					byte relativeAngle = (byte) (phase - target.cameraRig.getTilt());
					// Adding 32 and shifting by 6 gives a quadrant 0 to 3; odd quadrants pick row
					// 2, even ones row 0. Example: relativeAngle 70 gives 102 >> 6 = 1, so row 2;
					// relativeAngle 0 gives 32 >> 6 = 0, so row 0.
					int phaseIndex = (((relativeAngle + 32) & 255) >> 6 & 1) << 1;
					super.active = true;
					super.frame = (short) (phaseIndex + frame2);
					frame2++;
					// frame2 runs 0, 1, 0, ... so two frames alternate per row; return and break
					// end the frame the same way.
					if (1 < frame2)
					{
						frame2 = 0;
						return;
					}
					break;
				case 3:
					physicsStep();
					int enemyFrame3 = frame2;
					this.active = true;
					super.frame = (short) enemyFrame3;
					frame2++;
					// State 3 cycles four frames, 0 through 3.
					if (3 < frame2)
					{
						frame2 = 0;
						return;
					}
					break;

				case 5:
					super.active = true;
					// Precedence makes this (frame + 1) & 3, looping 0 to 3.
					super.frame = super.frame + 1 & 3;
					break;
				default:
					decayCooldown();
					break;
			}
		}
    }
	
	
    public final boolean onPointer(CoreEvent event) throws Exception 
	{
		if (1000 == event.type && 2 == event.subtype)
		{
			// Only an event of type 1000 with subtype 2 is handled, its data cast to Camera; every
			// event returns true.
			this.sync((Camera) event.data);
		}
		return true;
    }
	
	
    public final void setState(byte state) 
	{
		if (this.state != state)
		{
			this.state = state;
			frame2 = 0;
		}
    }

	
    public final boolean canAttack() 
	{
		if (0 != state && 4 != state && 0 == (flags & 1) && 0 == cooldown)
		{
			return true;
		}
		return false;
    }
	
	
    public final boolean canAttackAt(int y) 
	{
		// y is in whole units and is shifted into position's scale, so y = 3 compares against
		// 196608.
		if (0 != state && 4 != state && 0 == (flags & 1) && 0 == cooldown && y << 16 > position.y)
		{
			return true;
		}
		return false;
    }
	
	
    public final void throwPass(Vec3 start, Vec3 waypoint, Vec3 target) 
	{
		// The three launches differ only in speed (25, 20 and 15 in units of 1 << 16), the state
		// set and the flags value (6, 36 and 68).
		steer(start, target, 1638400);
		setState((byte) 2);
		flags = 6;
    }
	
	
    public final void placeKick(Vec3 start, Vec3 end) 
	{
		steer(start, end, 1310720);
		setState((byte) 3);
		flags = 36;
    }
	
	
    public final void punt(Vec3 start, Vec3 end) 
	{
		steer(start, end, 983040);
		setState((byte) 2);
		flags = 68;
    }
	
	
    public final void sync(Camera camera) 
	{
		tmpState.topLeft.set(position);
		camera.project(tmpState);
		posX = tmpState.width;
		posY = tmpState.height;
		value = tmpState.depth;
		// Project the ground point below the current position as well
		tmpState.topLeft.y = 0;
		camera.project(tmpState);
		pointsA = tmpState.width;
		pointsB = tmpState.height;
    }
	
	
    private void decayCooldown() 
	{
		// cooldown drops by one per call and stops at 0; canAttack and canAttackAt need it at 0.
		cooldown--;
		if (0 > cooldown)
		{
			cooldown = 0;
		}
    }
	
	
    private void physicsStep() 
	{
		velocity.add(force);
		position.add(velocity);
		// On ground contact flag bit 4 is cleared (-5 is ~4), bit 16 set, y clamped to 0 and state
		// 3 entered; vertical speed is halved and reversed, horizontal speeds are cut to a quarter
		// and jittered randomly.
		if (0 > position.y)
		{
			flags &= -5;
			flags |= 16;
			position.y = 0;
			setState((byte) 3);
			velocity.y = -(velocity.y >> 1);
			velocity.x = (velocity.x >> 2) + GameHost.randomInt(10000) - (velocity.y >> 1);
			velocity.z = (velocity.z >> 2) + GameHost.randomInt(10000) - (velocity.y >> 1);
			lastPosition.set(position);
			// A bounce leaving little speed puts the object at rest in state 1.
			if (655 > velocity.lengthSquared())
			{
				setState((byte) 1);
			}
		}
		// Past z = -30 or z = 120 (units of 1 << 16) the z speed is halved and reversed; the
		// position itself is not clamped.
		if (position.z < -30 << 16 || 7864320 < position.z)
		{
			velocity.z = -(velocity.z >> 1);
		}
		decayCooldown();
    }
	
	
    private void steer(Vec3 start, Vec3 end, int speed) 
	{
		lastPosition.set(end);
		int deltaX = end.x - start.x;
		int deltaY = end.y - start.y;
		int deltaZ = end.z - start.z;
		// duration scales the travel time by target.frameRate and has a floor of 10000.
		// accelerationY = -gravity / duration pulls the object down while velocityY adds half of
		// gravity to the straight rise needed for deltaY, giving an arc. cooldown becomes
		// frameRate >> 2, so a frameRate of 20 gives 5.
		int difficulty = target.frameRate;
		byte phase = FixedMath.atan2(deltaX, deltaZ);
		int distance = FixedMath.approxHypot(deltaX, deltaZ);
		int travelTime = FixedMath.divide(distance, speed);
		int duration = (travelTime >> 8) * (difficulty << 16 >> 8);
		if (10000 > duration)
		{
			duration = 10000;
		}
		int gravity = (travelTime >> 8) * (FixedMath.divide(655360, difficulty << 16) >> 8);
		int velocityX = FixedMath.divide(deltaX, duration);
		int velocityZ = FixedMath.divide(deltaZ, duration);
		int accelerationY = FixedMath.divide(-gravity, duration);
		int velocityY = (gravity >> 1) + FixedMath.divide(deltaY, duration);
		this.phase = phase;
		Vec3 launchVelocity = new Vec3();
		launchVelocity.set(velocityX, velocityY, velocityZ);
		force.set(0, accelerationY, 0);
		position.set(start);
		velocity.set(launchVelocity);
		flags &= -17;
		cooldown = (byte) (difficulty >> 2);
    }
	
}
