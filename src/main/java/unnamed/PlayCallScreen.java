package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * gm.Commentary: one line that tells what a play did. The match shows a message, which hides
 * itself after a while. A '%' in a message stands for the number the match passes.
 * Record: id, label id (a text object, painted only by this object), frames shown, message count,
 * the messages.
 */
public class PlayCallScreen extends Component
{
	private TextLabel2 label;
	private String[] messages;
	private int frames;
	private int countdown;

	public void update(ResourceTokenizer p_Reader) throws Exception
	{
		dirty = true;
		stateIndex = p_Reader.readInt();
		label = (TextLabel2)GameHost.context.findObject(p_Reader.readInt());
		GameHost.context.removeObject(label, false);
		tickCount = label.tickCount;
		frames = p_Reader.readInt();
		messages = new String[p_Reader.readInt()];
		for(int i = 0; i < messages.length; ++i)
			messages[i] = p_Reader.readToken();
	}

	/** Shows message p_Msg with p_Arg for its '%', followed by message p_More unless that is -1. */
	public void show(int p_Msg, int p_Arg, int p_More)
	{
		TemplateString text = new TemplateString(messages[p_Msg], '%');
		text.setArgInt(0, p_Arg);
		if(0 <= p_More)
			text.appendChain(new TemplateString(messages[p_More], '%'));
		label.setText(text.toString());
		active = true;
		countdown = frames;
	}

	public void onFrame() throws Exception
	{
		if(active && 0 >= --countdown)
			active = false;
	}

	public void paint(Graphics p_Gfx) throws Exception
	{
		if(active)
			label.paint(p_Gfx);
	}
}
