/*
 * Reusable grid of points, each with a position, colour and opacity, stored in parallel flat
 * arrays. reset sizes the grid; callers then write points with set and read them back by row and
 * column.
 */
package dev.solbevan.atlasvfx;

public final class SurfaceGrid {
    private int rows, columns;
    private double[] x = {}, y = {}, z = {};
    private int[] rgb = {};
    private float[] alpha = {};

    /**
     * A grid of rows×columns cells has (rows+1)×(columns+1) corner points, so 2×3 needs 12. Both
     * counts are at least 1. The arrays only grow, so old values stay until they are overwritten.
     */
    public void reset(int rows, int columns) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        int points = (this.rows + 1) * (this.columns + 1);
        if (x.length < points) {
            x = new double[points];
            y = new double[points];
            z = new double[points];
            rgb = new int[points];
            alpha = new float[points];
        }
    }

    public void set(int row, int column, double px, double py, double pz, int colour, float opacity) {
        int i = index(row, column);
        x[i] = px;
        y[i] = py;
        z[i] = pz;
        rgb[i] = colour;
        alpha[i] = opacity;
    }

    public int rows() {
        return rows;
    }

    public int columns() {
        return columns;
    }

    public double x(int row, int column) {
        return x[index(row, column)];
    }

    public double y(int row, int column) {
        return y[index(row, column)];
    }

    public double z(int row, int column) {
        return z[index(row, column)];
    }

    public int rgb(int row, int column) {
        return rgb[index(row, column)];
    }

    public float alpha(int row, int column) {
        return alpha[index(row, column)];
    }

    private int index(int row, int column) {
        // Row-major with columns+1 points per row; with 3 columns, row 1 column 0 is index 4.
        return row * (columns + 1) + column;
    }
}
