// Stand-in for playerAnimator 2.0 (library, working replacement): a float triple.
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);
    private final float x;
    private final float y;
    private final float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
