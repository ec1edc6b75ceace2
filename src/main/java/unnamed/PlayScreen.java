package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Formation.FormationStep;

/**
 * The play-calling screen: a formation picker that draws the chosen
 * formation's player marks, then a play list that draws the chosen play's
 * routes on the field.
 */
public class PlayScreen extends Component {
	private GameManager match;

	// Runtime state.
	private boolean pickingFormation; // true while the formation picker is showing
	private boolean skipAllowed;   // soft key -6 opens the pause screen instead of the picker

	// Configuration read by update(): identity, field geometry, and colours.
	private int menuId;            // linked menu id
	private int itemId;            // linked menu-item id
	private RectShape field;
	private int teamColor;         // field colour for the picker, the side's team colour
	private int offX;              // where the offense's marks are centred on the field
	private int offY;
	private int defX;              // where the defense's marks are centred on the field
	private int defY;
	private int cellWidth;         // player mark dimensions and colour
	private int cellHeight;
	private int markColor;

	// Formations offered by the picker.
	private Vector formationOptions;

	// Player marks and labels of the picked formation.
	private Vector drawables;
	private TextLabel2 labelPool;

	private int playListColor;     // field colour while the play list is showing
	private int originX;           // where route marks are centred on the field
	private int originY;

	// Plays offered for the picked formation.
	private Vector playOptions;

	// Player marks and scrimmage lines of the play view.
	private Vector fieldMarks;

	// Route lines, route marks and route end markers of the chosen play.
	private Vector segments;
	private Vector markers;
	private Vector lineMarkers;
	private TextLabel2 numberPool;
	private Formation formation;

	private int dotSize;           // play-view mark dimensions and colour
	private int dotHeight;
	private int dotColor;
	private int colorA;            // route mark outline and fill
	private int colorB;
	private int lineColor;
	private int highlightColor;    // the focused route
	private int scrimmageColor;    // the scrimmage lines

	private boolean fullHud;       // selects which HUD indicator is raised
	private boolean showLabels;    // number the drawn player marks

	/**
	 * Reads the configuration block and allocates the mark lists.
	 */
	public final void update( ResourceTokenizer data )
			throws Exception {
		dirty = true;

		stateIndex = data.readInt();      // param 0 — this state
		match = GameManager.getInstance();

		menuId = data.readInt();      // param 1 — linked menu ID
		itemId = data.readInt();      // param 2 — linked menu-item ID

		// The label pool is only a template that is copied for each number label, so the pool
		// itself is switched off.
		labelPool = (TextLabel2) GameHost.context.findObject( data.readInt() );  // param 3
		GameHost.context.removeObject( labelPool, false );

		field = (RectShape) GameHost.context.findObject( data.readInt() );  // param 4

		// Side 1 takes the home roster's colour; any other side takes the away roster's.
		teamColor = ( 1 == match.gameData.userSide
		        ? match.homeRoster.value
		        : match.awayRoster.value );

		field.value = 999;
		Component.setValue( data.readInt(), 1000 );  // param 5

		skipAllowed = data.readBoolean(); // param 6

		offX = data.readInt();  // param 7
		offY = data.readInt();  // param 8
		defX = data.readInt();  // param 9
		defY = data.readInt();  // param 10
		cellWidth = data.readInt();  // param 11
		cellHeight = data.readInt();  // param 12
		markColor = data.readHex();  // param 13
		playListColor = data.readHex();  // param 14
		originX = data.readInt();  // param 15
		originY = data.readInt();  // param 16
		dotSize = data.readInt();  // param 17
		dotHeight = data.readInt();  // param 18
		dotColor = data.readHex();  // param 19
		colorA = data.readHex();  // param 20
		colorB = data.readHex();  // param 21
		lineColor = data.readHex();  // param 22
		highlightColor = data.readHex();  // param 23
		scrimmageColor = data.readHex();  // param 24

		// Template that is copied for each key label drawn on a route end marker.
		numberPool = (TextLabel2) GameHost.context.findObject( data.readInt() );  // param 25

		fullHud = data.readBoolean();  // param 26

		showLabels = data.readBoolean();  // param 27

		match = GameManager.getInstance();
		// The route lists must exist before setActive(false) below, which empties them.
		segments = new Vector();

		markers = new Vector();

		lineMarkers = new Vector();

		// Empty until a formation with several plays opens the play view.
		fieldMarks = new Vector();

		value = 1;

		tickCount = 1;

		drawables = new Vector( 22 );
		// The screen starts hidden. This also empties every mark list, so it has to come after
		// they are allocated.
		setActive( false );
	}

	/** Activates every linked menu component that exists. */
	public final void onRemove()
			throws Exception {
		Component menu = GameHost.context.findObject( -9501 );

		if( null != menu ) {
			GameHost.context.removeObject( menu, true );
		}

		Component list = GameHost.context.findObject( -9510 );

		if( null != list ) {
			GameHost.context.removeObject( list, true );
		}

		menu = GameHost.context.findObject( -9500 );

		if( null != menu ) {
			GameHost.context.removeObject( menu, true );
		}

		list = GameHost.context.findObject( -9502 );

		if( null != list ) {
			GameHost.context.removeObject( list, true );
		}

		Component button = GameHost.context.findObject( -9512 );

		if( null != button ) {
			GameHost.context.removeObject( button, true );
		}

		button = GameHost.context.findObject( -9513 );

		if( null != button ) {
			GameHost.context.removeObject( button, true );
		}

		button = GameHost.context.findObject( -9543 );

		if( null != button ) {
			GameHost.context.removeObject( button, true );
		}

		Component hidden = GameHost.context.findObject( -9514 );

		if( null != hidden ) {
			GameHost.context.removeObject( hidden, true );
		}

		button = GameHost.context.findObject( -9515 );

		if( null != button ) {
			GameHost.context.removeObject( button, true );
		}

		button = GameHost.context.findObject( -9516 );

		if( null != button ) {
			GameHost.context.removeObject( button, true );
		}
	}

	/**
	 * Routes back and soft keys differently for the picker and play views.
	 */
	public final boolean onKeyPressed( int actionCode )
			throws Exception {
		// Returns false when the key was handled and true when it was not, including whenever the
		// screen is inactive.
		if( true == super.active ) {
			// Is the play list showing?
			if( false == this.pickingFormation ) {
				boolean unhandled = true;

				switch( actionCode ) {
					// In the play list, -8 goes back to the formation picker.
					case -8:
						this.showPlacement();
						unhandled = false;
						break;

					case -7:

						// Push the pause
						if( true == match.pushScreen( new ResourceNode( "pause.txt", match.screen, true ), false ) ) {
							MatchScreen.pauseIfRunning();
							GameHost.context.broadcastEvent( new CoreEvent( 1, 1, this.stateIndex ) );
							unhandled = false;
						}

						break;

					// Back
					case 8:
					// Back pops the screen; if nothing was popped, the key counts as unhandled.
					case 53:

						// Go back if there is somewhere to go back to
						if( true == match.popScreen() ) {
							GameHost.context.broadcastEvent( new CoreEvent( 1, 1, this.stateIndex ) );
							unhandled = false;
						}

						break;

					case -6:

						// With skip off, -6 behaves like -8 and returns to the picker.
						if( true == this.skipAllowed ) {
							// Push the pause
							if( true == match.pushScreen( new ResourceNode( "pause.txt", match.screen, true ), false ) ) {
								MatchScreen.pauseIfRunning();
								GameHost.context.broadcastEvent( new CoreEvent( 1, 1, this.stateIndex ) );
								unhandled = false;
							}
						} else {
							this.showPlacement();
							unhandled = false;
						}

						break;

					default :
						break;
				}

				return unhandled;
			} else if( ( 8 == actionCode ) || ( 53 == actionCode ) ) {
				// If the play list was opened
				if( true == this.loadPlays() ) {
					// With several plays, the play list is now showing. With one play loaded or no
					// formation picked, back falls through and leaves the screen.
					return false;
				}

				// Go back if there is somewhere to go to
				if( true == match.popScreen() ) {
					GameHost.context.broadcastEvent( new CoreEvent( 1, 1, this.stateIndex ) );
				}

				return false;
			}
			// Is this a soft key?
			else if( ( -6 == actionCode ) || ( -7 == actionCode ) || ( -8 == actionCode ) ) {
				// Push the pause
				if( true == match.pushScreen( new ResourceNode( "pause.txt", match.screen, true ), false ) ) {
					MatchScreen.pauseIfRunning();
					GameHost.context.broadcastEvent( new CoreEvent( 1, 1, this.stateIndex ) );
				}

				// Every soft key in the picker opens the pause screen, and the key counts as
				// handled even if nothing was pushed.
				return false;
			}
		}

		return true;
	}

	/**
	 * Picks a formation or a play from the linked menu, leaves the screen, or
	 * reopens the pause screen, depending on the event.
	 */
	public final boolean onPointer( CoreEvent event )
			throws Exception {
		if( true == super.active ) {
			// Type 4 is a menu event; subtype 3 with the linked item id is a row selection.
			if( 4 == event.type ) {
				// If the formation picker is showing
				if( this.pickingFormation ) {
					// Did something within the menu take place?
					if( this.menuId == event.intValue1 ) {
						match.screen.index = this.menuId;

						// If this was a item selection
						if( ( 3 == event.subtype ) && ( this.itemId == event.intValue2 ) ) {
							match.screen.slot = event.intValue3;

							TableRecord chosen = (TableRecord) this.formationOptions.elementAt( event.intValue3 );

							if( null != chosen ) {
								// Side 1 looks player numbers up in homePlayers and other sides
								// in awayPlayers, matching the colour choice in update().
								Hashtable port = ( 1 == match.gameData.userSide ? match.homePlayers : match.awayPlayers );
								Formation formation;
								// Record the chosen formation in the match's game data.
								if( match.gameData.userHasBall() ) {
									// An id missing from the file gives null. buildPlayers then
									// only clears the marks, and the null stored below makes back
									// leave the screen instead of opening plays.
									formation = Formation.loadFormation( chosen.kind, GameHost.midlet.getResourcePath( "OffFormations.txt" ) );
									this.buildPlayers( formation, port, this.offX, this.offY );
								} else {
									formation = Formation.loadFormation( chosen.kind, GameHost.midlet.getResourcePath( "DefFormations.txt" ) );
									this.buildPlayers( formation, port, this.defX, this.defY );
								}

								match.gameData.formation = formation;
							}

							return false;
						}
					}
				}
				// Else, it was the play view
				else {
					// Was a play selection made?
					if( ( this.menuId == event.intValue1 ) && ( 3 == event.subtype ) && ( this.itemId == event.intValue2 ) ) {
						this.playPlay( event.intValue3 );
						return false;
					}
				}
			} else if( ( 1 == event.type ) && ( 0 == event.subtype ) ) {
				// Type 1 subtype 0 hides this screen, which empties the mark lists, before the
				// match screen is refreshed.
				this.setActive( false );
				GameManager.beginBusy();

				// Setup the screen
				MatchScreen screen = (MatchScreen) GameHost.context.findObject( -9999 );
				screen.refresh();
				return false;
			} else if( ( 0 == event.type ) && ( 1 == event.subtype ) ) {
				// Push the pause
				if( true == match.pushScreen( new ResourceNode( "pause.txt", match.screen, true ), false ) ) {
					MatchScreen.pauseIfRunning();
					GameHost.context.broadcastEvent( new CoreEvent( 1, 1, this.stateIndex ) );
					return false;
				}
			}
		}

		return true;
	}

	/** Draws the formation marks in the picker, or the play view's marks, lines and markers. */
	public final void paint( Graphics graphics )
			throws Exception {
		if( true == super.active ) {
			// If this is the formations view
			if( true == this.pickingFormation ) {
				int count = this.drawables.size();
				for( int i = 0; i < count; ++i ) {
					Component mark = (Component) this.drawables.elementAt( i );
					mark.paint(graphics);
				}
			}
			// Else, it is the plays view
			else {
				// Route marks are drawn first, then player marks and scrimmage lines, then route
				// lines, then end markers; each later list draws over the earlier ones.
				int markerCount = this.markers.size();
				for( int i = 0; i < markerCount; ++i ) {
					Component mark = (Component) this.markers.elementAt( i );
					mark.paint(graphics);
				}

				int fieldCount = this.fieldMarks.size();
				for( int i = 0; i < fieldCount; ++i ) {
					Component mark = (Component) this.fieldMarks.elementAt( i );
					mark.paint(graphics);
				}

				int segmentCount = this.segments.size();
				for( int i = 0; i < segmentCount; ++i ) {
					Component mark = (Component) this.segments.elementAt( i );
					mark.paint(graphics);
				}

				int lineMarkerCount = this.lineMarkers.size();
				for( int i = 0; i < lineMarkerCount; ++i ) {
					Component mark = (Component) this.lineMarkers.elementAt( i );
					mark.paint(graphics);
				}
			}
		}
	}

	/**
	 * Shows or hides the linked menus and the HUD panel. On entry it opens the
	 * formation picker; on exit it clears the route lists and the formation marks.
	 */
	public final void setActive( boolean active )
			throws Exception {
		super.active = active;

		Component.setActive( -9501, active );

		Component.setActive( -9510, active );

		Component.setActive( -9500, active );

		Component.setActive( -9502, active );

		Component.setActive( -9512, active );

		Component.setActive( -9513, active );

		Component.setActive( -9514, active );

		Component.setActive( -9515, active );

		// -9516 is hidden here either way; only loadPlays shows it, when skip is off.
		Component.setActive( -9516, false );

		DownDistanceHud hud = (DownDistanceHud) GameHost.context.findObject( -9100 );

		// Was this set to active?
		if( super.active ) {
			// Set the state
			MatchScreen screen = (MatchScreen) GameHost.context.findObject( -9999 );
			screen.state = 3;

			if( null != hud ) {
				hud.setPanelRaised(false);

				// fullHud picks between activating the HUD and raising its stat indicator.
				if( this.fullHud ) {
					hud.setActive(true);
				} else {
					hud.setClockVisible(true);
				}
			}

			// Entering always reopens the formation picker.
			this.showPlacement();
			GameHost.context.repaint();
		} else {
			if( null != hud ) {
				hud.setPanelRaised(true);
				hud.setActive(false);
			}

			this.clearLists();

			// The count is read once, so removing index 0 that many times empties the vector.
			int count = this.drawables.size();
			for( int i = 0; i < count; ++i ) {
				this.drawables.removeElementAt( 0 );
			}

			GameHost.midlet.collectGarbage();
		}
	}

	/**
	 * Opens the formation picker: fills the linked menu with the side's
	 * formations and selects the remembered or yard-line based row.
	 */
	private void showPlacement()
			throws Exception {
		// With skip off, the picker shows -9514 and hides -9516; loadPlays swaps them.
		if( false == this.skipAllowed ) {
			Component.setActive( -9514, true );
			Component.setActive( -9516, false );
		}

		this.pickingFormation = true;

		this.field.fillColor = this.teamColor;
		// No play is held while a formation is being picked.
		match.gameData.play = null;

		// Show the formations list
		ItemRow list = (ItemRow) GameHost.context.findObject( this.menuId );

		if( null != list ) {
			ChoiceItem item = (ChoiceItem) list.findItem( this.itemId );

			// Offense picks from offFormations and defense from defFormations; onPointer indexes
			// the same vector by row.
			this.formationOptions = ( match.gameData.userHasBall() ? match.offFormations : match.defFormations );
			int count = this.formationOptions.size();
			item.setOptionCount( count );

			for( int i = 0; i < count; ++i ) {
				TableRecord chosen = (TableRecord) this.formationOptions.elementAt( i );
				item.setOption( i, chosen.name );
			}

			item.setVisibleParts( 1 >= count, true, false );
			item.enable();
			ItemRow.selectItem( this.menuId, this.itemId );

			// Put the menu on the selected row.
			int index = match.screen.slot;

			// -1 means no remembered row, so the row comes from the yard line. Offense at 65 gets
			// row 6, defense at 65 gets (65-10)/10 = 5, and defense at 30 gets row 3.
			if( -1 == index ) {
				if( ( false == match.gameData.userHasBall() ) && ( 50 <= match.gameData.yardLine ) ) {
					index = ( match.gameData.yardLine - 10 ) / 10;
				} else {
					index = ( match.gameData.yardLine ) / 10;
				}
			}

			// A negative yard line would give a negative row, and a row past the list falls back to 0.
			if( 0 > index || count <= index ) {
				index = 0;
			}

			Integer sel = new Integer( index );
			item.onMessage( sel );
		}
	}

	/**
	 * Builds one mark per formation placement, kept inside the field, plus an
	 * optional number label copied from the label pool.
	 */
	private void buildPlayers( Formation formation, Hashtable port, int startX, int startY ) {
		int halfCell = this.cellWidth >> 1;
		int markCount = this.drawables.size();
		// Formations of kind 70 use the wide scaling factor for every offset.
		boolean sideWide = ( null != formation ) && ( 70 == formation.kind );
		int step;

		// The count was read before removing, so this empties the list from the front.
		for( step = 0; step < markCount; ++step ) {
			this.drawables.removeElementAt( 0 );
		}

		if( null != formation ) {
			int stepCount = formation.steps.length;
			for( step = 0; step < stepCount; ++step ) {
				FormationStep placement = formation.steps[ step ];

				RectShape mark = new RectShape();

				mark.width = this.cellWidth;
				mark.height = this.cellHeight;
				mark.filled = true;
				mark.borderColor = this.markColor;
				mark.fillColor = this.markColor;
				mark.active = true;

				// Marks are centred on the start point. x is then clamped to 1 ..
				// field.width-2-cellWidth.
				mark.x = startX - halfCell + scale( placement.offsetX, sideWide );
				if( 1 > mark.x ) {
					mark.x = 1;
				} else if( ( this.field.width - 2 - this.cellWidth ) < mark.x ) {
					mark.x = ( this.field.width - 2 - this.cellWidth );
				}

				// A positive offsetY moves the mark up the screen. y is clamped to field.y+1 ..
				// field.y+field.height-2-cellHeight.
				mark.y = startY - halfCell - scale( placement.offsetY, sideWide );
				if( ( this.field.y + 1 ) > mark.y) {
					mark.y = this.field.y + 1;
				} else if( ( this.field.y + this.field.height - 2 - this.cellHeight ) < mark.y) {
					mark.y = this.field.y + this.field.height - 2 - this.cellHeight;
				}

				this.drawables.addElement( mark );

				// Labels appear only in mode 1 with showLabels. The list is sized for 22 entries:
				// 11 marks plus 11 labels.
				if( ( 1 == match.settings.userSide ) && this.showLabels )  {

					PlayerRecord player = PlayerRecord.find(placement.playerId, port );

					TextLabel2 number = (TextLabel2) this.labelPool.copy();

					number.setText( Integer.toString( player.number ) );

					// Centres the label in the cell using the template's own offset. For example,
					// cellWidth 12, template x 0 and width 6 give an inset of 3. A label wider
					// than the cell gets no inset.
					int inset = ( this.cellWidth - number.x - number.width ) >> 1;

					number.x += ( ( 0 < inset ) ? inset : 0 ) + mark.x;
					number.y += mark.y;

					this.drawables.addElement( number );
				}
			}
		}
	}

	// Scales a formation offset to field pixels by the field width; wide formations and far offsets use other factors.
	private int scale( short offset, boolean wide ) {
		// Uses integer arithmetic with truncation. For a 176-pixel field: the wide kind gives
		// 176*170/100 = 299, so offset 20 becomes 59. Offsets within -39..39 use 142%, so 20
		// becomes 49. Farther offsets use 85%, so 50 becomes 74.
		int fieldWidth = this.field.width;

		return ( wide
		        ? ( offset * ( fieldWidth * 170 / 100 ) / 100 )
		        : ( ( ( 40 > offset ) && ( -40 < offset ) )
		          ? ( offset * ( fieldWidth * 142 / 100 ) / 100 )
		          : ( offset * ( fieldWidth * 85 / 100 ) / 100 ) ) );
	}

	// Scales a play-view offset to field pixels by the field width.
	private int scaleY( short yards ) {
		// Uses the same 85% factor as far formation offsets. For width 176, 30 becomes 149*30/100
		// = 44 pixels.
		return ( yards * ( this.field.width * 85 / 100 ) / 100 );
	}

	/**
	 * Switches to the play view for the picked formation. With more than one
	 * play the play list is shown and true returned; otherwise the single play
	 * is loaded into the game data.
	 */
	private boolean loadPlays()
			throws Exception {
		// With no formation picked nothing changes and false is returned, so the caller leaves the
		// screen.
		if( null != match.gameData.formation ) {
			if( false == this.skipAllowed ) {
				Component.setActive( -9514, false );

				Component.setActive( -9516, true );
			}

			this.formation = match.gameData.formation;

			// pickingFormation stays false from here on, even when a single play is loaded and false is
			// returned.
			this.pickingFormation = false;

			this.clearLists();

			// Is there a play list to display?
			if( 1 < this.formation.values.length )
			{
				// Several plays open the play-list view. A single play skips the list and is
				// loaded straight into the game data.
				this.field.fillColor = this.playListColor;

				this.buildLines(this.field.x, this.field.width );

				// Show the play list
				ItemRow list = (ItemRow) GameHost.context.findObject( this.menuId );

				if( null != list ) {
					ChoiceItem item = (ChoiceItem) list.findItem( this.itemId );
					Vector chain = ( match.gameData.userHasBall() ? match.offPlays : match.defPlays );
					// Plays are filtered by the formation's kind from the side's chain:
					// offPlays for offense, defPlays for defense.
					this.playOptions = TextRecord.filterByFormation( match.gameData.formation.kind, chain );
					int count = this.playOptions.size();
					item.setOptionCount( count );
					if( 0 < count ) {
						for( int i = 0; i < count; ++i ) {
							TextRecord chosen = (TextRecord) this.playOptions.elementAt( i );
							item.setOption( i, chosen.text );
						}

						item.enable();
						ItemRow.selectItem( this.menuId, this.itemId );
						// The starting row is the yard line's last digit, falling back to row 0
						// when that is past the list. For yard line 37, 5 plays give row 0 and 8
						// plays give row 7.
						int slot = ( match.gameData.yardLine % 10 );

						if( slot > ( count - 1 ) ) {
							slot = 0;
						}

						Integer sel = new Integer( slot );

						item.onMessage( sel );
					}

					item.setVisibleParts( 1 >= count, true, false );
				}

				// Returns true even when the filtered list is empty.
				return true;
			} else  {
				match.gameData.play = DataBlock.findRecord(this.formation.values[0], ( match.gameData.userHasBall() ? GameHost.midlet.getResourcePath("OffPlays.txt") : GameHost.midlet.getResourcePath("DefPlays.txt") ));
			}
		}

		return false;
	}

	/** Builds the play view's player marks and the two scrimmage lines across the field. */
	private void buildLines(int leftX, int fieldWidth) {
		// Holds one mark per formation placement, followed by the two scrimmage lines.
		this.fieldMarks = new Vector( 11 );
		int halfLine = this.dotSize >> 1;

		int rowCount = this.formation.steps.length;
		for( int row = 0; row < rowCount; ++row ) {
			FormationStep placement = this.formation.steps[ row ];
			RectShape original = new RectShape();

			original.x = this.originX - halfLine + scaleY( placement.offsetX );
			original.y = this.originY - halfLine - scaleY( placement.offsetY );
			original.width = this.dotSize;
			original.height = this.dotHeight;
			original.filled = true;
			original.borderColor = this.dotColor;
			original.fillColor = this.dotColor;
			original.active = true;

			this.fieldMarks.addElement(original);
		}

		// One line is drawn at originY and a second scaleY(30) pixels above it, both in
		// scrimmageColor.
		this.fieldMarks.addElement( newSegment( leftX + 1, this.originY, fieldWidth - 2, this.originY, this.scrimmageColor ) );
		this.fieldMarks.addElement( newSegment( leftX + 1, this.originY - scaleY( (short) 30 ), fieldWidth - 2, this.originY - scaleY( (short) 30 ), this.scrimmageColor ) );
	}

	/**
	 * Loads the chosen play into the game data and builds the routes of its
	 * players.
	 */
	private void playPlay( int index )
			throws IOException {
		if( null == this.playOptions ) {
			return;
		}

		// An index past the list falls back to the first play.
		TextRecord option = ( index < this.playOptions.size() ? (TextRecord) this.playOptions.elementAt( index ) : (TextRecord) this.playOptions.elementAt( 0 ) );
		DataBlock play = null;

		if( null != option ) {
			play = DataBlock.findRecord( option.type, ( match.gameData.userHasBall() ? GameHost.midlet.getResourcePath( "OffPlays.txt" ) : GameHost.midlet.getResourcePath( "DefPlays.txt" ) ) );
			// When an option exists, the game data takes its record, even if that record is null.
			match.gameData.play = play;
		}

		if( null != play ) {
			this.clearLists();

			if( null != play.data ) {
				int orderCount = play.data.length;
				int routeCount = play.slots.length;
				// The route whose id equals order[0] is the focused one. For kind 1, order[0] only
				// names that route and gets no slot of its own.
				byte first = play.data[ 0 ];

				// The slot number becomes the key for that route's end-marker label.
				for( int slot = ( 1 == play.kind ? 1 : 0 ); slot < orderCount; ++slot ) {
					int search = 0;
					byte routeId = play.data[ slot ];

					// A -1 entry in order marks a slot without a route.
					if( -1 != routeId ) {
						PointTable route;

						// Look the route up by its id.
						for( route = play.slots[ 0 ]; ( search < routeCount ) && ( route.kind != routeId ); route = play.slots[ search ], ++search ) {
						}

						// The lookup loop can end on the count while route holds the last entry
						// untested, so the id is checked here; an id with no route draws nothing.
						if( route.kind == routeId ) {
							this.buildRoute( route, play.kind, slot, routeId == first );
						}
					}
				}
			} else if( 3 == play.kind ) {
				// Kind 3 plays without an order draw every route unkeyed, and so without end
				// markers.
				int routeCount = play.slots.length;

				for( int slot = 0; slot < routeCount; ++slot ) {
					this.buildRoute( play.slots[ slot ], play.kind, -1, false );
				}
			}
		}
	}

	// Removes the route lines, route marks and route end markers.
	private void clearLists() {
		int count = this.segments.size();
		for( int row = 0; row < count; ++row ) {
			this.segments.removeElementAt( 0 );
		}

		count = this.markers.size();
		for( int row = 0; row < count; ++row ) {
			this.markers.removeElementAt( 0 );
		}

		count = this.lineMarkers.size();
		for( int row = 0; row < count; ++row ) {
			this.lineMarkers.removeElementAt( 0 );
		}
	}

	// Finds the formation placement for one player id (null when the formation has none).
	private FormationStep findEntry( byte playerId ) {
		FormationStep result = null;
		int count = this.formation.steps.length;

		for( int row = 0; ( null == result ) && ( row < count ); ++row ) {
			result = this.formation.steps[ row ];

			if( result.playerId != playerId ) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Builds one route from its player's placement: route marks, doubled line
	 * segments for each leg, and end markers at the start and end when a
	 * target key is given.
	 */
	private void buildRoute( PointTable entry, byte zone, int target, boolean focused ) {
		boolean done = false;
		// A player missing from the formation draws no route.
		FormationStep placement = this.findEntry( entry.kind );

		if( null != placement ) {
			int routeX = this.originX + scaleY( placement.offsetX );
			int routeY = this.originY - scaleY( placement.offsetY );

			// Keys above -1 get an end marker at the player's start point and another at the last
			// point reached.
			if( -1 < target ) {
				this.addMarker( routeX, routeY, target, zone, focused );
			}

			Vector points = entry.entries;

			if( null != points ) {
				int pointCount = points.size();

				for( int point = 0; ( point < pointCount ) && ( false == done ); ++point ) {
					RouteStep step = (RouteStep) points.elementAt( point );

					switch( step.op ) {
						case 20:
							// Op 20 ends the route only in zone 1; elsewhere it is passed over
							// like 25.
							done = ( 1 == zone );
							break;

						case 25:
							break;

						case 27:
						{
							// Op 27 adds a route mark at the current point, half as tall as wide
							// (dx 10 gives radii 10 and 5). It does not move the point.
							EllipseShape mark = new EllipseShape();

							mark.centerX = routeX;
							mark.centerY = routeY;
							mark.radiusX = step.arg;
							mark.radiusY = ( step.arg >> 1 );
							mark.filled = true;
							mark.outlineColor = this.colorA;
							mark.fillColor = this.colorB;
							mark.active = true;

							this.markers.addElement( mark );
						}

						break;

						// Op 51 draws a leg to the scaled point, in highlightColor when the route
						// is focused or the zone is 3.
						case 51:
						{
							int nextX = this.originX + scaleY( step.arg );
							int nextY = this.originY - scaleY( step.argY );

							// Each leg is drawn twice, the second copy one pixel to the left,
							// giving a two-pixel line.
							this.segments.addElement( newSegment( routeX, routeY, nextX, nextY, ( ( false == focused ) && ( 3 != zone ) ) ? this.lineColor : this.highlightColor ) );
							this.segments.addElement( newSegment( routeX - 1, routeY, nextX - 1, nextY, ( ( false == focused ) && ( 3 != zone ) ) ? this.lineColor : this.highlightColor ) );

							routeX = nextX;
							routeY = nextY;
						}

						break;

						case 52:
						{
							int nextX = this.originX + scaleY( step.arg );
							int nextY = this.originY - scaleY( step.argY );

							// Op 52 legs always use lineColor.
							this.segments.addElement( newSegment( routeX, routeY, nextX, nextY, this.lineColor ) );
							this.segments.addElement( newSegment( routeX - 1, routeY, nextX - 1, nextY, this.lineColor ) );

							routeX = nextX;
							routeY = nextY;
						}

						break;

						// Any other op ends the route.
						default:
							done = true;
							break;
					}
				}

				// The end marker is added only when the route has a point list.
				if( -1 < target ) {
					this.addMarker( routeX, routeY, target, zone, focused );
				}
			}
		}
	}

	// Maps a key id to its one-character label.
	private String keyLabel( int key ) {
		// Keys 1, 2 and 3 each have their own label; every other key, including 0 and anything
		// above 3, shows the same default.
		switch( key ) {
			case 1:
				return "*";

			case 2:
				return "0";

			case 3:
				return "#";

			default:
				return "5";
		}
	}

	// Creates one line shape.
	private LineShape newSegment( int x1, int y1, int x2, int y2, int color ) {
		LineShape segment = new LineShape();

		segment.x1 = x1;
		segment.y1 = y1;
		segment.x2 = x2;
		segment.y2 = y2;
		segment.active = true;

		segment.tickCount = 1;
		segment.color = color;

		return segment;
	}

	/**
	 * Adds a route end marker, highlighted when focused, and for group 1 the
	 * key label centred on it.
	 */
	private void addMarker( int centerX, int centerY, int key, byte group, boolean focused ) {
		EllipseShape original = new EllipseShape();

		original.centerX = centerX;
		original.centerY = centerY;
		original.radiusX = this.dotSize;
		original.radiusY = this.dotSize;
		original.filled = true;
		original.outlineColor = focused ? this.highlightColor : this.lineColor;
		original.fillColor = 0x000000;
		original.active = true;

		this.lineMarkers.addElement(original);

		// Only group 1 (the play kind passed down as zone) gets a label, centred by its width and
		// font height.
		if( 1 == group )  {
			TextLabel2 number = (TextLabel2) this.numberPool.copy();

			number.setText( keyLabel( key ) );
			number.active = true;

			number.x = centerX - ( number.width >> 1 );
			number.y = centerY - ( number.getFontHeight() >> 1 );

			this.lineMarkers.addElement( number );
		}
	}
}
