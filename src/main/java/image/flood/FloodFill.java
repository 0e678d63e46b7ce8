/*
 * Fills a connected region of similar colour in a libGDX Pixmap by scanning horizontal runs on a
 * pool of worker threads and reporting each run to a SpanListener, instead of writing the fill
 * colour itself. The only pixels it draws are black ones, at pixels wedged between dark
 * neighbours, which are also reported one by one. startFill submits a SeedTask, which finds the
 * run through the seed point and then starts one task walking upward and one walking downward row
 * by row. Each walker calls scanLine against the previous row's span and submits more walkers for
 * parts that stick out past that span. All tasks share the visited grid, the two colours and the
 * pixmap, and pendingTasks counts live tasks so that isIdle can report when the fill is done.
 */
package image.flood;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 扫描线实现多线程洪水算法
 */
public class FloodFill implements Disposable {

    /**
     * The border is exclusive: sampleColor and paintPixel treat column minX and maxX and rows minY
     * and maxY as outside the image.
     */
    final int minX = 0;
    final int minY = 0;
    /**
     * Last valid row and column index, taken from the pixmap size.
     */
    final int maxY;
    final int maxX;

    volatile Pixmap pixmap;
    int seedColor;
    int fillColor;
    /**
     * Indexed [x][y]. A true cell reads as fillColor in sampleColor, so scans stop at pixels
     * already claimed. Each SeedTask allocates a new grid.
     */
    boolean visited[][];
    private SpanListener listener;

    /**
     * One thread per core plus one; every seed and row-walking task runs here.
     */
    private AsyncExecutor executor = new AsyncExecutor(Runtime.getRuntime().availableProcessors() + 1);
    /**
     * Raised when a task object is constructed and lowered when its call ends, so a child built
     * before its parent finishes keeps the count above zero.
     */
    AtomicInteger pendingTasks = new AtomicInteger(0);

    public FloodFill(Pixmap pm, SpanListener cbk) {
        pixmap = pm;
        pixmap.setColor(fillColor);
        listener = cbk;
        maxY = pixmap.getHeight() - 1;
        maxX = pixmap.getWidth() - 1;
    }

    /**
     * Draws one black pixel, skipping border and visited cells; black has all channels below 44,
     * so later scans read the closed gap as dark.
     */
    private void paintPixel(int x, int y) {
        if (x <= minX || x >= maxX || y <= minY || y >= maxY || visited[x][y]) {
            return;
        }
        pixmap.setColor(Color.BLACK);

        IntBuffer buff = pixmap.getPixels().asIntBuffer();
        buff.rewind();
        pixmap.drawPixel(x, y, Color.rgba8888(Color.BLACK));
        buff.rewind();
    }

    /**
     * Marks columns startX to endX inclusive on row y; synchronized on this FloodFill so marking
     * loops from concurrent tasks do not interleave.
     */
    private synchronized void markSpan(int startX, int endX, int y) {
        for (int x = startX; x <= endX; ++x) {
            visited[x][y] = true;
        }
    }

    /**
     * Border and visited pixels return fillColor; since scanLine rejects any seed similar to
     * fillColor, such pixels never match the seed and so end a run.
     */
    private int sampleColor(int x, int y) {
        if (x <= minX || x >= maxX || y <= minY || y >= maxY || visited[x][y]) {
            return fillColor;
        }
        return pixmap.getPixel(x, y);
    }

    /**
     * Finds the seed-coloured run on row seedY that touches columns seedStart to seedEnd and
     * returns {start, end}, or null when there is none or the run is rejected. direction is 0 for
     * the seed row, -1 going up and 1 going down. Pixels with dark pixels above and below are
     * painted black and added to sidePts instead of extending the run.
     */
    int[] scanLine(int seedY, int seedStart, int seedEnd, List<Point> sidePts, int direction) {
        // 如果种子颜色接近填充颜色，则不填充
        if (isSimilar(seedColor, fillColor)) {
            return null;
        }
        int checkY = seedY;

        final int x1;
        int x2, startX = seedStart, endX = seedEnd;

        // Start pixel matches: grow the run leftward from it, unless the test below treats it as a
        // one-pixel gap.
        if (isSimilar(sampleColor(startX, checkY), seedColor)) {
            x2 = x1 = startX;
            x2 += 1;

            // Dark right neighbour, dark pixel diagonally toward the row the scan came from, and a
            // seed range wider than 3 columns: close this pixel and restart the rightward scan at
            // x1.
            if (isDark(sampleColor(x2, checkY)) && isDark(sampleColor(startX - 1, checkY - direction)) && Math.abs(x1 - endX) > 3) {
                paintPixel(x1, checkY);
                sidePts.add(new Point(x1, checkY));
                x2 = x1;
            } else if (x1 > 0) {
                int tmpX = x1 - 1;

                // tmpX only moves past pixels not wedged between dark rows; a wedged pixel is
                // painted black, which ends the loop on the next sample unless the seed colour is
                // itself within 20 of black.
                while (tmpX >= 0 && isSimilar(sampleColor(tmpX, checkY), seedColor)) {
                    if (isDark(sampleColor(tmpX, checkY - 1)) && isDark(sampleColor(tmpX, checkY + 1))) {
                        paintPixel(tmpX, checkY);
                        sidePts.add(new Point(tmpX, checkY));
                        sidePts.add(new Point(tmpX - 1, checkY));
                        sidePts.add(new Point(tmpX - 1, checkY + 1));
                        sidePts.add(new Point(tmpX - 1, checkY - 1));
                    } else {
                        tmpX -= 1;
                    }
                }

                // tmpX is the first non-matching column, so the run starts one column to its
                // right.
                startX = tmpX + 1;
            } else {
                x2 = x1;
            }
        } else {
            // Start pixel does not match: look rightward inside the seed range for the first
            // matching pixel; a one-column range has nothing more to search.
            if (startX == endX) {
                return null;
            }

            x2 = startX + 1;

            while (x2 <= endX && !isSimilar(sampleColor(x2, checkY), seedColor)) {
                x2 += 1;
            }

            if (x2 > endX) {
                return null;
            }

            // startX becomes the matching column and x2 the next column to test.
            x2 += 1;
            startX = x2 - 1;
        }

        while (x2 <= maxX && isSimilar(sampleColor(x2, checkY), seedColor)) {
            // Gaps are closed only on rows 2 to maxY-2. The three right-hand neighbours join the
            // side points, so they are marked and reported along with the closed pixel.
            if (checkY > 1 && checkY < maxY - 1 && isDark(sampleColor(x2, checkY - 1)) && isDark(sampleColor(x2, checkY + 1))) {
                paintPixel(x2, checkY);
                sidePts.add(new Point(x2, checkY));
                sidePts.add(new Point(x2 + 1, checkY));
                sidePts.add(new Point(x2 + 1, checkY + 1));
                sidePts.add(new Point(x2 + 1, checkY - 1));
            } else {
                x2 += 1;
            }
        }

        // 右边的最远边界
        endX = x2 - 1;
        int dx = startX - endX;

        // 窄跨度只有在长度比例足够时才保留
        if (Math.abs(dx) != 1 && endX - seedStart <= 2 && direction != 0) {
            // Example: seedStart 10, startX 2, endX 11 gives 2*1 = 2 < 9, so a run that overlaps
            // the seed range by two columns or fewer but spreads far the other way is dropped. The
            // check is skipped on the seed row and for runs exactly two columns wide.
            if (2 * (endX - seedStart) < endX - startX) {
                return null;
            }
        } else if (Math.abs(dx) != 1 && seedEnd - startX <= 2 && direction != 0) {
            if (2 * (seedEnd - startX) < endX - startX) {
                return null;
            }
        }

        int[] result = new int[2];
        result[0] = startX;
        result[1] = endX;

        return result;
    }

    /**
     * Stores the colours that every task compares against, so a call made while tasks still run
     * changes them mid-fill. The increment and decrement around the submit keep isIdle false until
     * the SeedTask has been counted.
     */
    public void startFill(int x, int y, int seedColor, int fillColor) {
        pendingTasks.incrementAndGet();
        this.fillColor = fillColor;
        this.seedColor = seedColor;

        executor.submit(new SeedTask(x, y));
        pendingTasks.decrementAndGet();
    }

    @Override
    public void dispose() {
        executor.dispose();
    }

    /**
     * Handles the seed row: scans it with direction 0, reports and marks the run and its side
     * points, then starts an upward and a downward walker from the same span.
     */
    class SeedTask implements AsyncTask<Void> {
        private final int seedX, seedY;

        public SeedTask(int x, int y) {
            pendingTasks.incrementAndGet();
            seedX = x;
            seedY = y;
        }

        @Override
        public Void call() {
            // Each seed replaces the shared grid, so marks from earlier fills are dropped.
            visited = new boolean[pixmap.getWidth()][pixmap.getHeight()];
            List<Point> sidePoints = new ArrayList<Point>();
            int[] bounds = scanLine(seedY, seedX, seedX, sidePoints, 0);

            if (bounds != null) {
                int left = bounds[0];
                int right = bounds[1];
                listener.fillSpan(left, right, seedY);
                markSpan(left, right, seedY);
                for (Point p : sidePoints) {
                    markSpan(p.x, p.x, p.y);
                }

                executor.submit(new UpScanTask(left, right, seedY));
                executor.submit(new DownScanTask(left, right, seedY));
            }

            pendingTasks.decrementAndGet();
            return null;
        }
    }

    /**
     * Base for the row walkers. It holds the current span and row, which call moves forward, and
     * it counts itself in the constructor so the parent's later finishTask cannot bring the count
     * to zero first.
     */
    abstract class ScanTask implements AsyncTask<Void> {
        protected int spanStart, spanEnd, row;

        public ScanTask(int startX, int endX, int y) {
            spanStart = startX;
            spanEnd = endX;
            row = y;

            pendingTasks.incrementAndGet();
        }

        AsyncResult scheduleUp(int x, int dirEnd, int y) {
            return executor.submit(new UpScanTask(x, dirEnd, y));
        }

        AsyncResult scheduleDown(int x, int dirEnd, int y) {
            return executor.submit(new DownScanTask(x, dirEnd, y));
        }

        protected void finishTask() {
            pendingTasks.decrementAndGet();
        }
    }

    /**
     * Walks from row-1 toward row 0, scanning each row with direction -1 against the span found on
     * the row before it.
     */
    class UpScanTask extends ScanTask {
        public UpScanTask(int orgStart, int orgEnd, int y) {
            super(orgStart, orgEnd, y);
        }

        @Override
        public Void call() {
            while (--row >= 0 && !Thread.interrupted()) {
                List<Point> sidePoints = new ArrayList<Point>();
                int[] result = scanLine(row, spanStart, spanEnd, sidePoints, -1);

                if (result != null) {
                    int newLeft = result[0];
                    int newRight = result[1];

                    // Columns of the new run outside the old span are marked right away. A run
                    // ending short of the old span marks the leftover columns on the row below.
                    if (newLeft < spanStart - 1) {
                        markSpan(newLeft, spanStart, row);
                    }

                    if (newRight > spanEnd + 1) {
                        markSpan(spanEnd + 1, newRight, row);
                    } else if (newRight < spanEnd - 1) {
                        markSpan(newRight, spanEnd, row + 1);
                    }
                }

                for (Point p : sidePoints) {
                    listener.fillSpan(p.x, p.x, p.y);
                }

                // Side points are reported even when the row gives no run, and then the walker
                // ends.
                if (result == null) {
                    finishTask();
                    return null;
                }

                int newLeft = result[0];
                int newRight = result[1];
                listener.fillSpan(newLeft, newRight, row);

                // Example: old span 10..20 and new run 5..20 gives 5 < 9, so a downward walker
                // covers columns 5..8 below this row, which no scan has reached.
                if (newLeft < spanStart - 1) {
                    scheduleDown(newLeft, spanStart - 2, row);
                }

                if (newRight > spanEnd + 1) {
                    scheduleDown(spanEnd + 2, newRight, row);
                } else if (newRight < spanEnd - 1) {
                    scheduleUp(newRight + 1, spanEnd, row + 1);
                }

                spanStart = newLeft;
                spanEnd = newRight;
            }

            finishTask();
            return null;
        }
    }

    /**
     * Mirror of UpScanTask, walking toward maxY with direction 1. Overhangs start upward walkers,
     * and a short run starts a downward one from row-1, which call increments back to this row.
     */
    class DownScanTask extends ScanTask {
        public DownScanTask(int orgStart, int orgEnd, int y) {
            super(orgStart, orgEnd, y);
        }

        @Override
        public Void call() {
            pixmap.setColor(fillColor);
            while (++row <= maxY && !Thread.interrupted()) {
                List<Point> sidePoints = new ArrayList<Point>();
                int[] result = scanLine(row, spanStart, spanEnd, sidePoints, 1);

                if (result != null) {
                    int newLeft = result[0];
                    int newRight = result[1];

                    if (newLeft < spanStart - 1) {
                        markSpan(newLeft, spanStart, row);
                    }

                    if (newRight > spanEnd + 1) {
                        markSpan(spanEnd + 1, newRight, row);
                    } else if (newRight < spanEnd - 1) {
                        markSpan(newRight, spanEnd, row - 1);
                    }
                }

                for (Point p : sidePoints) {
                    listener.fillSpan(p.x, p.x, p.y);
                }

                if (result == null) {
                    finishTask();
                    return null;
                }
                int newLeft = result[0];
                int newRight = result[1];
                listener.fillSpan(newLeft, newRight, row);


                if (newLeft < spanStart - 1) {
                    scheduleUp(newLeft, spanStart - 2, row);
                }

                if (newRight > spanEnd + 1) {
                    scheduleUp(spanEnd + 2, newRight, row);
                } else if (newRight < spanEnd - 1) {
                    scheduleDown(newRight + 1, spanEnd, row - 1);
                }

                spanStart = newLeft;
                spanEnd = newRight;
            }
            finishTask();
            return null;
        }
    }

    /**
     * Compares the top three bytes, which hold red, green and blue in the RGBA8888 values from
     * Pixmap.getPixel, and ignores alpha. Example: 0xFF0000FF and 0xF00A0000 differ by 15, 10 and
     * 0, all under 20, so they match.
     */
    public boolean isSimilar(int color, int rgb) {
        int r1 = (color & 0xff000000) >>> 24;
        int r2 = (rgb & 0xff000000) >>> 24;
        int g1 = (color & 0x00ff0000) >>> 16;
        int g2 = (rgb & 0x00ff0000) >>> 16;
        int b1 = (color & 0x0000ff00) >>> 8;
        int b2 = (rgb & 0x0000ff00) >>> 8;

        int dr = Math.abs(r1 - r2);
        int dg = Math.abs(g1 - g2);
        int db = Math.abs(b1 - b2);


        final int THRESHOLD = 20;
        return dr < THRESHOLD && dg < THRESHOLD && db < THRESHOLD;
    }

    /**
     * True when red, green and blue are each at most 44: 0x2C2C2CFF is dark, while 0x2D0000FF is
     * not.
     */
    public boolean isDark(int color) {
        int r = (color & 0xff000000) >>> 24;
        int b = (color & 0x0000ff00) >>> 8;
        int g = (color & 0x00ff0000) >>> 16;

        final int THRESHOLD = 44;
        return r <= THRESHOLD && b <= THRESHOLD && g <= THRESHOLD;
    }

    /**
     * @return whether no tasks are pending.
     */
    public boolean isIdle() {
        return (pendingTasks.get() == 0);
    }
}
