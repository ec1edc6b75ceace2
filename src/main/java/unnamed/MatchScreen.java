package unnamed;

/**
 * gm.Game (id -9999): the referee of a match.
 */
public class MatchScreen extends Component
{
	public int state;
	public byte phase;
	public int flags;
	public PlayerData gameState;
	public Team offSide, defSide;
	public Camera cameraRig;
	public Vec3 cameraPos;
	public Enemy ballPlay;
	public Player2 ballHolder, selectedTarget;
	public int lastKey, turnFlag, controlLayer, userRole, ballSide;
	public int speed, difficulty;
	public int cameraX, cameraY;
	public Component banner, banner2;
	public DownDistanceHud ticker;
	public GameManager session;

	public Team activeSide() { return 1 == userRole ? offSide : defSide; }
	public void setActiveSide(int layer) { }
	public void setPhase(byte p) { phase = p; }
	public boolean isPhase(byte p) { return phase == p; }
	public void loadState() throws Exception { }
	public void checkCollisions() throws Exception { }
	public void checkEdges() throws Exception { }
	public boolean isHumanControlled() { return false; }
	public boolean canAct() { return false; }
	public void applyMove(Player2 p, int heading) { }
	public void setBallHolder(Player2 p) { ballHolder = p; }
	public void applyPlay(int index) { }
	public void changeState(int s) throws Exception { state = s; }
	public void flagRefresh() { }
	public void refresh() throws Exception { }
	public static void unpause() { }
	public static void resumeIfPaused() { }
}
