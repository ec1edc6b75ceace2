/*
 * Wraps one media Player at a time for a resource path. load picks a MIME type from the file
 * extension, then creates and realizes the player, and reuses it when the same path is loaded
 * again. play prefetches and starts it, stop halts it and releases its resources, and close
 * discards it so the next load builds a new one. Every method does nothing while no player is
 * loaded.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class AudioPlayer {
    
    private Player player;
    
    private String currentSource = null;
    
	
    public AudioPlayer() {
        player = null;
    }
	
	
    public final void close() throws Exception 
	{
		if (null != player)
		{
			player.stop();
			player.close();
			// A closed player can't be started again, so the next load creates a new one.
			player = null;
			currentSource = null;
		}
    }
	
	
    public final void play() throws MediaException 
	{
		if (null != player)
		{
			player.prefetch();
			player.start();
		}
    }
	
	
    public final void stop() throws MediaException 
	{
		if (null != player)
		{
			player.stop();
			// After deallocate the player needs prefetching again, which play does before each
			// start.
			player.deallocate();
		}
    }
	
	
    public final void load(String source) throws IOException, MediaException 
	{
		// currentSource is assigned before the player is created, so it is non-null whenever
		// player is and equals is never reached on null.
		if (null != player && !(currentSource.equals(source))) 
		{
			player.stop();
			player.close();
			player = null;
			currentSource = null;
		}
		if (null == player) 
		{
			String mimeType;
			if (source.endsWith(".wav"))
			{
				mimeType = "audio/x-wav";
			}
			else if (source.endsWith(".mid"))
			{
				mimeType = "audio/midi";
			}
			else if (source.endsWith(".mp3"))
			{
				mimeType = "audio/mp3";
			}
			else if (source.endsWith(".amr"))
			{
				mimeType = "audio/amr";
			}
			else
			{
				// Any extension outside the five listed raises IOException before a player exists;
				// for example "a.ogg" is rejected.
				if (!source.endsWith(".qcp")) 
				{
					throw new IOException(new StringBuffer().append("Invalid audio format: ").append(source).toString());
				}
				mimeType = "audio/vnd.qcelp";
			}
			currentSource = source;
			this.player = Manager.createPlayer(getClass().getResourceAsStream(this.currentSource), mimeType);
			this.player.realize();
		}
    }
	
}
