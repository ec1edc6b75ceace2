/*
 * A menu item that steps through a list of text options, shows the current one as its caption, and
 * broadcasts the chosen index after each change. Options come from the token stream in update, or
 * from setOptionCount followed by setOption calls. Key presses move the selection back or forward
 * with wraparound. The depth decides which key codes count. onMessage sets an index directly.
 */
package unnamed;

public class ChoiceItem extends MenuItem
{
	// The list of choices.  A choice's index into the list of options is the value representing
	// ...that choice.
	private String[] options;
	
	// The currently selected option.
	private int selectedIndex;
	
	
	public final void update( ResourceTokenizer tokens )
		throws Exception
	{
		super.update( tokens );
		
		// After the base fields, the stream holds the option count. Only when it is positive do
		// the starting index and that many option tokens follow.
		int optCount = tokens.readInt();
		
		if ( 0 < optCount )
		{
			selectedIndex = tokens.readInt();
			options = new java.lang.String[ optCount ];
			
			for( int ii = 0; ii < optCount; ++ii )
				options[ ii ] = tokens.readToken();
			
			super.caption.setText( options[ selectedIndex ] );
		}
		else
		{
			// With no options the item is disabled and has no selection, so respondTo passes every
			// key on.
			super.enabled = false;
			selectedIndex = -1;
		}
	}
	
	
	public final boolean respondTo( int keyCode )
	{
		// True means the key was not used here. It becomes false only when the selection moved.
		boolean dispatchEvent = true;
		
		if ( super.enabled )
		{
			switch( keyCode )
			{
				case 1:
				case 50:
					// At depth 1 the codes 1/50 and 6/56 move the selection. At depth 0 the codes
					// 2/52 and 5/54 do. At any other depth all keys pass through.
					if ( 1 == super.depth )
					{
						selectPrevious();
						dispatchEvent = false;
					}
					break;
					
				case 6:
				case 56:
					if ( 1 == super.depth )
					{
						selectNext();
						dispatchEvent = false;
					}
					break;
					
				case 2:
				case 52:
					if ( 0 == super.depth )
					{
						selectPrevious();
						dispatchEvent = false;
					}
					break;
					
				case 5:
				case 54:
					if ( 0 == super.depth )
					{
						selectNext();
						dispatchEvent = false;
					}
					break;
			}
		}
		
		return dispatchEvent;
	}

	
	public final void onMessage( Object obj )
	{
		// Until options exist, messages are ignored. The argument must be an Integer.
		if ( null != options )
		{
			// cast the argument.
			int optionIndex = ((Integer)obj).intValue();
			
			// ensure it's a legitimate value.
			if ( ( 0 > optionIndex ) || ( options.length <= optionIndex ) )
				throw new IndexOutOfBoundsException( "Setting item state to illegal value: "+ optionIndex );
			
			// assign the new selection and post the change.
			selectedIndex = optionIndex;
			super.caption.setText( options[ selectedIndex ] );
			// A direct set also broadcasts, just as a key move does.
			postChange( super.parentId, super.stateIndex, selectedIndex );
		}
	}


	// Allocate the options for the choice.  This must be called before the option text
	// ...is specified.
	public final void setOptionCount( int optionCount )
	{
		// Replaces any earlier array but leaves selectedIndex unchanged.
		options = new String[ optionCount ];
	}

	
	public final void setOption( int index, String text )
	{
		// An index outside the allocated array is ignored without error.
		if ( ( 0 <= index ) && ( index < options.length ) )
			options[ index ] = text;
	}


	public final static void postChange( int parentId,
										 int mySlotId,
										 int newChoice )
	{
		// MainScreen reads events of type 4, subtype 3 by parent id, slot id and new index.
		GameHost.context.broadcastEvent( new CoreEvent( 4,
											  		   3,
											  		   parentId,
											  		   mySlotId,
											  		   newChoice ));
	}
	
	
	//=============================================================================================
	// PRIVATE MEMBERS
	//=============================================================================================

	private void selectPrevious()
	{
		// Wraps backward, so with 3 options index 0 becomes 2.
		selectedIndex -= 1;
		
		if ( 0 > selectedIndex )
			selectedIndex = options.length-1;
		
		super.caption.setText( options[ selectedIndex ] );
		postChange( super.parentId, super.stateIndex, selectedIndex );
	}
	
	
	private void selectNext()
	{
		selectedIndex += 1;
		
		// Wraps forward, so with 3 options index 2 becomes 0.
		if ( options.length <= selectedIndex )
			selectedIndex = 0;
		
		super.caption.setText( options[ selectedIndex ] );
		postChange( super.parentId, super.stateIndex, selectedIndex );
	}
}
