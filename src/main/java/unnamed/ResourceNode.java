package unnamed;

// A named resource entry; its kind is inherited from the parent given at construction.
public class ResourceNode {

    public String resourceName;
    public ResourceNode pendingScreen;
    public int index;
    public int slot;
    public byte kind;
    public boolean loaded;
    public boolean dirty;

    public ResourceNode(String name, ResourceNode parent, boolean loaded) {
        resourceName = name;
        this.loaded = loaded;
        // kind comes from the parent, or 0 with no parent.
        kind = null != parent ? parent.kind : 0;
        // index and slot stay -1 until assigned elsewhere.
        index = -1;
        slot = -1;
        dirty = false;
        this.pendingScreen = null;
    }

    public final String getResourceUrl() {
        return GameHost.midlet.getResourcePath(resourceName);
    }
}
