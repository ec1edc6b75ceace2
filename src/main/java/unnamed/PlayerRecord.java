/*
 * Reads team-player records from a players file into Hashtables keyed by each record's kind byte.
 * loadAll and loadInto both step through newline-delimited lines, compare each line's leading id
 * with the wanted team id, rewind on a match and let read parse the whole line. Their count or
 * level argument is passed to read as the side: 1 reads full stats, while other values below 2
 * read a single value that is copied into all four stats. find looks a record up by that kind
 * byte.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/** One team-player record read from a players file. */
public class PlayerRecord
{
    public final void read( ResourceTokenizer tokenizer, int side )
    {
        // Skips the leading team id that the caller matched and rewound to.
        tokenizer.readInt();
        this.kind = (byte)tokenizer.readInt();

        this.name = tokenizer.readToken();

        // Side 1 reads a two-token name and the full stats. Other sides read one range value,
        // copied into speed, hands, strength and agility, with number -1.
        if( 1 == side )
        {
            this.name += ' ';
            this.name += tokenizer.readToken();

            this.speed = (short)tokenizer.readInt();
            this.hands = (short)tokenizer.readInt();

            this.strength = (short)tokenizer.readInt();
            this.agility = (short)tokenizer.readInt();
            this.overall = (short)tokenizer.readInt();

            this.number = (byte)tokenizer.readInt();
        }
        else
        {
            this.overall = (short)tokenizer.readInt();

            // Chained assignment, so speed, hands, strength and agility all equal the single
            // overall value.
            this.speed = this.hands = this.strength = this.agility = this.overall;

            // Only side 1 reads a shirt number, so other sides get -1.
            this.number = -1;
        }
    }


    /**
     * Loads up to 32 player records for a selected team id.
     */
    public static final Hashtable loadAll( byte packId, String fileName, int count )
				throws IOException
    {
        Hashtable results = null;

        // Values of 2 or more skip loading and return null, and the same value chooses the parse
        // mode in read.
        if( 2 > count )
        {
            results = new Hashtable( 32 );

            ResourceTokenizer tokenizer = new ResourceTokenizer();

            tokenizer.openResourceWithSize( fileName, 50000 );

            tokenizer.setDelimiter( '\n' );

            // Stops at end of file or once 32 distinct kinds are stored.
            for( int cursor = tokenizer.nextDelimiterIndex(); (-1 != cursor) && (32 > results.size());
                    cursor = tokenizer.nextDelimiterIndex() )
            {
                int id = tokenizer.readInt();

                if( id == packId )
                {
                    tokenizer.resetToTokenStart();

                    PlayerRecord record = new PlayerRecord();

                    record.read( tokenizer, count );

                    // A later record with the same kind replaces the earlier one, so the size does
                    // not grow and scanning continues.
                    results.put( new Byte( record.kind ), record );
                }
            }
        }

        return results;
    }


    /**
     * Both tables must be non-null, because their sizes are read in the loop condition.
     */
    public static final void loadInto( byte firstId, Hashtable firstTable, byte secondId, Hashtable secondTable,
            String filePath, int maxLevel )
				throws IOException
    {
        if( 2 > maxLevel )
        {
            ResourceTokenizer tokenizer = new ResourceTokenizer();

            tokenizer.openResourceWithSize( filePath, 50000 );

            tokenizer.setDelimiter( '\n' );

            // Scanning continues while either table holds fewer than 32 entries, so one full table
            // does not stop the other from filling.
            for( int cursor = tokenizer.nextDelimiterIndex(); (-1 != cursor) && ((32 > firstTable.size())
                    || (32 > secondTable.size()) ); cursor = tokenizer.nextDelimiterIndex() )
            {
                int id = tokenizer.readInt();

                if( (id == firstId) || (id == secondId) )
                {
                    tokenizer.resetToTokenStart();

                    PlayerRecord record = new PlayerRecord();

                    record.read( tokenizer, maxLevel );

                    // When both ids are equal, the same record object is put into both tables.
                    if( (id == firstId) )
                    {
                        firstTable.put( new Byte( record.kind ), record );
                    }

                    if( id == secondId )
                    {
                        secondTable.put( new Byte( record.kind ), record );
                    }
                }
            }
        }
    }


    /**
     * Returns null when the table is null or holds no record for the tag.
     */
    public static final PlayerRecord find( byte tag, Hashtable table )
    {
        PlayerRecord chosen = null;

        if( null != table )
        {
            chosen = (PlayerRecord)table.get( new Byte( tag ) );
        }

        return chosen;
    }


    public String name;
    public byte kind;
    public short speed;
    public short hands;
    public short strength;
    public short agility;
    public short overall;
    public byte number;
}
