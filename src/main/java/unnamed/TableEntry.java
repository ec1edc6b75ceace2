/*
 * Holds one row of a table: an id, two strings, three ratings, a hex value and an optional byte
 * list. parseTable reads each newline-separated line of a resource into an array indexed by the
 * row's id. save writes only the id, and readRef reads that byte back to pick the row from the
 * same array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public class TableEntry {
	public byte id;
	public String displayName,description;
	public short offense,defense,kicking;
	public int value;
	public byte[] dialog;
	
	public final void load(ResourceTokenizer res, boolean readDialog) {
		//Read data and prepare any objects
		id = (byte)res.readInt();
		displayName = res.readToken();
		description = res.readToken();
		offense = (short)res.readInt();
		defense = (short)res.readInt();
		kicking = (short)res.readInt();
		value = res.readHex();
		//Handle dialog array
		if (readDialog) {
			int len = res.readInt();
			dialog = new byte[len];
			int i = 0, buff = res.readIntUntil(',');
			// Each pass stores the value read before it and then reads ahead, so len+1 values are
			// read; with len 0 one value is still read.
			while (i < len) { dialog[i] = (byte)buff; i++; buff = res.readIntUntil(','); }
		}
		else { dialog = null; }
	}
	
	public final void save(DataOutputStream out) throws IOException {
		//Basic write
		out.writeByte(id);
	}
	
	public static final TableEntry[] parseTable(String packageId, boolean useDialog) throws IOException {
		ResourceTokenizer res;
		res = new ResourceTokenizer();
                res.openResource(packageId);
		res.setDelimiter('\n');
		int buff = res.nextDelimiterIndex();
		//Get size
		TableEntry[] collect = new TableEntry[res.countDelimiters()];
		while (-1 != buff) {
			//Set next line
			TableEntry node = new TableEntry();
			node.load(res,useDialog);
			//Store the entry at its id
			collect[node.id] = node;
			//Next value
			buff = res.nextDelimiterIndex();
		}
		return collect;
	}
	
	public static final TableEntry readRef(DataInputStream in, TableEntry[] collect) throws IOException, RecordStoreException {
		// A negative stored byte, or one at or past the array length, throws.
		return collect[in.readByte()];
	}
}
