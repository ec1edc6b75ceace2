package unnamed;

/**
 * co.Color: a colour that text objects refer to by id; it draws nothing.
 * Record: id, colour (hex RRGGBB).
 */
public class ValueNode extends Component
{
	public int value3;

	public void update(ResourceTokenizer p_Reader) throws Exception
	{
		dirty = false;
		stateIndex = p_Reader.readInt();
		value3 = p_Reader.readHex();
	}
}
