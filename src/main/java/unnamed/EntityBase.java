/*
 * update reads placement, size and the enabled flag, then looks up the parent object by parentId
 * and registers itself with it. The static helpers post type-4 CoreEvents with subtype 0, subtype
 * 1 (which carries an extra data object) or subtype 2. onFrame removes the entity from the host
 * context. Subclasses supply input, ticking and painting through the abstract methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Child element of an ItemRow; placed at an offset from its parent and driven by the abstract callbacks below.
public abstract class EntityBase extends Component {

    public boolean enabled;
    public int screenX;
    public int screenY;
    public int width;
    public int height;
    public int parentId;
    public int offsetX;
    public int offsetY;
    public int depth;

    public EntityBase() {
    }

    public abstract void onMessage(Object msg);

    public abstract void enable();

    public abstract void paintAt(Graphics g, int sx, int sy) throws Exception;

    public abstract void disable();

    public abstract boolean isDone();

    public abstract boolean respondTo(int keyCode);

    public abstract void deselect();

    public abstract void tick();

    public static final void sendEvent(int code, int payload) {
        GameHost.context.postEvent(new CoreEvent(4, 0, code, payload));
    }

    public static final void sendEventWith(int code, int payload, Object data) {
        GameHost.context.postEvent(new CoreEvent(4, 1, code, payload, data));
    }

    public static final void sendCancel(int code, int payload) {
        GameHost.context.postEvent(new CoreEvent(4, 2, code, payload));
    }

    public final void onFrame() throws Exception {
        // Removes itself from the host context with false as the second argument, whereas
        // SceneLayer.onRemove passes true.
        GameHost.context.removeObject(this, false);
    }

    public void update(ResourceTokenizer res) throws Exception {
        super.dirty = false;
        super.stateIndex = res.readInt();
        parentId = res.readInt();
        offsetX = res.readInt();
        offsetY = res.readInt();
        width = res.readInt();
        height = res.readInt();
        enabled = res.readBoolean();
        // Must run after parentId is read, and the object with that id has to be loaded already,
        // because the lookup result is cast and used directly.
        loadParent();
    }

    public final void setScreenX(int x) {
        // The screen position is the coordinate given by the caller plus this entity's offset; for
        // example, x 100 with offsetX 12 gives screenX 112.
        screenX = x + offsetX;
    }

    public final void setScreenY(int y) {
        screenY = y + offsetY;
    }

    private void loadParent() throws Exception {
        ItemRow parent = (ItemRow) GameHost.context.findObject(parentId);
        parent.addItem(this);
    }
}
