/*
 * Finds one formation record by id in a tokenized formations file and parses it into the base
 * record fields plus eleven player placements. loadFormation opens the file, walks delimiter
 * positions reading each leading id, and on a match rewinds, sets the delimiter to newline and
 * calls load. load reads the base fields through super.read, then builds eleven FormationStep
 * objects, each parsing its values straight from the shared tokenizer. The search returns null
 * when no id matches.
 */
package unnamed;

import java.io.IOException;

/**
 * One formation record: eleven player placements read from a formations file.
 */
public class Formation
    extends TableRecord
{

    /**
     * Holds exactly eleven placements after load.
     */
    public FormationStep[] steps;

    public final void load( ResourceTokenizer tokenizer, boolean offense )
    {
        super.read( tokenizer, offense );

        this.steps = new FormationStep[11];

        for( int index = 0; 11 > index; ++index )
        {
            // Moves to the next delimited segment so each placement parses from its own record.
            tokenizer.nextDelimiterIndex();
            this.steps[index] = new FormationStep( tokenizer );
        }
    }


    /**
     * Loads the formation record with the given id from a formations file.
     */
    public static final Formation loadFormation( byte itemId, String fileName )
        throws IOException
    {
        Formation picked = null;

        ResourceTokenizer tokenizer = new ResourceTokenizer();

        tokenizer.openResource( fileName );

        // The loop ends at end of input (-1) or as soon as a record is picked, so only the first
        // matching id is used.
        for( int cursor = tokenizer.nextDelimiterIndex(); (-1 != cursor) && (null == picked);
                cursor = tokenizer.nextDelimiterIndex() )
        {
            int id = tokenizer.readInt();

            if( id == itemId )
            {
                // Rewinds so that load parses the matched record from its start, id included.
                tokenizer.resetToTokenStart();
                picked = new Formation();
                tokenizer.setDelimiter( '\n' );
                // The offense flag is set when the file name contains "Off", e.g.
                // "OffFormations.txt" gives true.
                picked.load( tokenizer, (-1 != fileName.indexOf( "Off" ) ) );
            }
        }

        return picked;
    }


    public static class FormationStep
    {

        FormationStep( ResourceTokenizer tokenizer )
        {
            // Casting to byte wraps values outside -128..127, so 200 becomes -56.
            this.playerId = (byte) tokenizer.readIntUntil( ',' );
            this.startX = (byte) tokenizer.readIntUntil( ',' );
            this.startY = (byte) tokenizer.readIntUntil( ',' );
            this.facing = (byte) tokenizer.readInt();
            this.offsetX = (short) tokenizer.readIntUntil( ',' );
            this.offsetY = (short) tokenizer.readIntUntil( ',' );
            this.lane = (byte) tokenizer.readIntUntil( ',' );
        }

        public byte playerId;

        public byte startX;

        public byte startY;

        public byte facing;

        public short offsetX;

        public short offsetY;

        public byte lane;
    }
}
