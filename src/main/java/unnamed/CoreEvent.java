/*
 * Carries one message through the SceneCanvas event queue: a type and subtype pair, up to three
 * integer arguments and an optional object payload. SceneCanvas uses type 0 for lifecycle steps
 * and puts an object index or a count in intValue1.
 */
package unnamed;

public class CoreEvent
{
	public int type, subtype;
	public int intValue1, intValue2, intValue3;
	public Object data;

	public CoreEvent(int p_Type, int p_Subtype)
	{
		this(p_Type, p_Subtype, 0, 0, 0, 0, 0, null, null, null);
	}

	public CoreEvent(int p_Type, int p_Subtype, int p_IntValue1)
	{
		this(p_Type, p_Subtype, p_IntValue1, 0, 0, 0, 0, null, null, null);
	}

	public CoreEvent(int p_Type, int p_Subtype, int p_IntValue1, int p_IntValue2)
	{
		this(p_Type, p_Subtype, p_IntValue1, p_IntValue2, 0, 0, 0, null, null, null);
	}

	public CoreEvent(int p_Type, int p_Subtype, int p_IntValue1, int p_IntValue2, int p_IntValue3)
	{
		this(p_Type, p_Subtype, p_IntValue1, p_IntValue2, p_IntValue3, 0, 0, null, null, null);
	}

	public CoreEvent(int p_Type, int p_Subtype, Object p_Data)
	{
		this(p_Type, p_Subtype, 0, 0, 0, 0, 0, p_Data, null, null);
	}

	public CoreEvent(int p_Type, int p_Subtype, int p_IntValue1, int p_IntValue2, Object p_Data)
	{
		this(p_Type, p_Subtype, p_IntValue1, p_IntValue2, 0, 0, 0, p_Data, null, null);
	}

	/**
	 * The shorter constructors all delegate here, so any field they leave out is 0 or null.
	 */
	public CoreEvent
	(
		int p_Type,
		int p_Subtype,
		int p_IntValue1,
		int p_IntValue2,
		int p_IntValue3,
		int p_IntValue4,
		int p_IntValue5,
		Object p_Data,
		Object p_Source,
		Object p_Reserved
	)
	{
		type = p_Type;
		subtype = p_Subtype;
		intValue1 = p_IntValue1;
		intValue2 = p_IntValue2;
		intValue3 = p_IntValue3;
		data = p_Data;
	}
}
