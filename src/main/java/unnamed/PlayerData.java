package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public class PlayerData {
	public short score,bestScore;
	/**
	 * prevMode takes mode's initial value of 1, as field initializers run in order.
	 */
	public byte mode = 1,prevMode = mode,lives,difficulty;
	public boolean paused;
	public Formation overlay;
	public DataBlock slotBoard;
	public byte randomSeedA,randomSeedB,speed;
	public short tickDelay,maxTickDelay;
	public byte spawnChance;
	//Options
	public boolean soundOn,vibrateOn;
	public byte startCount,level,maxHealth,maxRetries,maxStrikes;
	public int scoreValue,bonus,energy;
	public int hitPoints,lastY;
	public byte extraA,extraB;
	
	public PlayerData(byte kind, byte baseDifficulty) {
		difficulty = kind;
		paused = false;
		overlay = null;
		slotBoard = null;
		speed = 1;
		//Delay grows with the base difficulty
		int rate = 2 > baseDifficulty ? baseDifficulty+1 : (baseDifficulty-1)*5;
		maxTickDelay = (short)( (0 < rate ? rate : 1) * 60 );
		tickDelay = maxTickDelay;
		spawnChance = 40;
		soundOn = false;
		vibrateOn = false;
		startCount = 10;
		level = 1;
		maxHealth = 30;
		maxRetries = 3;
		maxStrikes = 3;
		// Values are 16.16 fixed point: 30<<16 = 1966080.
		scoreValue = maxHealth<<16;
		hitPoints = maxHealth<<16;
		bonus = 0;
		// + binds tighter than <<, so this is (30+10)<<16.
		energy = maxHealth+10<<16;
		extraA = 0;
		extraB = 0;
	}

	public final boolean isReady() {
		// True only for mode 1 with difficulty 3 or mode 2 with difficulty 1.
		if ( (1 == mode && 3 == difficulty) || (2 == mode && 1 == difficulty) ) { return true; }
		return false;
	}

	public final void rollSeeds() {
		randomSeedA = (byte)GameHost.randomInt(8);
		randomSeedB = (byte)GameHost.randomInt(10);
	}

	/**
	 * Keeps mode, lives, difficulty, sound and vibrate options, seeds and maxTickDelay.
	 */
	public final void reset() {
		score = 0;
		bestScore = 0;
		speed = 1;
		tickDelay = maxTickDelay;
		spawnChance = 40;
		startCount = 10;
		level = 1;
		maxHealth = 30;
		maxRetries = 3;
		maxStrikes = 3;
		scoreValue = maxHealth<<16;
		hitPoints = maxHealth<<16;
		bonus = 0;
		energy = maxHealth+10<<16;
		extraA = 0;
		extraB = 0;
	}
	
	/**
	 * Field order and widths must match load exactly. hitPoints, overlay and slotBoard are not
	 * written.
	 */
	public final void save(DataOutputStream out) throws IOException, RecordStoreException {
		//Basic attributes
		out.writeShort(score);
		out.writeShort(bestScore);
		out.writeByte(mode);
		out.writeByte(prevMode);
		out.writeByte(lives);
		out.writeByte(difficulty);
		out.writeBoolean(paused);
		out.writeByte(randomSeedA);
		out.writeByte(randomSeedB);
		out.writeByte(speed);
		out.writeShort(tickDelay);
		out.writeShort(maxTickDelay);
		out.writeByte(spawnChance);
		//Options
		out.writeBoolean(soundOn);
		out.writeBoolean(vibrateOn);
		out.writeByte(startCount);
		out.writeByte(level);
		out.writeByte(maxHealth);
		out.writeByte(maxRetries);
		out.writeByte(maxStrikes);
		//Data
		out.writeInt(scoreValue);
		out.writeInt(bonus);
		out.writeInt(energy);
		out.writeByte(extraA);
		out.writeByte(extraB);
	}
			
	/**
	 * Reads in the same order as save; hitPoints keeps its current value.
	 */
	public final void load(DataInputStream in) throws IOException, RecordStoreException {
		//Basic values
		score = in.readShort();
		bestScore = in.readShort();
		mode = in.readByte();
		prevMode = in.readByte();
		lives = in.readByte();
		difficulty = in.readByte();
		paused = in.readBoolean();
		randomSeedA = in.readByte();
		randomSeedB = in.readByte();
		speed = in.readByte();
		tickDelay = in.readShort();
		maxTickDelay = in.readShort();
		spawnChance = in.readByte();
		//Options
		soundOn = in.readBoolean();
		vibrateOn = in.readBoolean();
		startCount = in.readByte();
		level = in.readByte();
		maxHealth = in.readByte();
		maxRetries = in.readByte();
		maxStrikes = in.readByte();
		scoreValue = in.readInt();
		bonus = in.readInt();
		energy = in.readInt();
		extraA = in.readByte();
		extraB = in.readByte();
	}
}
