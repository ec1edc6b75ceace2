/*
 * Keeps four int counters indexed by the constants below. add changes one counter, and writeTo and
 * readFrom stream all four as big-endian ints in index order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One team's match statistics, saved with the game (see GameManager.saveAll).
 */
public class StreamState
{
	public static final int RUSH_YARDS = 0, PASS_YARDS = 1, FIRST_DOWNS = 2, TURNOVERS = 3;
	public int[] counters = new int[4];

	public void add(int p_Index, int p_Delta)
	{
		counters[p_Index] += p_Delta;
	}

	public void readFrom(DataInputStream p_In) throws IOException
	{
		// Must mirror the order writeTo uses; a stream that ends early makes readInt throw
		// EOFException.
		for(int i = 0; i < counters.length; ++i)
			counters[i] = p_In.readInt();
	}

	public void writeTo(DataOutputStream p_Out) throws IOException
	{
		for(int i = 0; i < counters.length; ++i)
			p_Out.writeInt(counters[i]);
	}
}
