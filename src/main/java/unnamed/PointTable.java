package unnamed;

import java.util.Vector;

/**
 * One route line of a play: the key of the player it drives, then its steps.
 * Line format: key, step count, then per step "op,arg,argY," (tab-separated fields).
 */
public class PointTable
{
	public byte kind;
	public Vector entries;
	private int next;

	/** Reads one line; the line end is left for the caller. */
	public void load(ResourceTokenizer p_Reader)
	{
		kind = (byte)p_Reader.readInt();
		int count = p_Reader.readInt();
		entries = new Vector();
		for(int i = 0; i < count; ++i)
		{
			RouteStep step = new RouteStep();
			step.op = (byte)p_Reader.readIntUntil(',');
			step.arg = (short)p_Reader.readIntUntil(',');
			step.argY = (short)p_Reader.readIntUntil(',');
			entries.addElement(step);
		}
		next = 0;
	}

	public void rewind()
	{
		next = 0;
	}

	/** Returns the next step, or null when the route is done. */
	public RouteStep nextStep()
	{
		RouteStep step = null;
		if(null != entries && next < entries.size())
			step = (RouteStep)entries.elementAt(next++);
		return step;
	}
}
