package unnamed;

/** A slot record that can be reset to its blank state. */
public class PlaySlot {
	public byte kind;

	public byte x;

	public byte y;

	public byte dir;

	public String label;

	public byte flags;

	public boolean selected;

	public boolean active;

	public byte speed;

	public final void reset() {
		// kind -1 marks a blank slot; every other field returns to its zero value.
		kind = -1;

		x = 0;

		y = 0;

		dir = 0;

		label = null;

		flags = 0;

		selected = false;

		active = false;

		speed = 0;
	}
}
