/*
 * update reads the ids of a background and several SpriteSet layers, looks them up in
 * GameHost.context, and allocates a pool of LineShape sprites whose size depends on the game's
 * field flags. renderLayers runs through renderById or through a type-1000, subtype-2 event
 * carrying a Camera. It updates each layer with that camera, then rebuilds the grid: for each row
 * in a window set by the camera state, it projects line endpoints and fills pool slots through
 * placeSprite. paint draws the first spriteCount sprites, and setActive and onRemove pass
 * activation and removal on to the held layers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Draws the grid lines of the playfield as seen from a Camera, together
// with its background and sprite-set layers.
public class SceneLayer extends Component {

    /**
     * Bit flags copied from game.settings.fieldFlags in update. Bits 1, 2 and 4 add dash sprites, 16
     * enables glowLayer, 32 enables rimLayer, and 512 picks tileBackground over solidFill.
     */
    private int layerFlags;
    /**
     * Number of pool slots filled by the latest renderLayers; paint draws only this many.
     */
    private int spriteCount;
    /**
     * Row distance, exclusive, up to which dash lines are drawn; set to 5 times the maxSprites
     * value read in update.
     */
    private int range;
    private BackgroundFill solidFill;
    private Sprite tileBackground;
    private SpriteSet baseLayer;
    private SpriteSet overlayLayer;
    private SpriteSet underlayLayer;
    private SpriteSet frontLayer;
    private SpriteSet rimLayer;
    private SpriteSet glowLayer;
    /**
     * Pool of reusable line sprites; slots at and after spriteCount are kept inactive.
     */
    private LineShape[] sprites;
    /**
     * Rows drawn in special colours, taken from fixedX and fixedY of a FixedPoint in setFocusRows.
     */
    private int focusRowA;
    private int focusRowB;

    public SceneLayer() {
    }

    public final void setFocusRows(FixedPoint focusRows) {
        focusRowA = focusRows.fixedX;
        focusRowB = focusRows.fixedY;
    }

    public static final void renderById(int id, Camera camera) {
        // Turns the scene and its layers active before rendering; an id with no object does
        // nothing.
        SceneLayer scene = (SceneLayer) GameHost.context.findObject(id);
        if (null != scene) {
            scene.setActive(true);
            scene.renderLayers(camera);
        }
    }

    private void renderLayers(Camera camera) {
        if (null != frontLayer) {
            // Camera state bit 1 hides the front layer. Otherwise bit 2 places it at z -10, and
            // the default is z 110, both shifted left 16 bits in the same way camera.eye.z is
            // shifted right below.
            if (0 == (camera.stateFlags & 1)) {
                Vec3 layerPos = new Vec3();
                if (0 != (camera.stateFlags & 2)) {
                    int initZ = -10 << 16;
                    layerPos.set(0, 0, initZ);
                } else {
                    int initZ = 110 << 16;
                    layerPos.set(0, 0, initZ);
                }
                frontLayer.update(camera, layerPos);
            } else {
                ((Component) frontLayer).active = false;
            }
        }
        if (null != baseLayer) {
            Vec3 layerPos = new Vec3();
            int initZ = 0;
            layerPos.set(0, 0, initZ);
            baseLayer.update(camera, layerPos);
        }
        if (null != overlayLayer) {
            Vec3 layerPos = new Vec3();
            int initZ = 0;
            layerPos.set(0, 0, initZ);
            overlayLayer.update(camera, layerPos);
        }
        if (null != underlayLayer) {
            Vec3 layerPos = new Vec3();
            int initZ = 0;
            layerPos.set(0, 0, initZ);
            underlayLayer.update(camera, layerPos);
        }
        if (null != rimLayer && 0 != (layerFlags & 32)) {
            Vec3 layerPos = new Vec3();
            int initZ = 0;
            layerPos.set(0, 0, initZ);
            rimLayer.update(camera, layerPos);
        }
        if (null != glowLayer && 0 != (layerFlags & 16)) {
            Vec3 layerPos = new Vec3();
            int initZ = 0;
            layerPos.set(0, 0, initZ);
            glowLayer.update(camera, layerPos);
        }
        // The pool is refilled from its first slot on every render.
        spriteCount = 0;
        int maxSprites = sprites.length;
        int cameraY;
        int fixedEdgeHigh;
        // cameraY is camera.eye.z shifted right 16 bits, and row distances are measured from it.
        cameraY = camera.eye.z >> 16;
        int edgeLow = 0;
        TileInfo tile = new TileInfo();
        // The row window depends on camera state. Bit 1 takes cameraY-80 to cameraY+80 through
        // FixedMath.clamp with bounds 1 and 99. Bit 2 takes cameraY-100 to cameraY-1, and the
        // default takes cameraY+1 to cameraY+100, both with bounds 0 and 100. The upper row is
        // excluded by the loop.
        if (0 != (camera.stateFlags & 1)) {
            edgeLow = FixedMath.clamp(cameraY - 80, 1, 99);
            fixedEdgeHigh = FixedMath.clamp(cameraY + 80, 1, 99);
        } else if (0 != (camera.stateFlags & 2)) {
            edgeLow = FixedMath.clamp(cameraY - 100, 0, 100);
            fixedEdgeHigh = FixedMath.clamp(cameraY - 1, 0, 100);
        } else {
            edgeLow = FixedMath.clamp(cameraY + 1, 0, 100);
            fixedEdgeHigh = FixedMath.clamp(cameraY + 100, 0, 100);
        }
        // Stops once fewer than five slots remain, so the up to four sprites a single row can add
        // always fit in the pool.
        for (int edgeIndex = edgeLow; edgeIndex < fixedEdgeHigh && spriteCount + 4 < maxSprites; edgeIndex++) {
            int rowDist = edgeIndex - cameraY;
            if (0 > rowDist) {
                rowDist = -rowDist;
            }
            // grid lines fade with distance from the camera row
            int colorIntensity = 204 - rowDist;
            // Intensity never drops below 1; for example, a row 30 away gets 174, and one 210 away
            // gets 1.
            int level = 0 < colorIntensity ? colorIntensity : 1;
            int intensityB = level;
            int intensityG = level;
            int intensityR = level;
            // Focus rows and every fifth row get one long line with x from -1769472 to 1769472,
            // which is 27 in the same 16-bit-shifted units as edgeIndex << 16.
            if (edgeIndex == focusRowA || edgeIndex == focusRowB || 0 == edgeIndex % 5) {
                tile.topLeft.set(-1769472, 0, edgeIndex << 16);
                camera.project(tile);
                // After project, the screen point is read back from tile.width and tile.height.
                short screenX1 = tile.width;
                short screenY1 = tile.height;
                int edgeX = 1769472;
                tile.topLeft.x = edgeX;
                camera.project(tile);
                short screenX2 = tile.width;
                short screenY2 = tile.height;
                // focusRowA uses intensityR 255, intensityG 175 and intensityB level - 100;
                // focusRowB keeps only intensityB, at level. A row equal to both takes focusRowA's
                // values.
                int distFactor = level - 100;
                if (edgeIndex == focusRowA) {
                    intensityB = distFactor;
                    intensityG = 175;
                    intensityR = 255;
                } else if (edgeIndex == focusRowB) {
                    intensityB = level;
                    intensityG = 0;
                    intensityR = 0;
                }
                if (placeSprite(spriteCount, screenX1, screenY1, screenX2, screenY2, intensityR, intensityG, intensityB, rowDist)) {
                    spriteCount++;
                }
            } else if ((0 == (camera.stateFlags & 1) && 0 != (layerFlags & 1) && 1 < rowDist && range > rowDist && (0 != (layerFlags & 2) || 2 == edgeIndex % 5 || 4 == edgeIndex % 5))) {
                // Two dashes mirrored about x 0, one from -327680 to -262144 and one from 262144
                // to 327680.
                tile.topLeft.set(-327680, 0, edgeIndex << 16);
                camera.project(tile);
                short screenX1 = tile.width;
                short screenY1 = tile.height;
                int edgeX = -262144;
                tile.topLeft.set(edgeX, 0, edgeIndex << 16);
                camera.project(tile);
                short screenX2 = tile.width;
                short screenY2 = tile.height;
                if (placeSprite(spriteCount, screenX1, screenY1, screenX2, screenY2, intensityR, intensityG, intensityB, rowDist)) {
                    spriteCount++;
                }
                edgeX = 262144;
                tile.topLeft.set(edgeX, 0, edgeIndex << 16);
                camera.project(tile);
                screenX1 = tile.width;
                screenY1 = tile.height;
                edgeX = 327680;
                tile.topLeft.set(edgeX, 0, edgeIndex << 16);
                camera.project(tile);
                screenX2 = tile.width;
                screenY2 = tile.height;
                if (placeSprite(spriteCount, screenX1, screenY1, screenX2, screenY2, intensityR, intensityG, intensityB, rowDist)) {
                    spriteCount++;
                }
                if (0 != (layerFlags & 4)) {
                    // Flag bit 4 adds a second mirrored pair farther out, from ±1638400 to
                    // ±1703936.
                    edgeX = -1703936;
                    tile.topLeft.set(edgeX, 0, edgeIndex << 16);
                    camera.project(tile);
                    screenX1 = tile.width;
                    screenY1 = tile.height;
                    edgeX = -1638400;
                    tile.topLeft.set(edgeX, 0, edgeIndex << 16);
                    camera.project(tile);
                    screenX2 = tile.width;
                    screenY2 = tile.height;
                    if (placeSprite(spriteCount, screenX1, screenY1, screenX2, screenY2, intensityR, intensityG, intensityB, rowDist)) {
                        spriteCount++;
                    }
                    edgeX = 1638400;
                    tile.topLeft.set(edgeX, 0, edgeIndex << 16);
                    camera.project(tile);
                    screenX1 = tile.width;
                    screenY1 = tile.height;
                    edgeX = 1703936;
                    tile.topLeft.set(edgeX, 0, edgeIndex << 16);
                    camera.project(tile);
                    screenX2 = tile.width;
                    screenY2 = tile.height;
                    if (placeSprite(spriteCount, screenX1, screenY1, screenX2, screenY2, intensityR, intensityG, intensityB, rowDist)) {
                        spriteCount++;
                    }
                }
            }
        }
        // Slots not filled on this render are made inactive.
        for (int spriteIdx = spriteCount; spriteIdx < maxSprites; spriteIdx++) {
            ((Component) sprites[spriteIdx]).active = false;
        }
    }

    public final void update(ResourceTokenizer res) throws Exception {
        super.dirty = true;
        super.stateIndex = res.readInt();
        super.tickCount = res.readInt();
        GameManager game = GameManager.getInstance();
        layerFlags = game.settings.fieldFlags;
        int maxSprites = res.readInt();
        // Pool size is 22 plus, per maxSprites, 4 for flag bit 1, 4 for bit 2 and 8 for bit 4; for
        // example, maxSprites 3 with bits 1 and 4 gives 22 + 12 + 24 = 58.
        int newSpriteCount = 22;
        if (0 != (layerFlags & 1)) {
            newSpriteCount += 4 * maxSprites;
        }
        if (0 != (layerFlags & 2)) {
            newSpriteCount += 4 * maxSprites;
        }
        if (0 != (layerFlags & 4)) {
            newSpriteCount += 8 * maxSprites;
        }
        range = 5 * maxSprites;
        tileBackground = null;
        solidFill = null;
        // Which ids are read depends on the flags: one background id, then base and front, rim
        // only with bit 32, glow only with bit 16, then overlay and underlay. The resource must
        // follow the same flags for the reads to line up.
        if (0 == (layerFlags & 512)) {
            int bgId = res.readInt();
            solidFill = (BackgroundFill) GameHost.context.findObject(bgId);
        } else {
            int bgId = res.readInt();
            tileBackground = (Sprite) GameHost.context.findObject(bgId);
        }
        int baseId = res.readInt();
        baseLayer = (SpriteSet) GameHost.context.findObject(baseId);
        int frontId = res.readInt();
        frontLayer = (SpriteSet) GameHost.context.findObject(frontId);
        rimLayer = null;
        if (0 != (layerFlags & 32)) {
            int rimId = res.readInt();
            rimLayer = (SpriteSet) GameHost.context.findObject(rimId);
        }
        glowLayer = null;
        if (0 != (layerFlags & 16)) {
            int glowId = res.readInt();
            glowLayer = (SpriteSet) GameHost.context.findObject(glowId);
        }
        int overId = res.readInt();
        overlayLayer = (SpriteSet) GameHost.context.findObject(overId);
        int underId = res.readInt();
        underlayLayer = (SpriteSet) GameHost.context.findObject(underId);
        // Overlay and underlay get their layer from GameManager's away and home roster values.
        overlayLayer.setLayer(game.awayRoster.value);
        underlayLayer.setLayer(game.homeRoster.value);
        spriteCount = 0;
        sprites = new LineShape[newSpriteCount];
        for (int spriteIdx = 0; spriteIdx < newSpriteCount; spriteIdx++) {
            LineShape sprite = new LineShape();
            sprite.stateIndex = 0;
            sprite.tickCount = super.tickCount;
            ((Component) sprite).active = false;
            sprites[spriteIdx] = sprite;
        }
        GameHost.midlet.collectGarbage();
    }

    public final void onRemove() throws Exception {
        if (null != solidFill) {
            GameHost.context.removeObject(solidFill, true);
            solidFill = null;
        }
        if (null != tileBackground) {
            GameHost.context.removeObject(tileBackground, true);
            tileBackground = null;
        }
        if (null != baseLayer) {
            GameHost.context.removeObject(baseLayer, true);
            baseLayer = null;
        }
        if (null != overlayLayer) {
            GameHost.context.removeObject(overlayLayer, true);
            overlayLayer = null;
        }
        if (null != underlayLayer) {
            GameHost.context.removeObject(underlayLayer, true);
            underlayLayer = null;
        }
        if (null != frontLayer) {
            GameHost.context.removeObject(frontLayer, true);
            frontLayer = null;
        }
        if (null != rimLayer) {
            GameHost.context.removeObject(rimLayer, true);
            rimLayer = null;
        }
        if (null != glowLayer) {
            GameHost.context.removeObject(glowLayer, true);
            glowLayer = null;
        }
    }

    public final boolean onPointer(CoreEvent e) throws Exception {
        // Only a type-1000, subtype-2 event re-renders, using the Camera in e.data; every event
        // returns true.
        if (1000 == e.type && 2 == e.subtype) {
            Camera camera = (Camera) e.data;
            renderLayers(camera);
        }
        return true;
    }

    public final void paint(Graphics g) {
        if (super.active) {
            for (int spriteIdx = 0; spriteIdx < spriteCount; spriteIdx++) {
                LineShape sprite = sprites[spriteIdx];
                sprite.paint(g);
            }
        }
    }

    public final void setActive(boolean bool) {
        super.active = bool;
        if (null != solidFill) {
            ((Component) solidFill).active = bool;
        }
        if (null != tileBackground) {
            ((Component) tileBackground).active = bool;
        }
        if (null != baseLayer) {
            ((Component) baseLayer).active = bool;
        }
        if (null != overlayLayer) {
            ((Component) overlayLayer).active = bool;
        }
        if (null != underlayLayer) {
            ((Component) underlayLayer).active = bool;
        }
        if (null != frontLayer) {
            ((Component) frontLayer).active = bool;
        }
        if (null != rimLayer) {
            // Rim and glow stay inactive while their flag bits are clear, whatever bool is.
            boolean layerEnabled = 0 != (layerFlags & 32) ? bool : false;
            ((Component) rimLayer).active = layerEnabled;
        }
        if (null != glowLayer) {
            boolean layerEnabled = 0 != (layerFlags & 16) ? bool : false;
            ((Component) glowLayer).active = layerEnabled;
        }
    }

    /**
     * Returns false and leaves the slot untouched when both endpoints lie beyond the same screen
     * edge, so the caller does not advance spriteCount. A line whose ends are outside on opposite
     * sides is kept; for example, x1 -5 and x2 300 on a 240-wide screen. The last argument,
     * rowDist at every call, goes into sprite.value.
     */
    private boolean placeSprite(int spriteIdx, int x1, int y1, int x2, int y2, int r, int g, int b, int intensity) {
        int width = GameHost.context.getWidth();
        int height = GameHost.context.getHeight();
        boolean offscreen = false;
        if ((x1 < 0 && x2 < 0) || (x1 > width && x2 > width) || (y1 < 0 && y2 < 0) || (y1 > height && y2 > height)) {
            offscreen = true;
        }
        if (offscreen) {
            return false;
        }
        LineShape sprite = sprites[spriteIdx];
        if (null != sprite) {
            sprite.color = GameHost.rgb(r, g, b);
            sprite.x1 = x1;
            sprite.y1 = y1;
            sprite.x2 = x2;
            sprite.y2 = y2;
            sprite.value = intensity;
            ((Component) sprite).active = true;
        }
        return true;
    }
}
