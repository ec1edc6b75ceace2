package unnamed;

/**
 * Performs any action in a series of scripted actions (activate, deactivate), based on the amount
 * ...of elapsed time.
 */
public class TimedSequence extends Component
{
	// the time between event activations, in milliseconds.
	private long intervalMs;
	private int[] sequence;
	private int index;
	private long nextTime;
	
	/**
	 * Update the state of the object from the ResourceTokenizer.
	 */
	public final void update( ResourceTokenizer tokens )
		throws Exception
	{
		dirty = false;
		stateIndex = tokens.readInt();
		// The resource gives whole seconds: a value of 3 yields 3000 ms.
		intervalMs = 1000L * tokens.readInt();
		int seqCount = tokens.readInt();
			
		// A negative count throws NegativeArraySizeException. Zero gives an empty sequence that
		// never advances.
		sequence = new int[ seqCount ];
			
		for( int ii = 0; ii < seqCount; ii += 1 )
			sequence[ ii ] = tokens.readInt();
		
		// begin at the first item in the sequence;
		// schedule the next one.
		index = 0;
		nextTime = System.currentTimeMillis() + intervalMs;
	}
	
	
	public final boolean onKeyPressed( int keyCode )
		throws Exception
	{
		return true;
	}
	
	
	public final void onFrame()
		throws Exception
	{
		advance();
	}

	
	// advance to the next item in the sequence.
	private void advance()
	{
		// advance the sequence depending on the elapsed time
		if( index < sequence.length )
		{
			long curTime = System.currentTimeMillis();
			
			if ( curTime >= nextTime )
			{
				// set the time for the next check.
				nextTime = System.currentTimeMillis() + intervalMs;
				
				if ( index < sequence.length - 1 )
				{
					Component c = GameHost.context.findObject( sequence[ index ] );
					
					// disable the previous object in the sequence
					if ( null != c )
						c.active = false;
					
					// enable the next object in the sequence.
					index += 1;
					
					c = GameHost.context.findObject( sequence[ index ] );
					
					if ( null != c )
						c.active = true;
				}
				// The frame sequence has reached its end.  When the last frame expires, post
				// ...a sequence-end event.
				else
				{
					// Sent once, because index then moves past the end and later calls do nothing.
					GameHost.context.broadcastEvent( new CoreEvent( 1,
																  2 ));
					index += 1;
				}
			}
		}		
	}
	
	
	// Manually advance the sequence of the animation.
	public final static void advanceSequence( int stateIndex )
	{
		// Still gated by nextTime, so a call before the interval passes changes nothing.
		TimedSequence t = (TimedSequence)GameHost.context.findObject( stateIndex );
		
		if ( null != t )
			t.advance();
	}
}
