package app.brush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Collects the segments of one pen stroke and draws them with the texture bound on unit 0 (the
 * tool binds a soft round gradient): a dab at each point and a band between the two ends of each
 * segment, whose cross-section is the middle row of the same texture.
 */
public class Brush implements Disposable {
    /** Vertices per segment: two dabs and one band, two triangles each. */
    private static final int SEGMENT_VERTICES = 18;

    public Color color = new Color(Color.BLACK);

    private float size = 1;
    private final Array<Vector2> points = new Array<>();
    /**
     * Holds 256 segments per batch. The arguments ask for no normals, per-vertex colours, and one
     * set of texture coordinates.
     */
    private final ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(SEGMENT_VERTICES * 256, false, true, 1);

    public void setSize(int size) {
        this.size = size;
    }

    public void reset() {
        points.clear();
    }

    /** A segment whose ends are equal leaves a single dab. */
    public void addSegment(Vector2 newPt, Vector2 lastPt) {
        // The points are copied, so callers may reuse their vectors. The list always holds
        // start/end pairs.
        points.add(new Vector2(lastPt));
        points.add(new Vector2(newPt));
    }

    public void render(OrthographicCamera camera) {
        if (points.size == 0) return;
        renderer.begin(camera.combined, GL20.GL_TRIANGLES);
        float r = size / 2f;
        // i + 1 < size skips an unpaired trailing point.
        for (int i = 0; i + 1 < points.size; i += 2) {
            // The batch is flushed before a segment's 18 vertices would overflow it, so no segment
            // is split across two batches.
            if (renderer.getNumVertices() + SEGMENT_VERTICES > renderer.getMaxVertices()) {
                renderer.end();
                renderer.begin(camera.combined, GL20.GL_TRIANGLES);
            }
            Vector2 a = points.get(i);
            Vector2 b = points.get(i + 1);
            dab(a.x, a.y, r);
            dab(b.x, b.y, r);
            float len = Vector2.dst(a.x, a.y, b.x, b.y);
            // A zero-length segment has no direction and gets only its dabs. This check also
            // avoids dividing by zero.
            if (len > 0) {
                // the band's sides run parallel to the segment at distance r
                float nx = -(b.y - a.y) / len * r;
                float ny = (b.x - a.x) / len * r;
                // v 0.5 samples the middle texture row. u runs 0 to 1 across the band, so the
                // band's profile matches a dab's diameter.
                quad(a.x + nx, a.y + ny, 0, 0.5f,
                     a.x - nx, a.y - ny, 1, 0.5f,
                     b.x - nx, b.y - ny, 1, 0.5f,
                     b.x + nx, b.y + ny, 0, 0.5f);
            }
        }
        renderer.end();
    }

    /**
     * The whole texture is mapped onto a square 2r wide, so the round gradient becomes a disc of
     * diameter size.
     */
    private void dab(float x, float y, float r) {
        quad(x - r, y - r, 0, 1,
             x + r, y - r, 1, 1,
             x + r, y + r, 1, 0,
             x - r, y + r, 0, 0);
    }

    private void quad(float x1, float y1, float u1, float v1, float x2, float y2, float u2, float v2,
                      float x3, float y3, float u3, float v3, float x4, float y4, float u4, float v4) {
        // Draws two triangles, 1-2-3 and 1-3-4. The corners must be given in order around the
        // quad.
        vertex(x1, y1, u1, v1);
        vertex(x2, y2, u2, v2);
        vertex(x3, y3, u3, v3);
        vertex(x1, y1, u1, v1);
        vertex(x3, y3, u3, v3);
        vertex(x4, y4, u4, v4);
    }

    private void vertex(float x, float y, float u, float v) {
        // The colour is read at render time, so changing color recolours the whole stroke on the
        // next render.
        renderer.color(color);
        renderer.texCoord(u, v);
        renderer.vertex(x, y, 0);
    }

    @Override
    public void dispose() {
        renderer.dispose();
    }
}
