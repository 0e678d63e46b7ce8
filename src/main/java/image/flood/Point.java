/*
 * Mutable pixel coordinate; scanLine collects these as side points.
 */
package image.flood;

/**
 * 像素点
 */
class Point {
    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
