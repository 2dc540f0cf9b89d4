package dev.solbevan.atlasvfx.trail;

/**
 * A fixed-capacity ring of timestamped points; when full, the oldest sample is overwritten. Pushing allocates
 * nothing.
 */
public final class TrailBuffer {
  private final double[] x;
  private final double[] y;
  private final double[] z;
  private final long[] time;
  private int start;
  private int count;

  public TrailBuffer(int capacity) {
    int size = Math.max(2, capacity);
    this.x = new double[size];
    this.y = new double[size];
    this.z = new double[size];
    this.time = new long[size];
  }

  /** Append a sample, overwriting the oldest when full. */
  public void push(double px, double py, double pz, long timestamp) {
    int capacity = x.length;
    int slot;
    if (count < capacity) {
      slot = (start + count) % capacity;
      count++;
    } else {
      slot = start;
      start = (start + 1) % capacity;
    }
    x[slot] = px;
    y[slot] = py;
    z[slot] = pz;
    time[slot] = timestamp;
  }

  public void clear() {
    start = 0;
    count = 0;
  }

  public int size() {
    return count;
  }

  public boolean isEmpty() {
    return count == 0;
  }

  /** The newest sample's timestamp; the buffer must not be empty. */
  public long newestTime() {
    return time(count - 1);
  }

  public double newestDistanceSquared(double px, double py, double pz) {
    int i = slot(count - 1);
    double dx = x[i] - px;
    double dy = y[i] - py;
    double dz = z[i] - pz;
    return dx * dx + dy * dy + dz * dz;
  }

  public double x(int i) {
    return x[slot(i)];
  }

  public double y(int i) {
    return y[slot(i)];
  }

  public double z(int i) {
    return z[slot(i)];
  }

  public long time(int i) {
    return time[slot(i)];
  }

  private int slot(int i) {
    return (start + i) % x.length;
  }
}
