package unnamed;

import java.io.IOException;

/**
 * Team-selection screen: two choice lists in row 600 pick the home and away rosters. Lamps, gauges
 * and labels mirror the selected teams.
 */
public class MainScreen extends Component
{
	private GameManager state;
	
	// the table of available game teams.
	private TableEntry[] slots;
	
	// controls whether coin mode is enabled.
	private boolean coinMode;
	// controls whether alternate labels are used for the choice options.
	private boolean altLabels;
	
	
	/**
	 * Update the state of the object from the ResourceTokenizer.
	 */
	public final void update( ResourceTokenizer tokens )
		throws Exception
	{
		dirty = false;
		stateIndex = tokens.readInt();
		// Token order: stateIndex, coinMode, altLabels, then two coordinate pairs for sprites -60
		// and -61 read further down.
		coinMode = tokens.readBoolean();
		altLabels = tokens.readBoolean();

		// get a reference to our state manager.
		state = GameManager.getInstance();
		
		// read the current team selections.
		byte home = state.settings.homeIndex;
		byte away = state.settings.awayIndex;
		
		// set the configuration choice panels of the ItemRow which contains them (and the panels
		// ...themselves) to match the current game state.
		slots = state.rosters;
		
		// A roster is kept only when its id matches the stored index. This assumes each roster's
		// id equals its slot in rosters.
		if ( ( null == state.homeRoster ) || ( state.homeRoster.id != home ) )
			state.homeRoster = slots[ home ];
		
		if ( ( null == state.awayRoster ) || (state.awayRoster.id != away ) )
			state.awayRoster = slots[ away ];

		ItemRow config = (ItemRow)GameHost.context.findObject( 600 );
		
		if ( null != config )
		{
			// select the correct choice list
			selectPanel( config.getSelectedId() );

			// get references to the choice lists (and set it up once)
			ChoiceItem choiceHome = (ChoiceItem)config.findItem( 601 );
			// Items 601 and 603 must exist in row 600, and rosters must hold at least 32 entries
			// for the loop below.
			choiceHome.setOptionCount( 32 );
			ChoiceItem choiceAway = (ChoiceItem)config.findItem( 603 );
			choiceAway.setOptionCount( 32 );

			// set the options for home: and away:
			for( int ii = 0; ii < 32; ++ii )
			{
				TableEntry opt = slots[ ii ];
				
				choiceHome.setOption( ii, altLabels ? opt.description : opt.displayName );
				choiceAway.setOption( ii, altLabels ? opt.description : opt.displayName );
			}
			
			// set/display the starting values of the home and away teams.
			choiceHome.enable();
			// The roster id doubles as the option index, so it must lie in 0..31 or onMessage
			// throws.
			choiceHome.onMessage( new Integer( state.homeRoster.id ));
			choiceAway.enable();
			choiceAway.onMessage( new Integer( state.awayRoster.id ));
		}
		
		// set the initial gauge and lamp values.
		Component.setValue( 1, 1000 );
		Component.setValue( 20, 999 );
		Component.setValue( 21, 999 );

		// read in and set the positions of the home and away sprites, then show them.
		Sprite.setPosition( -60, tokens.readInt(), tokens.readInt() );
		Component.setActive( -60, true );
		
		// Java evaluates arguments left to right, so each pair is read in token order, first value
		// first.
		Sprite.setPosition( -61, tokens.readInt(), tokens.readInt() );
		Component.setActive( -61, true );
		
		// update the team graphics and gauges from the current selections.
		refreshSlots();
	}
	
	
	/**
	 * Returns false when the key is consumed here. Keys 49 and 51 are the keypad digits 1 and 3.
	 */
	public final boolean onKeyPressed( int keyCode )
		throws Exception
	{
		boolean dispatchEvent = true;
		
		switch( keyCode )
		{
			// switch to mode 1 (home team highlighted)
			case 49:
				state.settings.userSide = 1;
				refreshSlots();
				dispatchEvent = false;
				break;
						
			// switch to mode 3 (away team highlighted)
			case 51:
				state.settings.userSide = 3;
				refreshSlots();
				dispatchEvent = false;
				break;

			// switch to mode 2 (no team highlighted)
			case -9:
				state.settings.userSide = 2;
				refreshSlots();
				dispatchEvent = false;
				break;
						
			// keys which close this screen.
			case -8:
			case -6:
				state.popScreen();
				
				// Type 1, subtype 1 is the event that onPointer answers by hiding both team
				// sprites.
				GameHost.context.broadcastEvent( new CoreEvent( 
						           						   1,
						            					   1,
						            					   stateIndex ));
				dispatchEvent = false;
				break;

			// keys which should move into the game
			case -7:
			case 8:
			case 53:
				// Coin mode opens the coin screen without touching state.screen.kind. Only the
				// direct path marks the screen in-game before loading the game screen.
				if ( coinMode )
					state.pushScreen( new ResourceNode( 	"coin.txt",
															state.screen,
															true ),
									  false );
				else
				{
					// set the state of the shared screen object to "in-game".
					state.screen.kind = 1;
					
					state.pushScreen( new ResourceNode( "game.txt",
						    						  	state.screen,
						    						  	true ),
						    		  true );
				}
				
				GameHost.context.broadcastEvent( new CoreEvent( 
						           						   1,
						            					   1,
						            					   stateIndex ));
				dispatchEvent = false;
				break;
		}
				
		return dispatchEvent;
	}


	// handle selection and change events from the configuration row, and playback events.
	public final boolean onPointer( CoreEvent evt )
		throws Exception
	{
		// Row-600 events are consumed here. Any slot id other than 601 is treated as the away
		// list.
		if ( ( 4 == evt.type ) && ( 600 == evt.intValue1 ))
		{
			switch( evt.subtype )
			{
				case 0:
						selectPanel( evt.intValue2 );
						break;
						
				// The stored index changes only when the roster actually differs, but refreshSlots
				// runs either way.
				case 3:
					// figure out which roster and which index changed, then refresh the display.
					if ( 601 == evt.intValue2 )
					{
						// change the home team.
						if ( state.homeRoster.id != evt.intValue3 )
						{
							// update the home team's settings.
							state.homeRoster = slots[ evt.intValue3 ];
							
							// store the config for later use.
							state.settings.homeIndex = (byte)evt.intValue3;
						}
					}
					else
					{
						// change the away team.
						if ( state.awayRoster.id != evt.intValue3 )
						{
							// update the away team's settings.
							state.awayRoster = slots[ evt.intValue3 ];
							
							// store the config for later use.
							state.settings.awayIndex = (byte)evt.intValue3;
						}
					}

					refreshSlots();
					break;
			}
			
			return false;
		}
		
		// handle playback events.
		else if ( 1 == evt.type )
		{
			if ( 0 == evt.subtype )
				GameManager.beginBusy();
				
			else if ( 1 == evt.subtype )
			{
				Component.setActive( -60, false );
				Component.setActive( -61, false );
			}
		}
		
		return true;		
	}	

	
	//=============================================================================================
	// PRIVATE MEMBERS
	//=============================================================================================

	// Quickly updates the images displayed on the team selection.
	private void refreshSlots() 
		throws IOException
	{		
		// activate the lamps which correspond to the current game mode.
		switch( state.settings.userSide )
		{
			// Mode 1 lights lamps 70 and 72 and mode 3 lights 71 and 73. Mode 2 clears all four,
			// and any other mode leaves them unchanged.
			case 1:
				Sprite.setFrame( 70, 1 );
				Sprite.setFrame( 72, 1 );
				Sprite.setFrame( 71, 0 );
				Sprite.setFrame( 73, 0 );
				break;
		
			case 2:
				Sprite.setFrame( 70, 0 );
				Sprite.setFrame( 72, 0 );
				Sprite.setFrame( 71, 0 );
				Sprite.setFrame( 73, 0 );
				break;
			
			case 3:
				Sprite.setFrame( 70, 0 );
				Sprite.setFrame( 72, 0 );
				Sprite.setFrame( 71, 1 );
				Sprite.setFrame( 73, 1 );
				break;
			
			default:
				break;
		}

		// update the lamp, gauges, labels and icon of the home team.
		TableEntry teamDef = state.homeRoster;

		// A null roster leaves that side's display as it was.
		if ( null != teamDef )
		{
			setLampState( 20, teamDef.value );
			setSlotDisplay( 33, 
										34, 
										teamDef.value, 
										teamDef.offense );
			setSlotDisplay( 43, 
										44, 
										teamDef.value, 
										teamDef.defense );
			setSlotDisplay( 53, 
										54, 
										teamDef.value, 
										teamDef.kicking );

			// show the card representing this team.
			state.showIcon( false, teamDef.displayName );
		}

		// update the lamp, gauges, labels and icon of the away team.
		teamDef = state.awayRoster;
		
		if ( null != teamDef )
		{
			setLampState( 21, teamDef.value );
			setSlotDisplay( 35, 
										36, 
										teamDef.value, 
										teamDef.offense );
			setSlotDisplay( 45, 
										46, 
										teamDef.value, 
										teamDef.defense );
			setSlotDisplay( 55, 
										56, 
										teamDef.value, 
										teamDef.kicking );

			// show the card representing this team.
			state.showIcon( true, teamDef.displayName );
		}
	}	

	
	/**
	 * The label is set even when the gauge component is missing.
	 */
	private void setSlotDisplay( int meterId, int labelId, int colorIdx, int perc )
	{
		Gauge meter = (Gauge)GameHost.context.findObject( meterId );

		if ( null != meter )
		{
			meter.barColor = colorIdx;
			meter.value2 = perc;
		}

		// now set the value which is displayed in the label, so that the text and the
		// ...gauge appear in sync.
		TextLabel2.setTextById( labelId, Integer.toString( perc ));
	}
	
	
	private void setLampState( int lampId, int value )
	{
		RectShape p = (RectShape) GameHost.context.findObject( lampId );
		
		if ( null != p )
		{
			p.borderColor = value;
			p.fillColor = value;
		}
	}
	
	private void selectPanel( int selectedId )
	{
		// Any id other than 601 shows the second panel, including -1 when nothing is selected.
		if ( 601 == selectedId )
		{
			Component.setActive( 6015, true );
			Component.setActive( 6035, false );
		}
		else
		{
			Component.setActive( 6015, false );
			Component.setActive( 6035, true );
		}
	}
}
