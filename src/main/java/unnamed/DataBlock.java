package unnamed;

import java.io.IOException;

public class DataBlock extends TextRecord {
	public byte kind;
	public byte[] data;
	public PointTable[] slots;

	/**
	 * Order is header, kind, payload by kind (1: five comma-separated bytes, 0: one byte, else
	 * none), then 11 slots.
	 */
	public final void load(ResourceTokenizer res) {
		read(res);
		//Get type
		kind = (byte)res.readInt();
		//Read record data
		if (1 == kind) {
			//5-byte array
			data = new byte[5];
			for (int i = 0; 5 > i; i++) { data[i] = (byte)res.readIntUntil(','); }
		}
		else if (0 == kind) {
			//byte
			data = new byte[1];
			data[0] = (byte)res.readInt();
		}
		else { data = null; }
		//Read active data
		readSlots(res);
	}

	public final void updateSlots() {
		// Assumes readSlots has run, so all 11 slots exist.
		for (int i = 0; 11 > i; i++) { slots[i].rewind(); }
	}

	public final void loadDefaults(ResourceTokenizer res) {
		//Get header
		read(res);
		//Get type
		kind = 3;
		//Read record data
		data = null;
		//Read active data
		readSlots(res);
	}

	private void readSlots(ResourceTokenizer res) {
		res.nextDelimiterIndex();
		//11 slots, one per line
		slots = new PointTable[11];
		for (int i = 0; 11 > i; i++) {
			slots[i] = new PointTable();
			slots[i].load(res);
			res.nextDelimiterIndex();
		}
	}

	/**
	 * Scans records until the first whose leading int equals req, and returns null if none
	 * matches.
	 */
	public static final DataBlock findRecord(byte req, String pkg) throws IOException {
		DataBlock result = null;
		ResourceTokenizer res;
		res = new ResourceTokenizer();
                res.openResource(pkg);
                int buff = res.nextDelimiterIndex();
		while (-1 != buff && null == result) {
			//Look up resource type
			int type = res.readInt();
			if (type == req) {
                                // Rewinds so the loader re-reads the record from its first token.
                                res.resetToTokenStart();
                                // Lines delimit fields within a record; '$' is restored afterwards
                                // for the record scan.
                                res.setDelimiter('\n');
				result = new DataBlock();
				//Are we getting default related data?
				if (-1 == pkg.indexOf("Def")) { result.load(res); }
				else { result.loadDefaults(res); }
				res.setDelimiter('$');
			}
			buff = res.nextDelimiterIndex();
		}
		return result;
	}
}
