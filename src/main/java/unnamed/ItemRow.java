package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A row of EntityBase items laid end to end: direction 0 stacks them vertically by height,
 * direction 1 horizontally by width. All items shift together so the selected one stays fully
 * inside the width by height viewport.
 */
public class ItemRow extends Component
{
	public int originX, originY, width, height;
	public int direction;
	public boolean wrap;
	public Vector items;
	/**
	 * selected is an index into items, negative when nothing is selected. offsetX holds the
	 * running vertical layout position and offsetY the horizontal one.
	 */
	public int selected, offsetY, offsetX;
	
	// event listeners
	private int[] listenerIds;
	// the last visible item count sent to listeners
	private int lastVisibleCount;
	
	public void update( ResourceTokenizer tokens )
		throws Exception
	{
		dirty = true;
		
		// update the component state by reading in the values from the tokenizer
		stateIndex = tokens.readInt();
		originX = tokens.readInt();
		originY = tokens.readInt();
		width = tokens.readInt();
		height = tokens.readInt();
		tickCount = tokens.readInt();
		super.active = tokens.readBoolean();
		direction = tokens.readInt();
		wrap = tokens.readBoolean();
		selected = tokens.readInt();
		
		// populate the listener ids
		int listenerCount = tokens.readInt();
		// A count of zero or less reads no ids and leaves listenerIds as it was.
		if ( 0 < listenerCount )
		{
			listenerIds = new int[ listenerCount ];
			
			for( int ii = 0; ii < listenerCount; ++ii )
				listenerIds[ ii ] = tokens.readInt();
		}
		
		// initialise the item list, scroll positions, and the visible item count.
		items = new Vector();
		// The list starts empty, so layout restarts at 0 and the next paint reports any nonzero
		// visible count.
		offsetY = offsetX = lastVisibleCount = 0;
	}
	
	
	public void onFrame()
		throws Exception
	{
		if ( super.active )
		{
			// Make all child items inactive
			int itemCount = items.size();
			
			for( int ii = 0; ii < itemCount; ii += 1 )
			{
				EntityBase item = (EntityBase)items.elementAt( ii );
				item.tick();
			}
		}
	}
	
	
	/**
	 * Returns true when the key should still reach other handlers. The selected item sees the key
	 * first, and the row moves its selection only if the item passes the key on. Keys 1/6 and 2/5
	 * match the MIDP game actions UP/DOWN and LEFT/RIGHT. Keys 50/56 and 52/54 are the keypad
	 * digits 2/8 and 4/6.
	 */
	public final boolean onKeyPressed( int keyCode )
		throws Exception
	{
		boolean dispatchKeyEvent = true;
		
		// Call the key event handler of the currently-selected Entity instance 
		if ( super.active )
		{
			if ( 0 != items.size() && -1 < selected )
			{
				// With no item selectable nothing is selected, and the key goes straight to the row.
				EntityBase item = (EntityBase)items.elementAt( selected );
				
				if ( null != item )
					dispatchKeyEvent = item.respondTo( keyCode );
			}

			// ...If the keypress gets this far, call the row scroll handler.			
			if ( dispatchKeyEvent )
			{
				switch( keyCode )
				{
					case 1:
					case 50:
						if ( 0 == direction )
						{
							selectPrevious();
							dispatchKeyEvent = false;
						}
						break;
						
					case 6:
					case 56:
						if ( 0 == direction )
						{
							selectNext();
							dispatchKeyEvent = false;
						}
						break;
						
					case 2:
					case 52:
						if ( 1 == direction )
						{
							selectPrevious();
							dispatchKeyEvent = false;
						}
						break;
						
					case 5:
					case 54:
						if ( 1 == direction )
						{
							selectNext();
							dispatchKeyEvent = false;
						}
						break;
				}
			}
		}
		
		return dispatchKeyEvent;
	}

	
	/**
	 * Only items lying entirely inside the viewport are painted. With width 100, an item at
	 * screenX 80 with width 30 reaches 110 and is skipped.
	 */
	public final void paint( Graphics g )
		throws Exception
	{
		if ( super.active )
		{
			int itemCount = items.size();
			int drawnCount = 0;

			// walk through the list of items and paint the ones that are onscreen.
			for( int ii = 0; ii < itemCount; ii += 1 )
			{
				EntityBase item = (EntityBase)items.elementAt( ii );
				
				if ( 
					(0 <= item.screenX ) && ( width >= (item.screenX + item.width )) &&
					(0 <= item.screenY ) && ( height >= (item.screenY + item.height)) )
				{
					item.paintAt( g, originX, originY );
					drawnCount += 1;
				}
			}
			
			// if the number of items painted differs from the last time it was painted, update the listeners.
			if ( drawnCount != lastVisibleCount )
			{
				// This event (type 5, subtype 1) fires only when the visible count changes, not on
				// every paint.
				notifyListeners( new CoreEvent( 5,
				    							1,
				    							stateIndex,
				    							drawnCount ));
				lastVisibleCount = drawnCount;
			}
		}	
	}
	
	
	/**
	 * The new item goes at the current end of the row. It becomes the selection only if none is
	 * set and its isDone() is true.
	 */
	public final void addItem( EntityBase item )
		throws Exception
	{
		// add the item to the list, select it if it's selectable and hasn't been selected yet
		items.addElement( item );
		if( 0 > selected && item.isDone() )
			selected = items.size()-1;
		else if( items.size() == selected )
			item.isDone();
		
		// explicitly set the (scroll-relative) position of the item
		item.setScreenX( offsetY );
		item.setScreenY( offsetX );
		
		// make the item's orientation match that of the row.
		item.depth = direction;
		
		// recalculate the scroll offset according to the dimensions of the item
		if ( 0 == direction )
			offsetX += item.height;
		else if ( 1 == direction )
			offsetY += item.width;
			
		// update the event listeners with the new item count
		notifyListeners( new CoreEvent( 5,
										0,
										stateIndex,
										items.size() ));
	}
	
	
	
	/**
	 * Return the ID of the selected item, or -1 if there is no item selected.
	 */
	public final int getSelectedId()
	{
		int id = -1;
		
		if ( 0 <= selected )
		{
			Component item = (Component)items.elementAt( selected );
			
			if ( null != item )
				id = item.stateIndex;
		}
		
		return id;
	}
	
	
	/**
	 * Scans from the end, so with duplicate ids the most recently added item wins. Returns null
	 * when no id matches.
	 */
	public final EntityBase findItem( int id )
	{
		EntityBase item = null;
		
		for( int ii = items.size()-1; (0 <= ii) && (null == item); ii -= 1 )
		{
			item = (EntityBase)items.elementAt( ii );
			
			if ( (null != item) && (item.stateIndex != id) )
				item = null;
		}
		
		return item;
	}
	
	
	// Update the components that listen to this one.
	public final void notifyListeners( CoreEvent evt )
		throws Exception
	{
		// Listener ids are resolved on every call and ids with no component are skipped. Events
		// arrive through each listener's onPointer.
		if ( null != listenerIds )
		{
			int listenerCount = listenerIds.length;
			
			for( int ii = 0; ii < listenerCount; ++ii )
			{
				Component c = GameHost.context.findObject( listenerIds[ ii ] );
			
				if ( null != c )
					c.onPointer( evt );
			}
		}
	}
	
	
	// changes the value of 'selected' and makes the needed changes in the item list.
	// scrolls toward the previous item.
	private void selectPrevious()
		throws Exception
	{
		EntityBase item = null;
		int itemCount = items.size();

		// An empty row has nothing to select.
		if ( 0 == itemCount )
			return;

		// If there is yet to be a selected selection, choose the first one. 
		if ( -1 < selected )
		{
			EntityBase oldItem = (EntityBase)items.elementAt( selected );
			oldItem.deselect();
		}
		else
			selected = 0;
		
		// if wrapping is not enabled, stop at the first item.
		int scanStopIndex = (wrap) ? selected : 0;
		// Without wrap the scan stops at index 0. With wrap it stops on returning to the start
		// index. Example with wrap, 4 items and selected 1: indices 0, 3 and 2 are tried, then 1
		// is tested after the loop.
		selected -= 1;

		if ( !wrap && (0 > selected) )
			selected = 0;

		// scan the list until a selectable item is found
		boolean foundFocus = false;
		
		while(( !foundFocus ) && ( scanStopIndex != selected ) )
		{
			if ( -1 == selected )
				selected = wrap ? itemCount-1 : 0;
			
			item = (EntityBase)items.elementAt( selected );
			foundFocus = item.isDone();
			
			// With wrap, stepping back from 0 goes to the last index, so the scan meets its stop
			// index even when that is the last one.
			if ( !foundFocus )
				selected = ( selected + itemCount - 1 ) % itemCount;
		}
		
		// if no selectable item was found by the scan, check the current one.
		if( !foundFocus )
		{
			// If the scan finds nothing, selected ends on the stop index and that item is tested.
			// If it is not selectable either, nothing scrolls.
			item = (EntityBase)items.elementAt( selected );
			foundFocus = item.isDone();
		}

		if ( foundFocus )
		{
			// scroll toward the previous item (or equivalently, downward)
			scrollToPrevious( item );
		}
	}

	
	// changes the value of 'selected' and makes the needed changes in the item list.
	// scrolls toward the next item.
	private void selectNext()
		throws Exception
	{
		EntityBase item = null;
		int itemCount = items.size();
		
		// An empty row has nothing to select.
		if ( 0 == itemCount )
			return;

		// If there is yet to be a selected selection, choose the "last" one. 
		if ( -1 < selected )
		{
			EntityBase oldItem = (EntityBase)items.elementAt( selected );
			oldItem.deselect();
		}
		else
			selected = itemCount-1;
		
		// if wrapping is not enabled, stop at the last item.
		int scanStopIndex = (wrap) ? selected : itemCount-1;
		// Mirrors selectPrevious: without wrap the scan stops at the last index, and with wrap
		// itemCount folds back to 0.
		selected += 1;
		
		if ( !wrap && (itemCount <= selected) )
			selected = itemCount-1;

		// scan the list until a selectable item is found
		boolean foundFocus = false;
		
		while(( !foundFocus ) && ( scanStopIndex != selected ) )
		{
			if ( itemCount == selected )
				selected = wrap ? 0 : itemCount-1;
			
			item = (EntityBase)items.elementAt( selected );
			foundFocus = item.isDone();
			
			// With wrap, stepping on from the last index goes to 0, so the scan meets its stop
			// index even when that is 0.
			if ( !foundFocus )
				selected = ( selected + 1 ) % itemCount;
		}
		
		// if no selectable item was found by the scan, check the current one.
		if( !foundFocus )
		{
			item = (EntityBase)items.elementAt( selected );
			foundFocus = item.isDone();
		}
		
		if ( foundFocus )
		{
			// scroll toward the next item (or equivalently, upward)
			scrollToNext( item );
		}
	}
	
	
	// scrolls the screen toward the item one step prior (or equivalently, downward)
	// ...to the current item.
	private void scrollToPrevious( EntityBase screenItem )
		throws Exception
	{
		// scroll the items so that the selected one is visible.
		int size = this.items.size();
		
		// Each pass shifts every item by its own size until the target fits. A pass sends subtype
		// 2 when items move toward lower coordinates and subtype 3 when they move toward higher
		// ones. The target must be no larger than the viewport or the loop never ends. Example:
		// height 100 and a target at screenY 90 with height 20 reaching 110; one pass moves it to
		// 70.
		if ( 0 == direction )
		{
			while(( 0 > screenItem.screenY ) || ( height < (screenItem.screenY + screenItem.height)))
			{
				int overprobeMin = screenItem.screenY;
				int overprobeMax = screenItem.screenY + screenItem.height;
				
				for( int jj = 0; jj < size; jj += 1 )
				{
					EntityBase swapItem = (EntityBase)this.items.elementAt( jj );
					
					if ( height < overprobeMax )
						swapItem.screenY -= swapItem.height;

					else if( 0 > overprobeMin )
						swapItem.screenY += swapItem.height;
				}

				if( height < overprobeMax )
					notifyListeners( new CoreEvent( 5,
													2,
													stateIndex ));

				else if( 0 > overprobeMin )
				 	notifyListeners( new CoreEvent( 5,
				 									3,
				 									stateIndex ));
			}
		}
		else if ( 1 == direction )
		{
			while(( 0 > screenItem.screenX) || ( width < (screenItem.screenX + screenItem.width)))
			{
				int overprobeMin = screenItem.screenX;
				int overprobeMax = screenItem.screenX + screenItem.width;
				
				for( int jj = 0; jj < size; jj += 1 )
				{
					EntityBase swapItem = (EntityBase)this.items.elementAt( jj );
					
					if ( width < overprobeMax )
						swapItem.screenX -= swapItem.width;

					else if( 0 > overprobeMin )
						swapItem.screenX += swapItem.width;
				}
				
				if( width < overprobeMax )
					notifyListeners( new CoreEvent( 5,
													2,
													stateIndex ));

				else if( 0 > overprobeMin )
					notifyListeners( new CoreEvent( 5,
													3,
													stateIndex ));
			}
		}
	}
	
	
	// scrolls the screen toward the item one step 'after' (or equivalently, upward)
	// ...the current item.
	private void scrollToNext( EntityBase screenItem )
		throws Exception
	{
		// scroll the items so that the selected one is visible.
		int size = this.items.size();
		
		// Same stepping, size rule and events as scrollToPrevious.
		if ( 0 == direction )
		{		
			while(( 0 > screenItem.screenY) || ( height < (screenItem.screenY + screenItem.height)))
			{
				int overprobeMin = screenItem.screenY;
				int overprobeMax = screenItem.screenY + screenItem.height;
				
				for( int jj = 0; jj < size; jj += 1 )
				{
					EntityBase swapItem = (EntityBase)this.items.elementAt( jj );
					
					if ( height < overprobeMax )
						swapItem.screenY -= swapItem.height;

					else if( 0 > overprobeMin )
						swapItem.screenY += swapItem.height;
				}
				
				if( height < overprobeMax )
					notifyListeners( new CoreEvent( 5,
													2,
													stateIndex ));

				else if( 0 > overprobeMin )
					notifyListeners( new CoreEvent( 5,
													3,
													stateIndex ));
			}
		}
		else if ( 1 == direction )
		{	
			while( ( 0 > screenItem.screenX) || ( width < (screenItem.screenX + screenItem.width)) )
			{
				int overprobeMin = screenItem.screenX;
				int overprobeMax = screenItem.screenX + screenItem.width;
				
				for( int jj = 0; jj < size; jj += 1 )
				{
					EntityBase swapItem = (EntityBase)this.items.elementAt( jj );
					
					if ( width < overprobeMax )
						swapItem.screenX -= swapItem.width;

					else if( 0 > overprobeMin )
						swapItem.screenX += swapItem.width;
				}
				
				if( width < overprobeMax )
					notifyListeners( new CoreEvent( 5,
													2,
													stateIndex ));

				else if( 0 > overprobeMin )
					notifyListeners( new CoreEvent( 5,
													3,
													stateIndex ));
			}
		}
	}
	
	
	public final static void disableItem( int rowId, int itemId )
		throws Exception
	{
		ItemRow row = (ItemRow)GameHost.context.findObject( rowId );
		
		if ( null != row )
		{
			EntityBase item = row.findItem( itemId );
		
			if ( null != item )
			{
				// If the item to remove is selected, select another one. 
				int idx = row.items.indexOf( item );
				
				// The selection moves away before the item receives disable(). It goes toward the
				// next item unless the removed one is last.
				if( ( -1 < idx ) && ( idx == row.selected ) )
				{
					if ( row.selected < row.items.size() - 1 )
						row.selectNext();
					else
						row.selectPrevious();
				}
				
				item.disable();
			}
		}
	}
	
	
	// calls enable on an item without scrolling, selecting, or firing any events.
	public final static void enableItem( int rowId, int itemId )
	{
		ItemRow row = (ItemRow)GameHost.context.findObject( rowId );
		
		if ( null != row )
		{
			EntityBase item = row.findItem( itemId );
		
			if ( null != item )
				item.enable();
		}
	}
	
	
	public final static void selectItem( int rowId, int itemId )
		throws Exception
	{
		ItemRow row = (ItemRow)GameHost.context.findObject( rowId );
		
		if ( null != row )
		{
			EntityBase newItem = row.findItem( itemId );
		
			if ( null != newItem )
			{
				int newIdx = row.items.indexOf( newItem );
				
				// Only a selectable item other than the current one is taken. Scrolling goes toward
				// next when the new index is higher, as it is when nothing was selected.
				if ( ( -1 < newIdx ) &&
					 ( newIdx != row.selected ) &&
					 newItem.isDone() )
				{
					boolean scrollTowardNext = false;
					
					if ( -1 < row.selected )
					{
						EntityBase oldItem = (EntityBase)row.items.elementAt( row.selected );
						oldItem.deselect();
					}
					
					if ( newIdx > row.selected )
						scrollTowardNext = true;
					
					// make the new item the currently-selected one.
					row.selected = newIdx;
					
					// scroll toward the new item
					if ( scrollTowardNext )
						row.scrollToNext( newItem );
					else
						row.scrollToPrevious( newItem );
				}
			}
		}
	}
	
	
	/**
	 * obj reaches the item's onMessage unchanged. A ChoiceItem needs an Integer inside its option
	 * range.
	 */
	public final static void setItemValue( int rowId, int itemId, Object obj )
	{
		ItemRow row = (ItemRow)GameHost.context.findObject( rowId );
		
		if ( null != row )
		{
			EntityBase item = row.findItem( itemId );
		
			if ( null != item )
				item.onMessage( obj );
		}
	}
}
