/*
 * Links groups of animated tracks, hex values and template text labels listed in resource data.
 * update resolves the listed references through the context and detaches the labels. applyValues
 * plays label columns through one track, and labelAt hands out a relabeled copy of a template.
 */
package unnamed;

public abstract class TrackGroup extends Component {
	public AnimatedSequence[] tracks;
	public TextLabel2[] labels;
	public int[] values;
	
	public void update(ResourceTokenizer res) throws Exception {
		dirty = false;
		stateIndex = res.readInt();
		//Parts
		int len = res.readInt();
		tracks = new AnimatedSequence[len];
		for (int i = 0; len > i; i++) {
			int ref = res.readInt();
			tracks[i] = (AnimatedSequence)GameHost.context.findObject(ref);
		}
		//Number values
		len = res.readInt();
		values = new int[len];
		for (int i = 0; len > i; i++) { values[i] = res.readHex(); }
		//Text labels, hidden until used
		len = res.readInt();
		labels = new TextLabel2[len];
		for (int i = 0; len > i; i++) {
			int ref = res.readInt();
			labels[i] = (TextLabel2)GameHost.context.findObject(ref);
			// The templates are detached from the context; labelAt gives out copies of them.
			GameHost.context.removeObject(labels[i],false);
		}
	}
	
	public final void applyValues(int offset, TextLabel2[][] field, int[] scales) throws Exception {
		if (null != field) {
			AnimatedSequence part = tracks[offset];
			if (null != part) {
				int len = field.length;
				for (int j = 0; len > j; j++) {
					TextLabel2[] column = field[j];
					// For column j, each frame i gets label column[i] and scale scales[j], so
					// every column needs frameCount labels and scales needs one entry per column.
					for (int i = 0; i < part.frameCount; i++) { part.playFrameAt(i,j,scales[j],column[i]); }
				}
				// Set even when field is empty; skipped when field or the chosen track is null.
				part.active = true;
			}
		}
	}

	public final TextLabel2 labelAt(int id, String displayValue) {
		TextLabel2 part = labels[id], copy;
		// The text goes on the copy, leaving the stored template as it was.
		copy = (TextLabel2)part.copy();
		copy.setText(displayValue);
		return copy;
	}
}
