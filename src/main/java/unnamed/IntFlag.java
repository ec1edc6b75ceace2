package unnamed;

/**
 * A queued key event: the mapped key code and whether it was pressed (true) or released (false).
 */
public class IntFlag
{
	public int value;
	public boolean flag;

	public IntFlag(int p_Value, boolean p_Flag)
	{
		value = p_Value;
		flag = p_Flag;
	}
}
