package unnamed;

public class ResultScreen extends Component {
    
    private boolean showCards;
    
    private int cardOneX;
    
    private int cardOneY;
    
    private int cardTwoX;
    
    private int cardTwoY;
    
	
    public ResultScreen() {
    }
	
	
    public final void update(Reader reader) throws Exception 
	{
		dirty = false;
		// The read order must match the writer: an int, a boolean, then four ints only when the
		// boolean is true.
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
		// Only these three codes leave the screen. Every other key returns true without acting.
		if (-7 != keyCode && 8 != keyCode && 53 != keyCode)
		{
			return true;
		}
		GameSession.getInstance().popScreen();
		// The posted event carries the stateIndex read in update.
		Engine.context.post(new GameEvent(1, 1, stateIndex));
		return false;
    }
	
	
    public final boolean onPointer(GameEvent e) throws Exception 
	{
		if (1 == e.type)
		{
			if (0 == e.subtype)
			{
				GameSession.beginBusy();
			}
			else if (1 == e.subtype)
			{
				Component.setActive(-60, false);
				Component.setActive(-61, false);
			}
		}
		return true;
    }
	
	
    public final void showResults() throws Exception 
	{
		GameSession game = GameSession.getInstance();
		Component.setValue(1, 999);
		if (showCards)
		{
			Entity.setPosition(-60, cardOneX, cardOneY);
			Component.setActive(-60, true);
			Entity.setPosition(-61, cardTwoX, cardTwoY);
			Component.setActive(-61, true);
		}
		Sprite.setText(15, game.homeRoster.name);
		Sprite.setText(16, game.awayRoster.name);
		short playerScore;
		short opponentScore;
		// Side 1 makes the player the home team. The score texts below stay in home/away order
		// either way.
		if (1 == game.gameData.playerSide)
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
			Sprite.setText(21, "YOU WON!");
		}
		else if (playerScore < opponentScore)
		{
			Sprite.setText(21, "YOU LOST!");
		}
		else
		{
			Sprite.setText(21, "YOU TIED!");
		}
		Sprite.setText(19, Integer.toString(game.gameData.homeScore));
		Sprite.setText(20, Integer.toString(game.gameData.awayScore));
    }
	
}
