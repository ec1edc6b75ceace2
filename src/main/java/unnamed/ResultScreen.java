/*
 * Shows the end-of-match results and dismisses them on a key press. update reads stateIndex, a
 * flag and, only when the flag is set, four card coordinates in that order; showResults then
 * writes team names, both scores and a win, loss or tie line into components addressed by numeric
 * id. The verdict compares scores from the user's side.
 */
package unnamed;

public class ResultScreen extends Component {
    
    private boolean showCards;
    
    private int cardOneX;
    
    private int cardOneY;
    
    private int cardTwoX;
    
    private int cardTwoY;
    
	
    public ResultScreen() {
    }
	
	
    public final void update(ResourceTokenizer reader) throws Exception 
	{
		dirty = false;
		stateIndex = reader.readInt();
		showCards = reader.readBoolean();
		if (showCards)
		{
			this.cardOneX = reader.readInt();
			this.cardOneY = reader.readInt();
			this.cardTwoX = reader.readInt();
			this.cardTwoY = reader.readInt();
		}
		showResults();
    }
	
	
    public final boolean onKeyPressed(int keyCode) throws Exception
	{
		// Only key codes -7, 8 and 53 close the screen, popping it and posting an event that
		// carries stateIndex; any other key returns true and leaves it open.
		if (-7 != keyCode && 8 != keyCode && 53 != keyCode)
		{
			return true;
		}
		GameManager.getInstance().popScreen();
		GameHost.context.postEvent(new CoreEvent(1, 1, stateIndex));
		return false;
    }
	
	
    public final boolean onPointer(CoreEvent e) throws Exception 
	{
		if (1 == e.type)
		{
			if (0 == e.subtype)
			{
				GameManager.beginBusy();
			}
			else if (1 == e.subtype)
			{
				// Subtype 1 hides both card sprites that showResults placed and showed.
				Component.setActive(-60, false);
				Component.setActive(-61, false);
			}
		}
		return true;
    }
	
	
    public final void showResults() throws Exception 
	{
		GameManager game = GameManager.getInstance();
		Component.setValue(1, 999);
		if (showCards)
		{
			Sprite.setPosition(-60, cardOneX, cardOneY);
			Component.setActive(-60, true);
			Sprite.setPosition(-61, cardTwoX, cardTwoY);
			Component.setActive(-61, true);
		}
		TextLabel2.setTextById(15, game.homeRoster.displayName);
		TextLabel2.setTextById(16, game.awayRoster.displayName);
		short playerScore;
		short opponentScore;
		// userSide 1 counts the home score as the player's; any other value counts the away score.
		if (1 == game.gameData.userSide)
		{
			playerScore = game.gameData.homeScore;
			opponentScore = game.gameData.awayScore;
		}
		else
		{
			playerScore = game.gameData.awayScore;
			opponentScore = game.gameData.homeScore;
		}
		if (playerScore > opponentScore)
		{
			TextLabel2.setTextById(21, "YOU WON!");
		}
		else if (playerScore < opponentScore)
		{
			TextLabel2.setTextById(21, "YOU LOST!");
		}
		else
		{
			TextLabel2.setTextById(21, "YOU TIED!");
		}
		// Scores are shown home then away whichever side the user played.
		TextLabel2.setTextById(19, Integer.toString(game.gameData.homeScore));
		TextLabel2.setTextById(20, Integer.toString(game.gameData.awayScore));
    }
	
}
