/*
 * Drives a two-stage meter: an arrow sweeps back and forth under a bar, then a cursor runs out and
 * back along a fixed curved path, and where the player stops each stage is broadcast as a
 * percentage. update places the marker sprites and shows the wind values beside them, and
 * setActiveById arms the meter through start. onFrame advances the state machine once per frame,
 * onKeyPressed or the autoplay check stops each stage, and paint turns round and timer into sprite
 * positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelController extends Component {
	/**
	 * state runs 1 armed, 2 and 3 arrow forward and back, 4 and 5 cursor out and back along the
	 * path, 6 finished; round indexes the arrow step, timer the path point.
	 */
	private int state,timer,round,originX,originY,trackLength,startX,startY,
                    stepsPerRound;
	private boolean autoPlay;
	private MatchScreen levelData;
	private Sprite markerA,markerB,cursorSprite,highlightSprite;
	private int offset;
	//Path coordinates as x,y pairs relative to the origin
	private static final byte[] pathOffsets = { 33,31,30,31,27,31,26,31,24,31,23,31,22,30,21,30,
																							19,30,18,29,15,28,14,27,12,26,10,24,9,22,7,20,
																							6,18,5,15,4,12,5,9,8,5,12,3,16,2,23,2,32,5 };
	
	public final void update(ResourceTokenizer res) throws Exception {
		ImageLoader.clearCache();
		//Load data
		dirty = true;
		stateIndex = res.readInt();
		tickCount = res.readInt();
		super.active = res.readBoolean();
		levelData = (MatchScreen)GameHost.context.findObject(-9999);
		markerA = (Sprite)GameHost.context.findObject(-9401);
		markerB = (Sprite)GameHost.context.findObject(-9402);
		//Store some default measurements
		if (null != markerA && null != markerB) {
			((Sprite)markerA).posX = 6;
			((Sprite)markerA).posY = GameHost.context.getHeight()-18-markerA.getFrameHeight();
			originX = ((Sprite)markerA).posX;
			originY = ((Sprite)markerA).posY;
			// 50 bytes give 25 points, so timer ranges 0 to 24.
			trackLength = pathOffsets.length>>1;
			//Position bar
			((Sprite)markerB).posX = 7;
			((Sprite)markerB).posY = ((Sprite)markerA).posY + markerA.getFrameHeight() + 3;
			startX = ((Sprite)markerB).posX+2;
			startY = ((Sprite)markerB).posY;
			// Arrow steps run 0 to 18, and paint spreads them over 40 pixels.
			stepsPerRound = 19;
		}
		cursorSprite = (Sprite)GameHost.context.findObject(-9403);
		highlightSprite = (Sprite)GameHost.context.findObject(-9404);
		//Show the player's seed values
		byte spriteA = 0, spriteB = 0;
		// Without the object found at -1 or its gameData, frame 0 and the text 0 are shown.
		GameManager game = (GameManager)GameHost.context.findObject(-1);
		if (null != game && null != game.gameData) {
			spriteA = game.gameData.windDirection;
			spriteB = game.gameData.windSpeed;
		}
		Sprite.setFrame(-9405,spriteA);
		Sprite.setPosition(-9405,((Sprite)markerA).posX+24,((Sprite)markerA).posY+16);
		TextLabel2.setTextById(-9407,Integer.toString(spriteB));
		TextLabel2.setPosition(-9407,((Sprite)markerA).posX+47,((Sprite)markerA).posY+16);
		state = 0;
		//Reset time marker position and index
		timer = 0;
		round = 0;
		GameHost.midlet.collectGarbage();
	}
	
	/**
	 * Drops the four sprites and the two wind displays from the context.
	 */
	public final void onRemove() throws Exception {
		//Allow visuals to appear
		GameHost.context.removeObject(markerA,true);
		GameHost.context.removeObject(markerB,true);
		GameHost.context.removeObject(cursorSprite,true);
		GameHost.context.removeObject(highlightSprite,true);
		GameHost.context.removeObject(GameHost.context.findObject(-9405),true);
		GameHost.context.removeObject(GameHost.context.findObject(-9407),true);
	}
	
	public final void onFrame() throws Exception {
		// Nothing moves while levelData.state is 1 or 3, or once the meter has finished in state
		// 6.
		if (1 != levelData.state && 3 != levelData.state && 6 != state) {
			switch (state) {
				case 1:
					state = 2;
					round = 0;
					break;
				case 2:
					//Move the arrow forward
					round++;
					// Clamp and reverse, so round bounces between 0 and 18.
					if (round > stepsPerRound-1) { state = 3; round = stepsPerRound-1; }
					break;
				case 3:
					//Move the arrow back
					round--;
					if (0 > round) { state = 2; round = 0; }
					break;
				case 4:
					//Move along the path
					timer++;
					if (timer > trackLength-1) { state = 5; timer = trackLength-1; }
					break;
				case 5:
					//Back along the path
					timer--;
					// The cursor came back to the start without a stop, so a fixed 35 is reported
					// as the path value, with the arrow value as round*100/19.
					if (0 > timer) {
						state = 6;
						GameHost.context.broadcastEvent(new CoreEvent(1010,1,stateIndex,35,round*100/stepsPerRound));
					}
					break;
				default:
					break;
			}
			//Automatic play
			if (autoPlay) {
				if (2 == state || 3 == state) {
					//If center is reached, start moving along the path
					int center = (stepsPerRound>>1) + offset;
					if (2 > (0 <= round-center ? round-center : -(round-center))) { state = 4; timer = 0; return; }
				}
				if (4 == state || 5 == state) {
					//If 1/64 from end, stop
					int center = trackLength - (trackLength>>6);
					if (1 >= (0 <= timer-center ? timer-center : -(timer-center))) {
						state = 6;
						GameHost.context.broadcastEvent(new CoreEvent(1010,1,stateIndex,timer*100/trackLength,round*100/stepsPerRound));
					}
				}
			}
		}
	}

	public final boolean onKeyPressed(int key) throws Exception {
		// Returning true leaves the key unconsumed, so keys pass through while levelData.state is
		// 1 or 3.
		if (1 == levelData.state || 3 == levelData.state) { return true; }
		// Only the two accepted codes act, and only under manual play; any other key also returns
		// true.
		if (super.active && !autoPlay && (53 == key || 8 == key)) {
			switch (state) {
				case 2:
				case 3:
					//Start moving along the path
					state = 4;
					timer = 0;
					break;
				case 4:
				case 5:
					//Stop and report
					state = 6;
					GameHost.context.broadcastEvent(new CoreEvent(1010,1,stateIndex,timer*100/trackLength,round*100/stepsPerRound));
					break;
				default:
					break;
			}
			//Key consumed
			return false;
		}
		return true;
	}

	public final void paint(Graphics canvas) throws Exception {
		// The modulo and the clamp keep delta in 0 to 24, so both indexes of the pair stay inside
		// pathOffsets.
		int delta = timer%trackLength;
		if (0 > delta) { delta = 0; }
		int tagX = originX + pathOffsets[delta<<1], tagY = originY + pathOffsets[(delta<<1)+1];
		((Sprite)cursorSprite).posX = tagX;
		((Sprite)cursorSprite).posY = tagY;
		//Arrow drifts to the right
		int offset = round%stepsPerRound, arrowX = 0;
		// This local offset shadows the field. Example: round 18 gives 18*40/19 = 37, so the arrow
		// spans startX to startX+37.
		arrowX = startX + (offset*40/stepsPerRound);
		int arrowY = startY+3;
		((Sprite)highlightSprite).posX = arrowX;
		((Sprite)highlightSprite).posY = arrowY;
	}
	
	/**
	 * initFirst becomes the autoplay flag passed to start.
	 */
	public static final void setActiveById(int ref, boolean initFirst) {
		setActive(ref,true);
		LevelController timer = (LevelController)GameHost.context.findObject(ref);
		if (null != timer) { timer.start(initFirst); }
	}
	
	public static final void setActive(int ref, boolean value) {
		LevelController timer = (LevelController)GameHost.context.findObject(ref);
		if (null != timer) {
			((Component)timer).active = value;
			((Component)timer.markerA).active = value;
			((Component)timer.markerB).active = value;
			((Component)timer.cursorSprite).active = value;
			((Component)timer.highlightSprite).active = value;
		}
		// These two are toggled even when ref finds no controller.
		Component.setActive(-9405,value);
		Component.setActive(-9407,value);
	}

	private void start(boolean auto) {
		autoPlay = auto;
		//Enable
		super.active = true;
		// State 1 makes the next onFrame reset round and begin the arrow sweep.
		state = 1;
		//Reset time marker position and index
		timer = 0;
		round = 0;
		if (autoPlay) {
			offset = 0;
			// A spotX of zero or less shifts the autoplay target one step right.
			if (0 >= levelData.gameState.spotX) { offset = 1; }
		}
	}
}
