package unnamed;

import java.util.Hashtable;

/**
 * ex.QuickStartLoader: the first record of game.txt. It prepares the match data in GameManager
 * (a continued game from the save slot, else a new one from the settings), then leaves the scene.
 * Record: id, players file.
 */
public class LoadingScreen extends Component
{
	public void update(ResourceTokenizer p_Reader) throws Exception
	{
		stateIndex = p_Reader.readInt();
		String players = GameHost.midlet.getResourcePath(p_Reader.readToken());
		GameManager gm = GameManager.getInstance();
		// Kind 0 is "continue"; an empty save slot falls back to a new game.
		if(0 != gm.screen.kind || !gm.loadAll())
		{
			SaveData s = gm.settings;
			// userSide: the player's side from the exhibition screen; the second option is the quarter length
			gm.gameData = new PlayerData(s.userSide, s.quarterLength);
			// the skill option, kept with the game for the match's skill
			gm.gameData.skill = s.skill;
			// a new game starts with a kickoff
			gm.gameData.situation = 5;
			gm.gameData.rollWind();
			gm.homeStats = new StreamState();
			gm.awayStats = new StreamState();
			gm.homeRoster = gm.rosters[s.homeIndex];
			gm.awayRoster = gm.rosters[s.awayIndex];
		}
		PlayerRecord.loadInto(gm.homeRoster.id, gm.homePlayers = new Hashtable(), gm.awayRoster.id, gm.awayPlayers = new Hashtable(), players, 1);
		gm.offFormations = TableRecord.loadByCategory(GameHost.midlet.getResourcePath("OffFormations.txt"), (byte)0);
		gm.defFormations = TableRecord.loadByCategory(GameHost.midlet.getResourcePath("DefFormations.txt"), (byte)0);
		gm.offPlays = TextRecord.loadRecords(GameHost.midlet.getResourcePath("OffPlays.txt"));
		gm.defPlays = TextRecord.loadRecords(GameHost.midlet.getResourcePath("DefPlays.txt"));
	}

	/** Its work is done at load, so it leaves on its first frame (a later game.txt loads it again). */
	public void onFrame() throws Exception
	{
		GameHost.context.removeObject(this, false);
	}
}
