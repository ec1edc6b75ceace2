package unnamed;

/**
 * One step of a player's route: an op code and its two arguments (see PointTable).
 */
public class RouteStep
{
	public byte op;
	public short arg;
	public short argY;
}
