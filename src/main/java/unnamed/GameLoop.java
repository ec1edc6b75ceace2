package unnamed;

/**
 * The engine loop that SceneCanvas runs on its own thread.
 */
public interface GameLoop extends Runnable
{
}
