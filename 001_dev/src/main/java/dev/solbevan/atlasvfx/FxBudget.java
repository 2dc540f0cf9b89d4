package dev.solbevan.atlasvfx;

/**
 * The shared ceiling on live motes.
 *
 * <p>Everything here runs on the client thread, so the count is a plain field.
 */
public final class FxBudget
{
    private FxBudget()
    {
    }

    /** The ceiling on live motes. */
    public static final int MAX_MOTES = 4000;

    private static int live;

    /**
     * Reserves room for one more mote, or reports that there is none.
     */
    static boolean tryReserve()
    {
        if (live >= MAX_MOTES)
        {
            return false;
        }
        live++;
        return true;
    }

    /** Returns the room of {@code count} motes; the count never drops below zero. */
    static void release(int count)
    {
        live = Math.max(0, live - count);
    }

    /** Whether there is room for another mote — a cheap gate before emitting. */
    public static boolean hasRoom()
    {
        return live < MAX_MOTES;
    }

    /** Motes currently live — for diagnostics and tuning. */
    public static int live()
    {
        return live;
    }
}
