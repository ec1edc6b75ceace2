/*
 * Preallocates two parallel arrays of 20 Vec3 objects each; size starts at 0, and the constructor
 * does not change it.
 */
package unnamed;

public class TransformBuffer {

    public int size;
    public Vec3[] primary;
    public Vec3[] secondary;

    public TransformBuffer() {
        primary = new Vec3[20];
        secondary = new Vec3[20];
        int idx = 0;
        while (20 > idx) {
            primary[idx] = new Vec3();
            secondary[idx] = new Vec3();
            idx++;
        }
    }
}
