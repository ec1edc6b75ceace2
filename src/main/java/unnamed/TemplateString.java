package unnamed;

/**
 * Renders text split at marker characters, with an arg value after each part, plus an optional
 * chain of further templates.
 */
public class TemplateString {
	//Number of arg parameters = number of arg markers
	private String[] parts = null;
	private String[] args = null;
	private TemplateString next = null;
	/**
	 * Shared by every instance; toString clears and refills it, so only one render can be in
	 * progress at a time.
	 */
	private static StringBuffer buffer;
	
	public TemplateString(String text, int argCount) {
		// The marker is the character whose code is argCount, since indexOf(int) searches for a
		// char.
		if (null == buffer) { buffer = new StringBuffer(64); }
		if (null != text) {
			//Split string according to number of arg markers
			if (-1 == text.indexOf(argCount)) {
				//1 part
				parts = new String[1];
				parts[0] = text;
			} else {
				// The first pass only counts parts so the array can be sized before the second
				// pass fills it.
				int cnt = 0, next = 0, last = 0;
				//How many parts?
				next = text.indexOf(argCount);
				while (-1 < next) {
					cnt++;
					//Read past the arg marker
					next++;
					if (text.length() > next) {
						//Find the next arg marker
						next = text.indexOf(argCount, next);
						if (-1 == next) { cnt++; }
					}
					else { next = -1; }
				}
				parts = new String[cnt];
				int i = 0, args = 0;
				//Get all parts
				next = text.indexOf(argCount);
				while (-1 != next) {
					parts[i] = text.substring(last, next);
					i++;
					args++;
					last = next+1;
					//Reach a non-digit
					while (text.length() > last && Character.isDigit(text.charAt(last))) { last++; }
					if (text.length() > last) {
						next = text.indexOf(argCount, last);
					} else { next = -1; }
				}
				//Get last part if we didn't end in an arg marker
				if (text.length() > last) { parts[i] = text.substring(last,text.length()); }
				//Array for push arg values
				this.args = new String[args];
			}
		}
	}

	public final void setArg(int i, String value) {
		// Indexes at or beyond the arg count are ignored, as are all args when the text had no
		// marker.
		if (null != args && args.length > i) { args[i] = value; }
	}

	public final void setArgInt(int i, int value) { setArg(i,Integer.toString(value)); }

	public final void appendChain(TemplateString part) {
		if (null == next) { next = part; }
		else { next.appendChain(part); }
	}

	public final String toString() {
		buffer.delete(0,buffer.length());
		render();
		return buffer.toString();
	}

	private void render() {
		//Every other element is a data: string piece, input arg, string piece, input arg, etc
		//If there is no arg marker, the array length = 1
		if (null != parts) {
			if (null == args) { buffer.append(parts[0]); }
			else {
				for (int i = 0; parts.length > i; i++) {
					if (null != parts[i]) { buffer.append(parts[i]); }
					// Parts and args interleave: args[i] is written right after parts[i].
					if (i < args.length && null != args[i]) {
						buffer.append(args[i]);
						// Each arg is cleared once written, so it must be set again before the
						// next toString.
						args[i] = null;	//1 parameter in 1 pass
					}
				}
			}
		}
		if (null != next) {
			// Chained templates are joined by a single space.
			buffer.append(' ');
			next.render();
			// The chain is dropped after one render.
			next = null;
		}
	}
}
