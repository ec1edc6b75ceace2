package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public class PlayerData {
	public short awayScore,homeScore;
	/**
	 * openingKicker takes possession's initial value of 1, as field initializers run in order.
	 */
	public byte possession = 1,openingKicker = possession,skill,userSide;
	public boolean quarterOver;
	public Formation formation;
	public DataBlock play;
	public byte windDirection,windSpeed,quarter;
	public short gameClock,quarterSeconds;
	public byte playClock;
	//Clocks
	public boolean gameClockRunning,playClockRunning;
	public byte yardsToGo,down,yardLine,awayTimeouts,homeTimeouts;
	public int scrimmageZ,spotX,firstDownZ;
	public int spotZ,takeoverZ;
	public byte situation,extraB;
	
	public PlayerData(byte side, byte quarterLength) {
		userSide = side;
		quarterOver = false;
		formation = null;
		play = null;
		quarter = 1;
		//Quarter length in minutes from the option
		int minutes = 2 > quarterLength ? quarterLength+1 : (quarterLength-1)*5;
		quarterSeconds = (short)( (0 < minutes ? minutes : 1) * 60 );
		gameClock = quarterSeconds;
		playClock = 40;
		gameClockRunning = false;
		playClockRunning = false;
		yardsToGo = 10;
		down = 1;
		yardLine = 30;
		awayTimeouts = 3;
		homeTimeouts = 3;
		// Values are 16.16 fixed point: 30<<16 = 1966080.
		scrimmageZ = yardLine<<16;
		spotZ = yardLine<<16;
		spotX = 0;
		// + binds tighter than <<, so this is (30+10)<<16.
		firstDownZ = yardLine+10<<16;
		situation = 0;
		extraB = 0;
	}

	public final boolean userHasBall() {
		// True only for possession 1 with userSide 3 or possession 2 with userSide 1.
		if ( (1 == possession && 3 == userSide) || (2 == possession && 1 == userSide) ) { return true; }
		return false;
	}

	public final void rollWind() {
		windDirection = (byte)GameHost.randomInt(8);
		windSpeed = (byte)GameHost.randomInt(10);
	}

	/**
	 * Keeps possession, skill, userSide, the clock flags, the wind and quarterSeconds.
	 */
	public final void reset() {
		awayScore = 0;
		homeScore = 0;
		quarter = 1;
		gameClock = quarterSeconds;
		playClock = 40;
		yardsToGo = 10;
		down = 1;
		yardLine = 30;
		awayTimeouts = 3;
		homeTimeouts = 3;
		scrimmageZ = yardLine<<16;
		spotZ = yardLine<<16;
		spotX = 0;
		firstDownZ = yardLine+10<<16;
		situation = 0;
		extraB = 0;
	}
	
	/**
	 * Field order and widths must match load exactly. spotZ, takeoverZ, formation and play are
	 * not written.
	 */
	public final void save(DataOutputStream out) throws IOException, RecordStoreException {
		//Basic attributes
		out.writeShort(awayScore);
		out.writeShort(homeScore);
		out.writeByte(possession);
		out.writeByte(openingKicker);
		out.writeByte(skill);
		out.writeByte(userSide);
		out.writeBoolean(quarterOver);
		out.writeByte(windDirection);
		out.writeByte(windSpeed);
		out.writeByte(quarter);
		out.writeShort(gameClock);
		out.writeShort(quarterSeconds);
		out.writeByte(playClock);
		//Clocks
		out.writeBoolean(gameClockRunning);
		out.writeBoolean(playClockRunning);
		out.writeByte(yardsToGo);
		out.writeByte(down);
		out.writeByte(yardLine);
		out.writeByte(awayTimeouts);
		out.writeByte(homeTimeouts);
		//Data
		out.writeInt(scrimmageZ);
		out.writeInt(spotX);
		out.writeInt(firstDownZ);
		out.writeByte(situation);
		out.writeByte(extraB);
	}
			
	/**
	 * Reads in the same order as save; spotZ keeps its current value.
	 */
	public final void load(DataInputStream in) throws IOException, RecordStoreException {
		//Basic values
		awayScore = in.readShort();
		homeScore = in.readShort();
		possession = in.readByte();
		openingKicker = in.readByte();
		skill = in.readByte();
		userSide = in.readByte();
		quarterOver = in.readBoolean();
		windDirection = in.readByte();
		windSpeed = in.readByte();
		quarter = in.readByte();
		gameClock = in.readShort();
		quarterSeconds = in.readShort();
		playClock = in.readByte();
		//Clocks
		gameClockRunning = in.readBoolean();
		playClockRunning = in.readBoolean();
		yardsToGo = in.readByte();
		down = in.readByte();
		yardLine = in.readByte();
		awayTimeouts = in.readByte();
		homeTimeouts = in.readByte();
		scrimmageZ = in.readInt();
		spotX = in.readInt();
		firstDownZ = in.readInt();
		situation = in.readByte();
		extraB = in.readByte();
	}
}
