/*
 * Reads a frame table from a resource and keeps one ListContainer track per id in the inherited
 * item list. The table holds a looping flag, a hex frame duration, a frame count and one x/y pair
 * per frame. playFrame and playFrameAt get or build a track through trackAt, write one frame into
 * it, then call ensureTrack to append a newly built track. Tracks can only be created in id order.
 */
package unnamed;

public class AnimatedSequence extends ItemRow {

    public int[] xs;
    public int frameCount;
    private int[] ys;
    private boolean looping;
    private int frameDuration;

    public AnimatedSequence() {
    }

    public void update(ResourceTokenizer res) throws Exception {
        super.update(res);
        // The read order must match the resource layout: flag, hex duration, count, then count x/y
        // pairs.
        looping = res.readBoolean();
        frameDuration = res.readHex();
        frameCount = res.readInt();
        xs = new int[frameCount];
        ys = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            xs[i] = res.readInt();
            ys[i] = res.readInt();
        }
    }

    public final void playFrame(int frame, int id, TextLabel2 label) throws Exception {
        // A frame outside 0..frameCount-1 is ignored, and no track is created for it.
        if (0 <= frame && frame < frameCount) {
            ListContainer sprite = trackAt(id);
            sprite.setCell(frame, label);
            ensureTrack(id, sprite);
        }
    }

    public final void playFrameAt(int frame, int id, int duration, TextLabel2 label) throws Exception {
        if (0 <= frame && frame < frameCount) {
            ListContainer sprite = trackAt(id);
            // When looping is set, the row gets the loaded frameDuration as its first value
            // instead of the caller's duration.
            sprite.setRow(frame, looping ? frameDuration : duration, duration);
            sprite.setCell(frame, label);
            ensureTrack(id, sprite);
        }
    }

    private ListContainer trackAt(int id) throws Exception {
        ListContainer sprite;
        if (items.size() > id) {
            sprite = (ListContainer) items.elementAt(id);
        } else {
            // Only an id equal to the current size may build a new track; a gap, such as size 2
            // with id 4, throws.
            if (items.size() != id) {
                throw new IllegalStateException();
            }
            sprite = new ListContainer();
            sprite.init(stateIndex, id, frameCount);
            for (int i = 0; i < frameCount; i++) {
                sprite.setRowHeight(i, xs[i], ys[i]);
            }
        }
        return sprite;
    }

    private void ensureTrack(int id, ListContainer sprite) throws Exception {
        // Appends only a track that trackAt has just built; an existing track already sits at
        // index id.
        if (items.size() == id) {
            addItem(sprite);
        }
    }
}
