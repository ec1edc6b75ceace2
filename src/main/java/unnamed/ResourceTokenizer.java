/*
 * Loads a whole resource into a char buffer, then hands out tab-separated tokens one at a time as
 * strings, decimal or hex ints, or booleans. position is the read cursor. commentStart and
 * nextDelimiter cache the next comment and the next section delimiter (default '$') ahead of the
 * cursor, and they are refreshed lazily once the cursor reaches them. openResource must run before
 * any read, and every read goes through scanToken.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Tokenizes a text resource held in memory: tab-separated fields, with
// "//" comments that run up to the next section delimiter.
public class ResourceTokenizer {

    private int tokenStart;
    private int position;
    private int length;
    private int commentStart;
    private int nextDelimiter;
    public String token;
    public static String charset;
    private StringBuffer tokenBuilder;
    private char delimiter;
    private char[] buffer;
    private static final char[] commentMarker = new char[] {
        '/', '/' };
    private static final char[] hexDigits = new char[] {
        'a', 'b', 'c', 'd', 'e', 'f' };

    static {
        charset = "ISO-8859-1";
    }

    public ResourceTokenizer() {
        token = null;
        delimiter = '$';
        tokenBuilder = new StringBuffer(128);
    }

    public final void openResource(String path) throws IOException {
        // Characters beyond 10240 are not read.
        openResourceWithSize(path, 10240);
    }

    public final void openResourceWithSize(String path, int size) throws IOException {
        InputStream stream = getClass().getResourceAsStream(path);
        InputStreamReader reader = new InputStreamReader(stream, charset);
        readAll(reader, size);
    }

    public final String readToken() {
        return readTokenUntil('\t');
    }

    public final String readTokenUntil(char delim) {
        scanToken(delim);
        // An empty field gives null rather than an empty string.
        if (0 < tokenBuilder.length()) {
            return tokenBuilder.toString().trim();
        }
        return null;
    }

    public final int readInt() throws NumberFormatException {
        // A token with no digits makes this return Integer.MIN_VALUE.
        return parseIntRadix(10, '\t');
    }

    public final int readIntUntil(char delim) throws NumberFormatException {
        return parseIntRadix(10, delim);
    }

    public final int readHex() throws NumberFormatException {
        return parseIntRadix(16, '\t');
    }

    public final boolean readBoolean() throws NumberFormatException {
        // Any non-zero value, including a negative one, counts as true.
        int value = readInt();
        if (0 != value) {
            return true;
        }
        return false;
    }

    public final int nextDelimiterIndex() {
        // Moves the cursor just past the next section delimiter and returns its index, or returns
        // -1 and leaves the cursor where it is when none remains.
        int idx = indexOfChar(delimiter, position);
        if (-1 != idx) {
            position = idx + 1;
        }
        return idx;
    }

    public final void resetToTokenStart() {
        position = tokenStart;
    }

    public final int countDelimiters() {
        // Counts the section delimiters from the cursor onward without moving the cursor.
        int count = 0;
        int idx = indexOfChar(delimiter, position);
        while (-1 < idx) {
            count++;
            idx = indexOfChar(delimiter, idx + 1);
        }
        return count;
    }

    public final void setDelimiter(char delim) {
        delimiter = delim;
        // nextDelimiter is cached again because scanToken stops tokens at the section delimiter.
        nextDelimiter = indexOfChar(delim, position);
    }

    private int parseIntRadix(int radix, char delim) throws NumberFormatException {
        scanToken(delim);
        int num = Integer.MIN_VALUE;
        int radix_pos = 1;
        // Builds the number from the rightmost digit leftwards, skipping other characters and
        // negating the running total at each '-'; for example, hex "-1a" gives a=10, then 1*16 for
        // 26, then -26.
        for (int i = tokenBuilder.length() - 1; 0 <= i; i--) {
            char digit = tokenBuilder.charAt(i);
            if (isDigitOfRadix(digit, radix)) {
                if (Integer.MIN_VALUE == num) {
                    num = 0;
                }
                num += Character.digit(digit, radix) * radix_pos;
                radix_pos *= radix;
            } else if ('-' == digit) {
                num *= -1;
            }
        }
        return num;
    }

    private int findCommentStart(int from) {
        boolean found = false;
        int idx = indexOfChar(commentMarker[0], from);
        while (!found && -1 != idx) {
            found = true;
            // A '/' followed by any other character is passed over, but a '/' as the last buffered
            // character still counts as a comment start.
            if (idx + 1 < length && buffer[idx + 1] != commentMarker[1]) {
                found = false;
            }
            if (!found) {
                idx = indexOfChar(commentMarker[0], idx + 1);
            }
        }
        return idx;
    }

    private int indexOfChar(char c, int from) {
        int index = -1;
        if (null != buffer && from < length) {
            for (int idx = from; -1 == index && idx < length; idx++) {
                if (buffer[idx] == c) {
                    index = idx;
                }
            }
        }
        return index;
    }

    private void scanToken(char delim) {
        boolean findNewDelimiter;
        if (0 < tokenBuilder.length()) {
            tokenBuilder.delete(0, tokenBuilder.length());
        }
        findNewDelimiter = false;
        int delimIdx = indexOfChar(delim, position);
        // Scans again for a comment only once the cursor has reached or passed the cached one.
        if (-1 != commentStart && position >= commentStart) {
            commentStart = findCommentStart(position);
        }
        if (-1 != nextDelimiter && position >= nextDelimiter) {
            nextDelimiter = indexOfChar(delimiter, position);
        }
        int end = delimIdx;
        if (-1 < commentStart && commentStart < end) {
            end = commentStart;
            findNewDelimiter = true;
        }
        if (-1 < nextDelimiter && nextDelimiter < end) {
            // The token ends one character before the section delimiter, and end + 1 below leaves
            // the cursor on the delimiter itself.
            end = nextDelimiter - 1;
        }
        // With no tab, comment or section delimiter ahead, the token runs to the end of the
        // buffer.
        if (-1 == end) {
            end = length;
        }
        // At the end of the buffer nothing moves and the builder stays empty, so further reads
        // give null or Integer.MIN_VALUE.
        if (end > position) {
            int len = end - position;
            tokenBuilder.append(buffer, position, len);
            tokenStart = position;
            // After a comment, reading resumes at the section delimiter, skipping the rest of the
            // comment, or at the end of the buffer when no section follows.
            if (findNewDelimiter) {
                position = -1 == nextDelimiter ? length : nextDelimiter;
            } else {
                position = end + 1;
            }
        }
    }

    private boolean isDigitOfRadix(char digit, int radix) {
        // Decimal digits pass for every radix; a-f, in either case, pass only for radix 16.
        if (Character.isDigit(digit)) {
            return true;
        }
        if (16 == radix) {
            digit = Character.toLowerCase(digit);
            boolean basicDigit = false;
            for (int i = hexDigits.length - 1; 0 <= i && !basicDigit; i--) {
                if (hexDigits[i] == digit) {
                    basicDigit = true;
                }
            }
            return basicDigit;
        }
        return false;
    }

    private void readAll(InputStreamReader stream, int size) throws IOException {
        // Keeps the existing buffer when it is already large enough.
        if (null == buffer || buffer.length < size) {
            buffer = new char[size];
        }
        int read = 0;
        length = 0;
        // Loops because read may return fewer characters than asked for; it stops at end of stream
        // or once size characters are held.
        while (-1 != read && length < size) {
            read = stream.read(buffer, length, size - length);
            if (-1 != read) {
                length += read;
            }
        }
        token = null;
        stream.close();
        position = 0;
        tokenStart = 0;
        commentStart = findCommentStart(position);
        nextDelimiter = indexOfChar(delimiter, position);
    }
}
