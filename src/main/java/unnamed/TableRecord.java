/*
 * Parses text records into TableRecord objects and keeps those of one category. Records are split
 * by '$' and fields by newlines, so loadByCategory swaps the tokenizer delimiter around each read.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class TableRecord
{
	public byte kind;
	public String name;
	public byte category;
	public boolean offense;
	public byte[] values;

	public void read(ResourceTokenizer p_Reader, boolean p_Offense)
	{
		kind = (byte)p_Reader.readInt();
		name = p_Reader.readToken();
		category = (byte)p_Reader.readInt();
		// length values follow, each read up to a comma and cast to a byte, so 200 becomes -56.
		int length = p_Reader.readInt();
		values = new byte[length];
		for(int i = 0; i < length; ++i)
		{
			int next = p_Reader.readIntUntil(',');
			values[i] = (byte)next;
		}
		offense = p_Offense;
	}

	public static final Vector loadByCategory(String p_CharacterAtlas, byte p_Category)
	throws IOException
	{
		Vector result = new Vector();
		ResourceTokenizer tokenizer = new ResourceTokenizer();
		tokenizer.openResource(p_CharacterAtlas);
		for(int i = tokenizer.nextDelimiterIndex(); -1 != i; i = tokenizer.nextDelimiterIndex())
		{
			TableRecord record = new TableRecord();
			tokenizer.setDelimiter('\n');
			// Every record is marked offense when the resource name contains "Off".
			record.read(tokenizer, -1 != p_CharacterAtlas.indexOf("Off"));
			tokenizer.setDelimiter('$');
			byte category = record.category;
			// Other categories are parsed and discarded; matches keep file order, and an empty
			// resource gives an empty Vector.
			if(category == p_Category)
				result.addElement(record);
		}
		return result;
	}
}
