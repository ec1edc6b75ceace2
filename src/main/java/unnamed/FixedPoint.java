package unnamed;

/**
 * A pair of 16.16 values.
 */
public class FixedPoint
{
	public int fixedX;
	public int fixedY;
}
