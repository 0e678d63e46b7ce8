/*
 * Receives each run to fill as inclusive columns startX..endX on row y.
 */
package image.flood;

/**
 * 像素扫描事件回调
 */
public interface SpanListener {
    void fillSpan(int startX, int endX, int y);
}
