/*
 * Grid column, row and value. copyFrom overwrites all three fields.
 */
package unnamed;

public class PosState
{
	public byte col;
	public byte row;
	public short value;
	
	
	public final void copyFrom( PosState from )
	{
		this.col = from.col;
		this.row = from.row;
		this.value = from.value;
	}
}
