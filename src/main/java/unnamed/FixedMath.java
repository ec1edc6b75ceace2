/*
 * Provides static fixed-point helpers: clamping, division, square root, a distance estimate, and
 * table-driven atan2, sin and cos. The two lookup tables are shared static state, so loadTables
 * must run before atan2, sin or cos, and releaseTables makes the next loadTables read them again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// fixed-point math helpers using lookup tables
public class FixedMath
{
	private static byte[] ratioTable;
	private static int[] cosTable;

	public static final int clamp(int p_Value, int p_Min, int p_Max)
	{
		if(p_Value < p_Min)
			p_Value = p_Min;
		else if(p_Value > p_Max)
			p_Value = p_Max;
		return p_Value;
	}

	/**
	 * Returns x/y scaled by 65536: x=131072 and y=65536 give 33554432 / 256 = 131072. A zero x, or
	 * a y that shifts to zero, returns 0 and skips the division.
	 */
	public static final int divide(int p_X, int p_Y)
	{
		int result = 0;
		// fixed-point division
		p_X = p_X << 8;
		p_Y = p_Y >> 8;
		if(0 != p_X && 0 != p_Y)
			result = p_X / p_Y;
		return result;
	}

	/**
	 * Builds the integer square root one bit at a time from 2^15 down, subtracting each accepted
	 * (2*root+bit)*bit from the remainder, then shifts by 8 so a 16.16 input gives a 16.16 root:
	 * 4.0 = 262144 gives 512, then 131072 = 2.0. Negative input returns 0.
	 */
	public static final int sqrt(int p_There)
	{
		int result = 0;
		if(0 <= p_There)
		{
			int bit = 0x00008000, root = 0;
			int shift = 15;
			do
			{
				int trial = (root << 1) + bit << shift--;
				if(p_There >= trial)
				{
					root += bit;
					p_There -= trial;
				}
			}
			while(0 != (bit >>= 1));
			result = root << 8;
		}
		return result;
	}

	/**
	 * Adds half the smaller magnitude to the larger; for 3 and 4 this gives 4 + 1 = 5.
	 */
	public static final int approxHypot(int p_X, int p_Y)
	{
		int result = 0;
		p_X = 0 <= p_X ? p_X : -p_X;
		p_Y = 0 <= p_Y ? p_Y : -p_Y;
		if(p_X > p_Y)
			result = p_X + (p_Y >> 1);
		else
			result = p_Y + (p_X >> 1);
		return result;
	}

	// in: fixed-point dx and dy; ratios > 32 represented by the value 1 or 63
	// out: the angle as a byte
	public static final byte atan2(int p_X, int p_Y)
	{
		boolean xNeg = 0 > p_X ? true : false;
		p_X = 0 <= p_X >> 8 ? p_X >> 8 : -(p_X >> 8);
		boolean yNeg = 0 > p_Y ? true : false;
		p_Y = 0 <= p_Y >> 8 ? p_Y >> 8 : -(p_Y >> 8);
		
		int theta = 0;
		if(0 == p_Y)
			theta = 0;
		else if(0 != p_X)
		{
			// move y and x down until one falls within the range of LUT
			// ratios > 32 are represented by the value 1 or 63
			while(32 < p_X || 32 < p_Y)
			{
				p_X = (p_X + 1) >> 1;
				p_Y = (p_Y + 1) >> 1;
				if(1 == p_X || 1 == p_Y)
					break;
			}
			// The table has 32 rows of 32, indexed by x-1 and y-1, matching its 1024 bytes.
			if(32 < p_X)
				theta = 1;
			else if(32 < p_Y)
				theta = 63;
			else
				theta = ratioTable[((p_X - 1) << 5) + (p_Y - 1)];
		}
		else
			theta = 64;
		// Angles use a 256-step circle with 64 as a quarter turn; a negative x reflects theta
		// about half a turn, a negative y negates it, and 64 - theta maps pure +x to 64 and pure
		// +y to 0.
		if(xNeg)
			theta = -128 - theta;
		if(yNeg)
			theta = -theta;
		return (byte)((64 - theta) & 0xFF);
	}

	public static final int sin(int p_Radian)
	{
		// A full turn is 0x01000000 units; subtracting a quarter turn makes sin(a) read cos(a
		// minus a quarter turn).
		p_Radian -= 0x00400000;
		p_Radian += 0x00004000;
		return cosTable[(p_Radian >> 15) & 0x01FF];
	}

	public static final int cos(int p_Radian)
	{
		// Each of the 512 entries spans 0x8000 units, so adding 0x4000 rounds to the nearest
		// entry.
		p_Radian += 0x00004000;
		return cosTable[(p_Radian >> 15) & 0x01FF];
	}
	
	public static final void loadTables(String p_RatioTable, String p_SinTable) throws IOException
	{
		// Each table loads only while null, so repeated calls reuse what is already loaded.
		if(null == ratioTable)
		{
			ratioTable = new byte[1024];
			InputStream is = p_RatioTable.getClass().getResourceAsStream(p_RatioTable);
			int done = 0, count = 0;
			// read may return fewer bytes than requested, so it loops until 1024 bytes are in or
			// the stream ends.
			while(-1 != done && count < ratioTable.length)
			{
				done = is.read(ratioTable, count, ratioTable.length - count);
				if(-1 != done)
					count += done;
			}
			is.close();
		}
		if(null == cosTable)
		{
			// The second resource supplies 512 big-endian ints for cosTable.
			cosTable = new int[512];
			DataInputStream dis = new DataInputStream
			(
				p_SinTable.getClass().getResourceAsStream(p_SinTable)
			);
			for(int i = 0; i < cosTable.length; ++i)
				cosTable[i] = dis.readInt();
			dis.close();
		}
	}

	public static final void releaseTables()
	{
		ratioTable = null;
		cosTable = null;
	}

	private FixedMath() {}
}
