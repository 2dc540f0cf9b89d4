/*
 * Movement styles; only GATHER and ORBIT follow an anchor.
 */
package dev.solbevan.atlasvfx;

public enum Motion {
    GATHER, ORBIT, EMIT, FALL, BURST;

    public boolean anchored() {
        return this == GATHER || this == ORBIT;
    }
}
