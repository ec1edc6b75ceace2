package unnamed;

import java.util.Vector;

/**
 * gm.Game (id -9999): the referee of a match. The two Teams move the players; the match owns the
 * camera, possession, the ball spot, downs and distance, the clocks, and the round of play calling,
 * formation walk (phase 6), pre-snap (5, or 7 with the kick meter), live play (10 behind the line,
 * 11 past it) and the whistle with the walk to the new spot (12).
 * States: 0 idle, 1 paused, 2 playing, 3 play calling, 9 after the whistle.
 * Record: id, ball, field, kick meter, timer (co.Timer), commentary (gm.Commentary), banner.
 * Every other object of game.txt has an id from -9998 to -6100; onRemove removes them all.
 */
public class MatchScreen extends Component
{
	// messages of the commentary, in the order of its record
	private static final int GAIN = 0, LOSS = 1, NO_GAIN = 2, INCOMPLETE = 3, OUT = 4, FIRST_DOWN = 5,
		DOWNS = 6, INTERCEPTED = 7, TOUCHDOWN = 8, KICKOFF = 9, TACKLED = 10, TOUCHBACK = 11, GOOD = 12,
		NO_GOOD = 13, SAFETY = 14;

	public int state;
	public byte phase;
	public int flags;
	public PlayerData gameState;
	public Team offSide, defSide;
	public Camera cameraRig;
	public Vec3 ballSpot;
	public Enemy ballPlay;
	public Player2 ballHolder, selectedTarget;
	public int lastKey, turnFlag, controlLayer, activeRole, skill;
	public int framesPerSecond, frameRate;
	public int kickPower, kickAim;
	public Component fumbleBanner, commentaryBanner;
	public DownDistanceHud ticker;
	public GameManager session;

	private int ballId, fieldId, meterId, timerId, commentaryId, fumbleId;
	private PlayCallScreen commentary;
	private FixedPoint rows;
	private Player2 controlled;
	// the player who punts in the called play: the match snaps the ball to him
	private Player2 punter;
	// the state to go back to after the pause; the formation list category loaded in GameManager
	private int pausedState, category;
	// the role that had the ball at the snap
	private int snapLayer;
	private boolean started, teleport, callPending, playReady, passed;

	public void update(ResourceTokenizer p_Reader) throws Exception
	{
		stateIndex = p_Reader.readInt();
		ballId = p_Reader.readInt();
		fieldId = p_Reader.readInt();
		meterId = p_Reader.readInt();
		timerId = p_Reader.readInt();
		commentaryId = p_Reader.readInt();
		fumbleId = p_Reader.readInt();
		session = GameManager.getInstance();
		gameState = session.gameData;
		cameraRig = new Camera();
		ballSpot = new Vec3();
		rows = new FixedPoint();
		framesPerSecond = frameRate = GameHost.midlet.getFramerate();
		skill = gameState.skill;
		lastKey = -1;
		teleport = true;
	}

	public Team activeSide()
	{
		return 1 == activeRole ? offSide : defSide;
	}

	/** The team of layer p_Layer has the ball now. */
	public void setActiveSide(int p_Layer)
	{
		activeRole = controlLayer = p_Layer;
		// mode 1: team B has the ball
		gameState.possession = (byte)((1 == p_Layer ? offSide : defSide).isAway() ? 1 : 2);
	}

	public void setPhase(byte p_Phase)
	{
		phase = p_Phase;
	}

	public boolean isPhase(byte p_Phase)
	{
		return phase == p_Phase;
	}

	/** Both teams stand in formation: wait for the snap (fire, the computer's timer or the kick meter). */
	public void formationsReady() throws Exception
	{
		boolean kick = false;
		punter = null;
		DataBlock plays = activeSide().plays;
		for(int i = 0; i < plays.slots.length; ++i)
		{
			Vector steps = plays.slots[i].entries;
			for(int j = 0; j < steps.size(); ++j)
			{
				int op = ((RouteStep)steps.elementAt(j)).op;
				kick |= 1 == op || 2 == op;
				// (a route that takes the snap itself, op 25, would hand him to the keys before he kicks)
				if(2 == op)
					punter = activeSide().getPlayer(i);
			}
		}
		boolean computer = computerPlaysBoth() || 2 == activeRole;
		if(!computerPlaysBoth() && 2 == activeRole)
		{
			selectedTarget = offSide.findNearestPlayer(ballSpot);
			selectedTarget.setLocked(true);
		}
		setPhase((byte)(kick ? 7 : 5));
		if(kick)
			LevelController.setActiveById(meterId, computer);
		else if(computer)
			CountdownTimer.startTimer(timerId, 1500, false);
	}

	/**
	 * Blocks and tackles. A player within two units of a blocker (state 2) of the team with the ball
	 * is held up; any other opponent within a unit of the ball carrier tackles him.
	 */
	public void checkCollisions() throws Exception
	{
		if(2 != state || (10 != phase && 11 != phase))
			return;
		Player2 holder = ballHolder;
		Team own = null != holder ? holder.owner : activeSide(), other = own == offSide ? defSide : offSide;
		for(int i = 0; i < other.playerCount; ++i)
		{
			Player2 p = other.getPlayer(i);
			boolean blocked = false;
			for(int j = 0; j < own.playerCount; ++j)
			{
				Player2 b = own.getPlayer(j);
				blocked |= 2 == b.state && Player2.distance(b.position, p.position) < 2 << 16;
			}
			if(blocked)
				p.speed >>= 1;
			else if(null != holder && 2 != p.state && Player2.distance(p.position, holder.position) < 1 << 16)
			{
				GameManager.vibrate();
				whistle(holder.position.z, holder.position.x, -1);
				return;
			}
		}
	}

	/** Out of bounds, touchdown, incomplete pass, a kick that has come to rest or gone out. */
	public void checkEdges() throws Exception
	{
		if(2 != state || (10 != phase && 11 != phase))
			return;
		Enemy ball = ballPlay;
		Player2 holder = ballHolder;
		// 1747626 = 26.67 units, the sideline
		if(null != holder)
		{
			ball.position.set(holder.position);
			int z = holder.position.z;
			// out over a sideline or an end line
			if(1747626 < Math.abs(holder.position.x) || -10 << 16 > z || 110 << 16 < z)
				whistle(z, holder.position.x, OUT);
			else if(0 == holder.owner.side ? 100 << 16 < z : 0 > z)
				touchdown();
		}
		else
		{
			boolean out = 1747626 < Math.abs(ball.position.x) || -10 << 16 > ball.position.z || 110 << 16 < ball.position.z;
			if(2 == turnFlag)
			{
				if(out || 0 != (ball.flags & 16))
					whistle(gameState.scrimmageZ, gameState.spotX, INCOMPLETE);
			}
			else if(4 == turnFlag)
			{
				// a place kick is good when it passes over the bar (3 high) between the posts (3 either
				// side) on the end line ahead; it fails when it lands or goes out first
				int dir = 0 == activeSide().side ? 1 : -1;
				if(0 <= dir * (ball.position.z - (50 + 60 * dir << 16)))
					kickResult(3 << 16 > Math.abs(ball.position.x) && 3 << 16 < ball.position.y);
				else if(out || 0 != (ball.flags & 16))
					kickResult(false);
			}
			else if(2 < turnFlag && (out || 1 == ball.state))
			{
				// nobody secured the kick: the receiving team has it where it lies, or at its 20
				// when it lies behind the receiving team's goal line
				setActiveSide(3 - controlLayer);
				int dir = 0 == activeSide().side ? 1 : -1, z = ball.position.z;
				if(0 > dir * (z - (50 - 50 * dir << 16)))
					whistle(50 - 30 * dir << 16, 0, TOUCHBACK);
				else
					whistle(z, ball.position.x, out ? OUT : TACKLED);
			}
		}
	}

	/** True when the computer plays both sides (the keys drive the role-1 team otherwise). */
	public boolean computerPlaysBoth()
	{
		return 1 != gameState.userSide && 3 != gameState.userSide;
	}

	/** The keys move the selected player: in a live play, or on defence before the snap. */
	public boolean canAct()
	{
		return 2 == state && null != selectedTarget && 0 == (flags & 16)
			&& (10 == phase || 11 == phase || (5 == phase && 2 == activeRole));
	}

	public void applyMove(Player2 p_Player, int p_Heading)
	{
		if(null != p_Player)
		{
			if(-1 == p_Heading)
				p_Player.facing = -1;
			else
				p_Player.facing = p_Player.heading = (byte)p_Heading;
		}
	}

	public void setBallHolder(Player2 p_Player)
	{
		ballHolder = p_Player;
	}

	/** Forward pass from the ball carrier to the receiver of slot p_Index, led by its run. */
	public void throwPass(int p_Index)
	{
		Team team = activeSide();
		Player2 receiver = team.findPlayerByKey(team.getReceiverKey(p_Index)), holder = ballHolder;
		if(null != receiver && null != holder)
		{
			Vec3 from = new Vec3(), to = new Vec3();
			from.set(holder.position);
			from.y = 2 << 16;
			// the flight takes about 1.2 frames per unit at 30 frames a second
			int distance = Player2.distance(receiver.position, holder.position);
			Vec3.scaleInto(to, distance + distance / 5, receiver.velocity);
			to.add(receiver.position);
			to.y = 1 << 16;
			ballPlay.throwPass(from, receiver.position, to);
			holder.heading = ballPlay.phase;
			holder.setState((byte)7);
			holder.setLocked(false);
			setBallHolder(null);
			turnFlag = 2;
			passed = true;
			selectedTarget = null;
		}
	}

	/** A kick touched by the kicking team or a place kick touched by anyone (9), or a pass caught out of the field (3). */
	public void changeState(int p_State) throws Exception
	{
		if(2 == turnFlag)
			whistle(gameState.scrimmageZ, gameState.spotX, INCOMPLETE);
		else if(4 == turnFlag)
			kickResult(false);
		else
		{
			setActiveSide(3 - controlLayer);
			whistle(ballPlay.position.z, ballPlay.position.x, TACKLED);
		}
	}

	/** The other team took the ball during the play. */
	public void turnover()
	{
		// a caught punt or kickoff is no turnover
		if(3 > turnFlag)
			(1 == activeRole ? defSide : offSide).getStats().add(StreamState.TURNOVERS, 1);
		if(2 == turnFlag)
			commentary.show(INTERCEPTED, 0, -1);
	}

	/** The play screen is left (to the match or to the pause screen): load the called play. */
	public void refresh() throws Exception
	{
		ticker.setActive(true);
		SceneLayer.renderById(fieldId, cameraRig);
		if(null != gameState.play)
		{
			preparePlay();
			playReady = true;
		}
	}

	public static void unpause()
	{
		MatchScreen m = (MatchScreen)GameHost.context.findObject(-9999);
		if(null != m && 1 == m.state)
		{
			m.state = m.pausedState;
			CountdownTimer.resumeTimer(m.timerId);
		}
	}

	/** Pauses the match (the pause screen has just been pushed). */
	public static void pauseIfRunning()
	{
		MatchScreen m = (MatchScreen)GameHost.context.findObject(-9999);
		if(null != m && 1 != m.state)
		{
			m.pausedState = m.state;
			m.state = 1;
			CountdownTimer.pauseTimer(m.timerId);
		}
	}

	public boolean onPointer(CoreEvent p_Event) throws Exception
	{
		switch(p_Event.type)
		{
			case 0:
				if("game.txt".equals(session.screen.resourceName))
				{
					if(6 == p_Event.subtype)
					{
						if(!started)
							start();
						else if(3 == state)
						{
							// back from play calling: play the called play, or call again
							if(playReady)
								state = 2;
							else
								callPending = true;
							playReady = false;
						}
					}
					else if(1 == p_Event.subtype && 1 != state)
						pause();
				}
				break;
			case 3:
				if(timerId == p_Event.intValue1)
				{
					if(5 == phase)
						snap();
					else if(12 == phase)
						nextPlay();
				}
				break;
			case 1000:
				// pause item 502: a time-out of the team whose count the pause screen shows (the
				// keys' team, team B when nobody plays) stops the game clock
				if(5 == p_Event.subtype)
				{
					Team t = computerPlaysBoth() ? defSide : offSide;
					if(0 < t.getTimeouts())
					{
						t.useTimeout();
						ticker.stopGameClock();
					}
				}
				break;
			case 1010:
				if(meterId == p_Event.intValue1)
				{
					kickPower = p_Event.intValue2;
					kickAim = p_Event.intValue3;
					LevelController.setActive(meterId, false);
					snap();
				}
				break;
			case 1020:
				// the game clock ran out: the period ends at the next whistle; the play clock: snap, or
				// while the player still calls the play, the computer calls it for him
				if(1 == p_Event.subtype)
					gameState.quarterOver = true;
				else if(5 == phase)
					snap();
				else if(3 == state && "plysel.txt".equals(session.screen.resourceName))
				{
					choose(offSide);
					gameState.formation = offSide.formation;
					gameState.play = offSide.plays;
					if(session.popScreen())
						GameHost.context.broadcastEvent(new CoreEvent(1, 1, stateIndex));
				}
				break;
		}
		return true;
	}

	public boolean onKeyPressed(int p_Key) throws Exception
	{
		if(2 != state && 9 != state)
			return true;
		if(-6 == p_Key || -7 == p_Key)
		{
			pause();
			return false;
		}
		if(5 == phase && 1 == activeRole && !computerPlaysBoth() && (8 == p_Key || 53 == p_Key))
		{
			snap();
			return false;
		}
		return true;
	}

	public void onFrame() throws Exception
	{
		if(!started || 1 == state)
			return;
		if(callPending && !session.transitioning)
		{
			try
			{
				session.saveAll();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// option 203 switches the play clock on
			if(1 == session.settings.playClock)
				ticker.startPlayClock((byte)40);
			callPending = !session.openPlaySelect();
		}
		if(controlled != selectedTarget)
		{
			if(null != controlled)
				controlled.setLocked(false);
			controlled = selectedTarget;
		}
		// the player chose a receiver (Team set lastKey)
		if(10 == phase && null != ballHolder && -1 < lastKey && 1 == ballHolder.getLayer() && !computerPlaysBoth())
			throwPass(lastKey);
		// the camera looks along the attack of the side with the ball, from 10 units behind it
		Vec3 focus = ballPlay.position;
		cameraRig.goalEye.set(focus.x, 22 << 16, focus.z + (0 == cameraRig.getTilt() ? -10 << 16 : 10 << 16));
		if(cameraRig.update())
			GameHost.context.broadcastEvent(new CoreEvent(1000, 2, cameraRig));
	}

	/** Removal: every other match object goes too, so that the next game.txt loads afresh. */
	public void onRemove() throws Exception
	{
		for(int id = -9998; id <= -6100; ++id)
			GameHost.context.removeObject(GameHost.context.findObject(id), true);
	}

	/** game.txt is shown for the first time: bind the objects and start. */
	private void start() throws Exception
	{
		started = true;
		ballPlay = (Enemy)GameHost.context.findObject(ballId);
		ticker = (DownDistanceHud)GameHost.context.findObject(-9100);
		commentary = (PlayCallScreen)GameHost.context.findObject(commentaryId);
		fumbleBanner = GameHost.context.findObject(fumbleId);
		commentaryBanner = commentary;
		// the keys' team (role 1) plays team B (the away roster) only when the player chose B
		Team b = 3 == gameState.userSide ? offSide : defSide, a = b == offSide ? defSide : offSide;
		b.flags |= 2;
		a.cache = session.homePlayers;
		b.cache = session.awayPlayers;
		a.roster = session.homeRoster;
		b.roster = session.awayRoster;
		// mode 1: B has the ball; it attacks +z when its first-down line lies ahead in +z
		Team has = 1 == gameState.possession ? b : a;
		has.side = (byte)(gameState.firstDownZ > gameState.scrimmageZ ? 0 : -128);
		(has == a ? b : a).side = (byte)(-128 - has.side);
		setActiveSide(has == offSide ? 1 : 2);
		Team.setActive(offSide.stateIndex, true);
		Team.setActive(defSide.stateIndex, true);
		ticker.setActive(true);
		// a continued match saved while its game clock ran (soundOn) goes on with it running
		if(gameState.gameClockRunning)
			ticker.startGameClock();
		setSpot(gameState.spotX, gameState.scrimmageZ);
		cameraRig.dirty = true;
		callPlays();
	}

	/**
	 * Before each play: the formation lists of the situation (category 0 downs 1 to 3, 1 kickoff,
	 * 2 4th down, 3 the try), the camera, then play calling.
	 */
	private void callPlays() throws Exception
	{
		int situation = 5 == gameState.situation ? 1 : 4 == gameState.situation ? 3 : 4 == gameState.down ? 2 : 0;
		if(situation != category)
		{
			category = situation;
			session.offFormations = TableRecord.loadByCategory(GameHost.midlet.getResourcePath("OffFormations.txt"), (byte)situation);
			session.defFormations = TableRecord.loadByCategory(GameHost.midlet.getResourcePath("DefFormations.txt"), (byte)situation);
		}
		if(0 == activeSide().side)
			cameraRig.disableFollow();
		else
			cameraRig.enableFollow();
		cameraRig.lastTarget.set(cameraRig.target);
		SceneLayer.renderById(fieldId, cameraRig);
		ticker.resetPlay();
		if(1 == situation)
			commentary.show(KICKOFF, 0, -1);
		if(computerPlaysBoth())
		{
			preparePlay();
			state = 2;
		}
		else
			callPending = true;
	}

	/** Both teams load their play and walk into formation. */
	private void preparePlay() throws Exception
	{
		if(computerPlaysBoth())
			choose(offSide);
		else
		{
			offSide.loadFormation(gameState.formation.kind);
			offSide.loadPlays(gameState.play.type);
		}
		choose(defSide);
		if(teleport || 5 == gameState.situation)
		{
			teleport = false;
			offSide.applyDefaultFormation();
			defSide.applyDefaultFormation();
		}
		else
		{
			offSide.resetPlayers();
			defSide.resetPlayers();
		}
		setPhase((byte)6);
	}

	/**
	 * The computer's call: any formation of the situation's list and any of its plays. On 4th down it
	 * kicks: a field goal (formation 4) from the opponents' 45 on, a punt (3) before; the defence
	 * lines up against that kick (13, 14).
	 */
	private void choose(Team p_Team) throws Exception
	{
		boolean off = p_Team == activeSide();
		Vector list = off ? session.offFormations : session.defFormations;
		TableRecord formation = (TableRecord)list.elementAt(GameHost.randomInt(list.size()));
		for(int i = 0; 2 == category && i < list.size(); ++i)
			if(((TableRecord)list.elementAt(i)).kind == (55 > gameState.yardLine ? 3 : 4) + (off ? 0 : 10))
				formation = (TableRecord)list.elementAt(i);
		p_Team.loadFormation(formation.kind);
		p_Team.loadPlays(formation.values[GameHost.randomInt(formation.values.length)]);
	}

	private void snap()
	{
		if(2 != state || (5 != phase && 7 != phase))
			return;
		CountdownTimer.resetTimer(timerId);
		lastKey = -1;
		turnFlag = 0;
		flags &= 127;
		passed = false;
		snapLayer = controlLayer = activeRole;
		if(5 == gameState.situation)
			gameState.situation = 0;
		ballPlay.position.set(ballSpot);
		ballPlay.setState((byte)4);
		setBallHolder(null);
		if(null != punter)
		{
			setBallHolder(punter);
			ballPlay.setState((byte)0);
			turnFlag = 1;
		}
		ticker.stopPlayClock();
		// the try is untimed
		if(4 != gameState.situation)
			ticker.startGameClock();
		setPhase((byte)10);
	}

	/**
	 * End of a play at (p_X, p_Z); the side with the ball is already the one that has it now.
	 * Downs and distance, the new spot, the commentary, then the walk to the new line (phase 12).
	 * A carrier down past the goal line ahead scores; behind his own goal line it is a safety when
	 * his team snapped the ball, a touchback when it came from the other team. The game clock stops
	 * for a change of possession, a kick, an incomplete pass or out of bounds.
	 */
	private void whistle(int p_Z, int p_X, int p_Msg) throws Exception
	{
		// the try ends without a kick through the posts
		if(4 == gameState.situation)
		{
			kickResult(false);
			return;
		}
		int dir = 0 == activeSide().side ? 1 : -1;
		int own = 50 - 50 * dir << 16;
		if(null != ballHolder && 0 < dir * (p_Z - (100 << 16) + own))
		{
			touchdown();
			return;
		}
		if(0 > dir * (p_Z - own))
		{
			if(snapLayer == activeRole)
			{
				(activeSide() == offSide ? defSide : offSide).addScore((short)2);
				commentary.show(SAFETY, 0, -1);
				kickoff(20);
				endPlay(true);
				return;
			}
			p_Z = own + dir * (20 << 16);
			p_Msg = TOUCHBACK;
		}
		int z = FixedMath.clamp(p_Z, 1 << 16, 99 << 16);
		int gain = dir * (z - gameState.scrimmageZ) / (1 << 16);
		int more = -1;
		// a kick recovered by the kicking team gives it a new series too
		boolean series = snapLayer != activeRole || 2 < turnFlag;
		if(series)
		{
			if(0 > p_Msg)
				p_Msg = TACKLED;
		}
		else
		{
			if(0 > p_Msg)
				p_Msg = 0 < gain ? GAIN : 0 > gain ? LOSS : NO_GAIN;
			activeSide().getStats().add(passed ? StreamState.PASS_YARDS : StreamState.RUSH_YARDS, gain);
			if(0 <= dir * (z - gameState.firstDownZ))
			{
				more = FIRST_DOWN;
				series = true;
				activeSide().getStats().add(StreamState.FIRST_DOWNS, 1);
			}
			else if(4 < ++gameState.down)
			{
				more = DOWNS;
				series = true;
				setActiveSide(3 - activeRole);
				dir = -dir;
			}
		}
		if(series)
		{
			gameState.down = 1;
			gameState.firstDownZ = FixedMath.clamp(z + dir * (10 << 16), 0, 100 << 16);
		}
		setBallHolder(null);
		setSpot(FixedMath.clamp(p_X, -6 << 16, 6 << 16), z);
		commentary.show(p_Msg, Math.abs(gain), more);
		endPlay(snapLayer != activeRole || 2 < turnFlag || INCOMPLETE == p_Msg || OUT == p_Msg);
	}

	/** The carrier stays the holder: phase 12 in situation 4 lets him run on into the end zone. */
	private void touchdown() throws Exception
	{
		activeSide().addScore((short)6);
		gameState.situation = 4;
		commentary.show(TOUCHDOWN, 0, -1);
		endPlay(true);
	}

	/**
	 * A place kick is over: the try counts 1, a field goal 3, and the kicking team kicks off; a
	 * missed field goal gives the other team the ball at the line of scrimmage.
	 */
	private void kickResult(boolean p_Good) throws Exception
	{
		setActiveSide(snapLayer);
		if(!p_Good && 4 != gameState.situation)
		{
			setActiveSide(3 - snapLayer);
			whistle(gameState.scrimmageZ, gameState.spotX, NO_GOOD);
			return;
		}
		if(p_Good)
			activeSide().addScore((short)(4 == gameState.situation ? 1 : 3));
		commentary.show(p_Good ? GOOD : NO_GOOD, 0, -1);
		kickoff(30);
		endPlay(true);
	}

	/** The side with the ball kicks off from its own p_Yards line. */
	private void kickoff(int p_Yards)
	{
		int dir = 0 == activeSide().side ? 1 : -1;
		int z = 50 - (50 - p_Yards) * dir << 16;
		gameState.situation = 5;
		gameState.down = 1;
		gameState.firstDownZ = z + dir * (10 << 16);
		setBallHolder(null);
		setSpot(0, z);
	}

	private void endPlay(boolean p_Stop) throws Exception
	{
		if(p_Stop)
			ticker.stopGameClock();
		ticker.resetPlay();
		fumbleBanner.active = false;
		flags &= 127;
		if(null != selectedTarget)
			selectedTarget.setLocked(false);
		selectedTarget = null;
		state = 9;
		setPhase((byte)12);
		CountdownTimer.resetTimer(timerId);
		CountdownTimer.startTimer(timerId, 3000, false);
	}

	/**
	 * The walk to the new line is over: the end of a period whose clock ran out (after the try of a
	 * touchdown), the kickoff of the second half by the team that received the first, the match's
	 * end after the fourth; the try after a touchdown; then the next call.
	 */
	private void nextPlay() throws Exception
	{
		if(gameState.quarterOver && 4 != gameState.situation)
		{
			gameState.quarterOver = false;
			if(4 < ++gameState.quarter)
			{
				ticker.stopGameClock();
				state = 0;
				GameHost.context.postEvent(new CoreEvent(1000, 0));
				return;
			}
			ticker.resetGameClock();
			if(3 == gameState.quarter)
			{
				// openingKicker: the team that kicked the opening kickoff (1 team B, 2 team A); the other kicks now
				setActiveSide((2 == gameState.openingKicker) == offSide.isAway() ? 1 : 2);
				kickoff(30);
			}
		}
		if(4 == gameState.situation)
		{
			// the try, from the 2-yard line; the scorer stays the holder while phase 12 runs on
			int dir = 0 == activeSide().side ? 1 : -1;
			gameState.down = 1;
			gameState.firstDownZ = 50 + 50 * dir << 16;
			setSpot(0, 50 + 48 * dir << 16);
		}
		callPlays();
	}

	/**
	 * The ball is spotted at (p_X, p_Z), the line of scrimmage; the first-down line is set already.
	 * yardLine is the yard line counted from the own goal of the side with the ball.
	 */
	private void setSpot(int p_X, int p_Z)
	{
		gameState.spotX = p_X;
		gameState.scrimmageZ = gameState.spotZ = p_Z;
		gameState.yardLine = (byte)(0 == activeSide().side ? p_Z >> 16 : 100 - (p_Z >> 16));
		gameState.yardsToGo = (byte)(Math.abs(gameState.firstDownZ - p_Z) >> 16);
		ballSpot.set(p_X, 0, p_Z);
		ballPlay.position.set(ballSpot);
		ballPlay.setState((byte)4);
		// first-down row and line of scrimmage
		rows.fixedX = gameState.firstDownZ >> 16;
		rows.fixedY = p_Z >> 16;
		((SceneLayer)GameHost.context.findObject(fieldId)).setFocusRows(rows);
	}

	private void pause() throws Exception
	{
		if(session.pushScreen(new ResourceNode("pause.txt", session.screen, true), false))
			pauseIfRunning();
	}
}
