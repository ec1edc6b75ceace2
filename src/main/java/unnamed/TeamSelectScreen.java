package unnamed;

/**
 * ex.DataLoader: loads the data that the menus and the match share, once, when its script loads:
 * the team table into GameManager.rosters and the FixedMath tables. It draws nothing.
 * Record: id, team table, ratio table, sine table (file names under the resource path).
 */
public class TeamSelectScreen extends Component
{
	public void update(ResourceTokenizer p_Reader) throws Exception
	{
		dirty = false;
		stateIndex = p_Reader.readInt();
		String teams = p_Reader.readToken();
		String ratioTable = p_Reader.readToken();
		String sinTable = p_Reader.readToken();
		GameManager.getInstance().rosters = TableEntry.parseTable(GameHost.midlet.getResourcePath(teams), false);
		FixedMath.loadTables(GameHost.midlet.getResourcePath(ratioTable), GameHost.midlet.getResourcePath(sinTable));
	}
}
