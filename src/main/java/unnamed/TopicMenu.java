/*
 * Builds a help page from Topics.txt: it finds the record for the current helpTopic setting,
 * stores its prompt, and wraps its text into rows for the first track. After the superclass parse,
 * update fills a label matrix and per-row values and passes them to applyValues.
 */
package unnamed;

import java.util.Vector;

public class TopicMenu extends TrackGroup
{
	public final void update(ResourceTokenizer p_Reader) throws Exception
	{
		super.update(p_Reader);
		byte languageID = GameManager.getInstance().settings.helpTopic;
		String topic = null;
		ResourceTokenizer reader = new ResourceTokenizer();
		reader.openResource(GameHost.midlet.getResourcePath("Topics.txt"));
		int index = reader.nextDelimiterIndex();
		// Records are scanned until the first whose leading int matches; if none matches, topic
		// stays null and labelAt receives null.
		while(-1 != index && null == topic)
		{
			// text file with localized topic descriptions
			int next = reader.readInt();
			if(next == languageID)
			{
				// store the localized prompt as text 11
				TextLabel2.setTextById(11, reader.readToken());
				topic = reader.readToken();
			}
			else
				index = reader.nextDelimiterIndex();
		}
		TextLabel2 formatLabel = labelAt(0, topic);
		AnimatedSequence formatTrack = tracks[0];
		// The wrap width is track 0's first x minus the label's x.
		Vector labels = TextLabel2.wrapText(formatLabel, formatTrack.xs[0] - formatLabel.x);

		int padding = 0, count = labels.size();
		// For setting 9, two extra rows above the text show the MIDlet name and version from the
		// application properties.
		if(9 == languageID)
		{
			count += 2;
			padding = 2;
		}
		TextLabel2[][] matrix = new TextLabel2[count][];
		if(9 == languageID)
		{
			matrix[0] = wrapInArray
			(
				formatTrack,
				labelAt
				(
					0,
					GameHost.midlet.getAppProperty("MIDlet-Name")
				)
			);
			matrix[1] = wrapInArray
			(
				formatTrack,
				labelAt
				(
					0,
					"Ver. " + GameHost.midlet.getAppProperty("MIDlet-Version")
				)
			);
		}
		int[] values = new int[count];
		for(int i = 0; i < count; ++i)
		{
			// Wrapped labels fill rows from padding on; rows 0 and 1 are already set in the padded
			// case.
			if(i < labels.size())
				matrix[i + padding] = wrapInArray
				(
					formatTrack,
					(TextLabel2)labels.elementAt(i)
				);
			// Every row takes this menu's first value.
			values[i] = this.values[0];
		}
		applyValues(0, matrix, values);
	}

	private TextLabel2[] wrapInArray(AnimatedSequence p_Track, TextLabel2 p_Label)
	{
		// Each row has one slot per track frame, with only the first filled.
		TextLabel2[] labels = new TextLabel2[p_Track.frameCount];
		labels[0] = p_Label;
		return labels;
	}
}
