package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene object. stateIndex is the object's id, tickCount its draw layer, value its z
 * (a layer draws in descending value) and dirty puts it in its layer's draw list. The hooks do
 * nothing by default and pass every event and key on.
 */
public class Component
{
	public int stateIndex;
	public int tickCount;
	public int value;
	public boolean dirty;
	public boolean active;

	public void update(ResourceTokenizer p_Reader) throws Exception
	{
	}

	public void paint(Graphics p_Gfx) throws Exception
	{
	}

	/** Returns true to pass the event on to older objects. */
	public boolean onPointer(CoreEvent p_Event) throws Exception
	{
		return true;
	}

	/** Returns true when the key was not consumed. */
	public boolean onKeyPressed(int p_Key) throws Exception
	{
		return true;
	}

	public boolean onKeyReleased(int p_Key) throws Exception
	{
		return true;
	}

	/** Called every frame. */
	public void onFrame() throws Exception
	{
	}

	/** Called when the object is removed with removeObject(object, true). */
	public void onRemove() throws Exception
	{
	}

	public static void setActive(int p_Id, boolean p_Active)
	{
		Component object = GameHost.context.findObject(p_Id);
		if(null != object)
			object.active = p_Active;
	}

	public static void setValue(int p_Id, int p_Value)
	{
		Component object = GameHost.context.findObject(p_Id);
		if(null != object)
			object.value = p_Value;
	}

	/** Turns a resource alignment code (0 left, 1 centre, 2 right) into Graphics anchors. */
	public static final int getSpacing(int p_Code)
	{
		switch(p_Code)
		{
			case 1:
				return Graphics.TOP | Graphics.HCENTER;
			case 2:
				return Graphics.TOP | Graphics.RIGHT;
			default:
				return Graphics.TOP | Graphics.LEFT;
		}
	}
}
