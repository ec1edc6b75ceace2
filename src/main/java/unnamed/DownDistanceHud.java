/*
 * Drives an on-screen football scoreboard bar built from sprites and text labels, which update
 * resolves from the host context by id. onFrame acts as a one-second ticker. On each tick it
 * counts down the game and play clocks held in the shared gameData, posts an event when either
 * runs out, and rotates the bar text through down and distance, ball position and score. paint
 * only switches parts on or off for the current phase, and setPanelRaised moves the bar between
 * the top and bottom of the screen and lays its children out again. update must run first, since
 * it sets every field the other methods use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DownDistanceHud extends Component{

	/**
	 * Parts of the bar, each an object held by the host context and removed from it in onRemove.
	 */
	private Sprite titleLabel, clockFrame, possessionArrow, quarterLabel, teamLabel;
	private TextLabel downDistanceText, gameClockText, playClockText;
	/**
	 * Shared scratch buffer for the clock and down texts, cleared before each use.
	 */
	private StringBuffer statusBuffer;
	private RectShape greenbar; 
	/**
	 * panelRaised records whether the bar sits at the top; the two clock flags mirror gameData's
	 * running flags and decide whether onFrame counts down.
	 */
	private boolean panelRaised, clockRunning, playClockRunning;
	/**
	 * phase names the banner text the next switch will show (1 down and distance, 2 ball position,
	 * any other value the score); tick counts ticks until that switch.
	 */
	private int phase, tick;
	/**
	 * Time in milliseconds of the last clock tick.
	 */
	private long clockvalue;

	private GameManager game;
	private PlayerData gameData;
	
	private MatchScreen matchScreen;

	/**
	 * Reads saved state in a fixed order, resolving each part from an object id, so the order of
	 * reads must match the data.
	 */
	public final void update ( ResourceTokenizer data) throws Exception {
		dirty = true;
		stateIndex = data.readInt();
		tickCount = data.readInt();
		active = data.readBoolean();
		phase = data.readInt();
		titleLabel = (Sprite)GameHost.context.findObject( data.readInt());
		greenbar = (RectShape)GameHost.context.findObject( data.readInt());
		teamLabel = (Sprite)GameHost.context.findObject( data.readInt());
		clockFrame = (Sprite)GameHost.context.findObject( data.readInt());
		possessionArrow = (Sprite)GameHost.context.findObject( data.readInt());
		quarterLabel = (Sprite)GameHost.context.findObject( data.readInt());
		downDistanceText = (TextLabel)GameHost.context.findObject( data.readInt());
		gameClockText = (TextLabel)GameHost.context.findObject( data.readInt());		
		playClockText = (TextLabel)GameHost.context.findObject( data.readInt());	
		
		game = GameManager.getInstance();
		clockvalue = System.currentTimeMillis();

		clockRunning = false;
		playClockRunning = false;
		gameData = game.gameData;		
		gameData.playClock = game.gameData.playClock;
		
		tick = 0 ;
		statusBuffer = new StringBuffer(10);
		
		
		matchScreen = (MatchScreen) GameHost.context.findObject(-9999);
		
		//align clock on screen
		
		clockFrame.posX = GameHost.context.getWidth() - clockFrame.getFrameWidth() - 2;
		clockFrame.posY = GameHost.context.getHeight() - clockFrame.getFrameHeight() - 36;

				// The play clock digits sit 7 px right of and 6 px below the frame's corner.
				this.playClockText.x = this.clockFrame.posX + 2 + 5;
		this.playClockText.y = this.clockFrame.posY + 6;
		
		panelRaised = true;	

		GameHost.midlet.collectGarbage();
	
		// With panelRaised forced true, the first call lowers the bar and hides the title, and the
		// second raises it to the top. Both calls reach the layout step, which a single
		// setPanelRaised(true) would skip.
		setPanelRaised(false);
		setPanelRaised(true);
		
		
	}
	
	public final void onRemove () throws Exception{
		GameHost.context.removeObject ( titleLabel, true);
		GameHost.context.removeObject ( greenbar, true);
		GameHost.context.removeObject ( teamLabel, true);
		GameHost.context.removeObject ( clockFrame, true);
		GameHost.context.removeObject ( possessionArrow, true);
		GameHost.context.removeObject ( quarterLabel, true);
		GameHost.context.removeObject ( downDistanceText, true);
		
		GameHost.context.removeObject ( gameClockText, true);			
		GameHost.context.removeObject ( playClockText, true);		
	}
	

	public final void onFrame ()  throws Exception {

		// Nothing counts or rotates while the match screen is in state 1.
		if ( 1 != matchScreen.state ) {	
		
			long actT = System.currentTimeMillis() ;
			
			
			// At most one tick runs per call, and the tick time is set to now rather than advanced
			// by 1000, so a late frame also delays later ticks.
			if ( actT > clockvalue + 1000 ) {
				clockvalue = actT;
				if ( clockRunning ) {
					gameData.gameClock--;
					// When it runs out, the clock is clamped at 0, both running flags are cleared,
					// and event 1020 is posted with kind 1 and this component's state index.
					if ( 0 > gameData.gameClock ) {

						gameData.gameClock = 0;
						gameData.gameClockRunning = false;
						clockRunning = false;
						GameHost.context.postEvent (new CoreEvent ( 1020, 1, stateIndex ));					
					}
				
					if ( null != gameClockText ) {
						// Formats minutes and seconds, e.g. 125 gives 2, ':', pad zero, 5, that is
						// "2:05".
						int ss = ( gameData.gameClock % 60 );
						statusBuffer.delete(0,statusBuffer.length());
						statusBuffer.append( gameData.gameClock / 60 );
						statusBuffer.append( ':' );
						if (10 > ss)
							statusBuffer.append( '0' );
						statusBuffer.append( ss );
						
						gameClockText.setText( statusBuffer.toString() );
		
					}
				}
				
				if ( playClockRunning ) {
					gameData.playClock--;
					// Same run-out handling as the game clock, with event kind 2; the label shows
					// the count modulo 61.
					if ( 0 > gameData.playClock ) {
						gameData.playClock = 0;
						gameData.playClockRunning = false;
						playClockRunning = false;
						GameHost.context.postEvent (new CoreEvent ( 1020, 2, stateIndex ));					
					}
					if ( null != playClockText )
						playClockText.setText( Integer.toString( gameData.playClock % 61 ) );
				}
			
				// cycle the banner text: down and distance, ball position, score
				if ( active ) {
					// tick is reset to 1 after each switch, so it reaches 0 on the following tick
					// and the text changes once per tick, about once a second.
					tick--;
					if ( 0 >= tick ) {
						tick = 1;
						if ( 1 == phase ) {
							phase = 2;
							if ( null != downDistanceText) {
							
								statusBuffer.delete(0,statusBuffer.length());
								
								// A down outside 1 to 4 adds no prefix.
								switch ( gameData.down ) {
									case 1:{ statusBuffer.append( "1ST AND " ); } break;
									case 2:{ statusBuffer.append( "2ND AND " ); } break;
									case 3:{ statusBuffer.append( "3RD AND " ); } break;
									case 4:{ statusBuffer.append( "4TH AND " ); } break;
								}
								// Either of these firstDownZ values selects goal-to-go text. A bar
								// wider than 140 px gets full words, a narrower one gets
								// abbreviations.
								if ( 6553600 == gameData.firstDownZ || 0 == gameData.firstDownZ ) { 
									statusBuffer.append( ( 140 < greenbar.width ) ? "GOAL" : "GL" ); 
								} else if ( 0 < gameData.yardsToGo) { 
									statusBuffer.append( gameData.yardsToGo ); 
								} else { 
									statusBuffer.append( ( 140 < greenbar.width ) ? "INCHES" : "IN" ); 
								}
								downDistanceText.setText( statusBuffer.toString() );
							}
							
						} else if ( 2 == phase ) {
							phase = 3;
							
							if ( null != downDistanceText ) {
								int pos = gameData.yardLine;
								if ( 50 < pos )
									pos = 100 - pos;		
								if ( 1 >= pos )
									pos = 1;
								downDistanceText.setText( new StringBuffer().append( "BALL ON " ).append( pos ).toString() );
							}
						} else {
							phase = 1;
							if ( null != downDistanceText ) {
							
								if ( null != possessionArrow ) {
									// Puts the arrow just left of the label, with a 1 px gap.
									possessionArrow.posX = downDistanceText.x - ( possessionArrow.getFrameWidth() + 1 );
								}
								// In possession 1 the home part is set first only to read its width. The
								// label is moved just past it before the full score replaces the
								// text.
								if ( 1 == gameData.possession ) {
									downDistanceText.setText( new StringBuffer().append( game.homeRoster.displayName ).append( ' ' ).append( gameData.homeScore ).append( ' ' ).toString() );	
									
									if ( null != possessionArrow ) {
										// The net result is posX = label x + home part width,
										// which places the arrow between the home score and the
										// away name.
										possessionArrow.posX += downDistanceText.width + ( possessionArrow.getFrameWidth() + 1 );
									}							
								}
								downDistanceText.setText( new StringBuffer().append( game.homeRoster.displayName ).append( ' ' ).append( gameData.homeScore ).append( "  " ).append( game.awayRoster.displayName ).append( ' ' ).append( gameData.awayScore ).toString() );							
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws nothing with g and only sets visibility. Phase 1, which is set once the score is
	 * shown, also shows the possession arrow; phases 2 and 3 hide it, and other values change
	 * nothing.
	 */
	public final void paint ( Graphics g ) throws Exception {
		if ( active ) {
		 	switch( phase ) {
		 		case 1:{
		 			downDistanceText.active = true;
		 			// Quarter 1 to 4 selects frames 0 to 3, and any higher quarter selects frame 4.
		 			quarterLabel.frame = ( 5 > gameData.quarter )? ( gameData.quarter - 1 ) : 4;
		 			quarterLabel.active = true;
		 			gameClockText.active = true;		 			
					possessionArrow.active = true;
				} break;
				case 2:
				case 3:{
		 			downDistanceText.active = true;
		 			quarterLabel.frame = ( 5 > gameData.quarter )? ( gameData.quarter - 1 ) : 4;
		 			quarterLabel.active = true;
		 			gameClockText.active = true;		 			
					possessionArrow.active = false;
				} break;
			}
		}
	}

	/**
	 * Returns the banner to down and distance with no goal-to-go check. Because tick is 0 and
	 * phase is 1, the next tick rewrites the same down text before rotating on. Both clock labels
	 * are also refreshed from gameData.
	 */
	public final void resetPlay () {
		tick = 0;
		phase = 1;
		if ( null != downDistanceText ) {	
			statusBuffer.delete(0,statusBuffer.length());
			// When situation is 4, the down text is left empty.
			if ( 4 != matchScreen.gameState.situation ) {
				switch ( gameData.down ) {
					case 1:{ statusBuffer.append( "1ST AND " ); } break;
					case 2:{ statusBuffer.append( "2ND AND " ); } break;
					case 3:{ statusBuffer.append( "3RD AND " ); } break;
					case 4:{ statusBuffer.append( "4TH AND " ); } break;
				}
				if ( 0 < gameData.yardsToGo ) { 
					statusBuffer.append( gameData.yardsToGo ); 
				} else { 
					statusBuffer.append( ( 140 < greenbar.width ) ? "INCHES" : "IN" ); 
				}
			}
			downDistanceText.setText( statusBuffer.toString() );
		}
		
		playClockText.setText( Integer.toString( gameData.playClock % 61 ) );
		int ss = ( gameData.gameClock % 60 );
		statusBuffer.delete(0,statusBuffer.length());
		statusBuffer.append( gameData.gameClock / 60 );
		statusBuffer.append( ':' );
		if (10 > ss)
			statusBuffer.append( '0' );
		statusBuffer.append( ss );
		
		gameClockText.setText( statusBuffer.toString() );		
	}

	/**
	 * The title is shown along with the rest, although lowering the panel hides it; the banner
	 * rotation restarts at phase 1.
	 */
	public final void setActive ( boolean set) {
		active = set;
		setClockVisible( active );
		titleLabel.active = active;
		greenbar.active = active;
		teamLabel.active = active;
		possessionArrow.active = active;
		quarterLabel.active = active;
		downDistanceText.active = active;
		gameClockText.active = active;	
		tick = 0;
		phase = 1;
	}
	
	/**
	 * Refills the game clock to quarterSeconds and redisplays it without changing whether it runs.
	 */
	public final void resetGameClock () {
		gameData.gameClock = gameData.quarterSeconds;
		if ( null != gameClockText ) {
			int ss = ( gameData.gameClock % 60 );
			statusBuffer.delete(0,statusBuffer.length());
			statusBuffer.append( gameData.gameClock / 60 );
			statusBuffer.append( ':' );
			if (10 > ss)
				statusBuffer.append( '0' );
			statusBuffer.append( ss );
			
			gameClockText.setText( statusBuffer.toString() );

		}
	}
	
	public final int getGameClockSeconds () {
		return gameData.gameClock;	
	}

	public final void startGameClock () {
		// Resetting the tick time makes the first decrement come at least a second after the
		// start.
		clockvalue = System.currentTimeMillis();
		clockRunning = true;
		gameData.gameClockRunning = true;
	}

	public final void stopGameClock () {
		clockRunning = false;
		gameData.gameClockRunning = false;
	}
	
	/**
	 * Affects only the clock frame and play clock label; the game clock label follows setActive.
	 */
	public final void setClockVisible ( boolean set) {
		if ( null != clockFrame ) {
			clockFrame.active = set;
		}
		
		if ( null != playClockText ) {
			playClockText.active = set;
		}
	}
	
	/**
	 * Sets gameData's play clock; the countdown begins on the next tick.
	 */
	public final void startPlayClock ( byte value) {
		gameData.playClock = value;
		gameData.playClockRunning = true;
		playClockRunning = true;
	}
	
	public final void stopPlayClock () {
		playClockRunning =false;
		gameData.playClockRunning = false;
	}

	/**
	 * Moves the bar only on a real change. Lowering puts it 14 px above the bottom and hides the
	 * title; raising puts it at y 6 without showing the title again. Either move re-lays out the
	 * children on the bar.
	 */
	public final void setPanelRaised ( boolean set) {
		boolean reset = false;
		if ( ( ! set ) && panelRaised ) {
			titleLabel.active = false; 
			greenbar.y = GameHost.context.getHeight() - greenbar.height - 14;
			panelRaised = false;
			reset = true;
		} else if ( set && !panelRaised ) {
			greenbar.y = 6;
			panelRaised = true;
			reset = true;
		}
		if ( reset) {
			teamLabel.posY = 	greenbar.y + 2;
			// Centres vertically, e.g. a 20 px bar and an 8 px arrow give y + 10 - 4 = y + 6.
			possessionArrow.posY = 	greenbar.y + ( ( greenbar.height >> 1) - ( possessionArrow.getFrameHeight() >> 1 ) );
			quarterLabel.posY = 	greenbar.y + 4;
			downDistanceText.y = (greenbar.y + ( ( greenbar.height >> 1) - ( downDistanceText.getFontHeight() >> 1 ) ) );
			// Centres the game clock text on the team label, 1 px lower.
			gameClockText.y = teamLabel.posY + ( (teamLabel.getFrameHeight() >> 1) - (gameClockText.getFontHeight() >> 1) + 1 );			
		}
	}

}
