/*
 * Record of a type number, a text token and a formation id read from a tokenized resource, with
 * helpers that load every record of a file and pick the records with a given formation id.
 * loadRecords switches the tokenizer's delimiter to a newline for a record's three fields, then
 * back to '$' before searching for the next record.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class TextRecord
{
    public byte type;
    public String text;
    public byte formationId;
    
    public final void read(final ResourceTokenizer in)
    {
        // Both numbers are narrowed to byte, so values outside -128..127 wrap.
        type = (byte)in.readInt();
        text = in.readToken();
        formationId = (byte)in.readInt();
    }
    
    public static final Vector loadRecords(String path)
     throws IOException
    {
        Vector records = new Vector(10);
        ResourceTokenizer in = new ResourceTokenizer();
        in.openResource(path);
        // The loop runs until nextDelimiterIndex returns -1; if the first search finds nothing,
        // the vector comes back empty.
        int pos = in.nextDelimiterIndex();
        for(;-1 != pos;pos = in.nextDelimiterIndex())
        {
            TextRecord next = new TextRecord();
            in.setDelimiter((char)10);
            next.read(in);
            in.setDelimiter('$');
            records.addElement(next);
        }
        return records;
    }
    
    /**
     * Matches on each record's formationId field, not its type field. Input order is kept.
     */
    public static final Vector filterByFormation(
      byte type, Vector byflag)
    {
        Vector filtered = new Vector();
        final int count = byflag.size();
        for(int e = 0;e < count; ++e)
        {
            TextRecord next = 
             (TextRecord)byflag.elementAt(e);
            if(type == next.formationId)
            {
                filtered.addElement(next);
            }
        }
        return filtered;
    }
}
