/*
 * Runs a flood fill on a screen capture and paints the spans it produces onto the canvas, either
 * in a flat fill colour or through one of three gradient shaders. A touch is mapped to canvas
 * coordinates, and startFill starts FloodFill on the backup capture. FloodFill reports spans into
 * the FloodQueue, and onRender drains them with the SpriteBatch while continuous rendering stays
 * on. The backup pixmap and the clearPending and snapshotPending flags are shared by the fill and
 * snapshot logic, so snapshot requests that arrive mid-fill are deferred until finishFill.
 * refreshRegionMap must run before a gradient fill starts, because prepareShader reads the region
 * map's size.
 */
package com.galratec.framework.coloring.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.colorpicker.GameScreen;
import app.core2.ScreenCapture;
import app.painting.BaseTool;
import image.flood.FloodFill;
import image.flood.SpanListener;

/**
 * Flood fill tool
 */
public class ImageFloodTool extends BaseTool {
    private final ScreenCapture canvas;
    private final OrthographicCamera camera;
    private final SpriteBatch batch;
    /**
     * Drawn once per span, tinted by fillColor with the default shader and multiplied by the
     * gradient colour with a gradient shader.
     */
    private final Texture gradient;
    /**
     * The batch's own shader, restored whenever a fill has no usable gradient shader.
     */
    ShaderProgram defaultShader;

    FloodQueue floodQueue = new FloodQueue();
    /**
     * Overlay-only capture: a fill may start only on its white pixels, and its size sets the
     * gradient extent.
     */
    private Pixmap regionMap;
    /**
     * Capture that FloodFill reads from; it is kept across fills and replaced only through the
     * snapshot logic.
     */
    private Pixmap backup;
    private Color fillColor;
    /**
     * Second gradient colour, derived from fillColor when each fill starts.
     */
    private Color edgeColor;
    private Color brushColor;
    private FloodFill floodFill;
    int clickX;
    int clickY;
    ShaderProgram shader;
    /**
     * Gradient extent in pixels, set per fill from the region map and passed to the shader as the
     * windowHeight uniform.
     */
    float windowHeight;

    Vector3 touchPoint = new Vector3();

    FLOODTYPE floodType = FLOODTYPE.NORMAL;
    
    /**
     * Passes texture coordinates through and transforms positions by the batch projection.
     */
    String vertexShaderSource="attribute vec4 a_position;\n"
    		+ "attribute vec2 a_texCoord0;\n"+ "uniform mat4 u_projTrans;\n" + "varying vec2 v_texCoords;\n"
    		+ "\n"
    		+ "void main()\n"
    		+ "{\n"
    		+ "   v_texCoords = a_texCoord0;\n"
    		+ "   gl_Position =  u_projTrans * a_position;\n"
    		+ "}\n"; 
    
    /**
     * Blends from u_color1 to u_color2 by the vertical pixel distance from the click. With
     * windowHeight 800, a fragment 400 pixels above or below the click gets smoothstep 0.5, the
     * midpoint.
     */
    String horizontalShaderSource="#ifdef GL_ES\n"
    		+ "#define LOWP lowp\n"
    		+ "precision mediump float;\n"
    		+ "#else\n"
    		+ "#define LOWP \n"
    		+ "#endif\n"
    		+ "varying vec2 v_texCoords;\n"
    		+ "uniform sampler2D u_texture;\n"
    		+ "uniform float windowHeight;\n"
    		+ "uniform vec2  u_clickPos;\n"
    		+ "uniform vec3 u_color1;\n"
    		+ "uniform vec3 u_color2;\n"
    		
    		+ "void main()\n"
    		+ "{\n"
    		+ "  vec2 distance = abs(u_clickPos - gl_FragCoord.xy);\n"
    		+ "  LOWP vec4 v_color = mix(vec4(u_color1, 0.97), vec4(u_color2, 0.97), smoothstep( 0.0, windowHeight, distance.y ) );\n"
    		+ "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n"
    		+ "}";
    
    /**
     * Same blend as the previous shader, but driven by the horizontal distance from the click.
     */
    String verticalShaderSource="#ifdef GL_ES\n"
    		+ "#define LOWP lowp\n"
    		+ "precision mediump float;\n"
    		+ "#else\n"
    		+ "#define LOWP \n"
    		+ "#endif\n"
    		+ "varying vec2 v_texCoords;\n"
    		+ "uniform sampler2D u_texture;\n"
    		+ "uniform float windowHeight;\n"
    		+ "uniform vec2  u_clickPos;\n"
    		+ "uniform vec3 u_color1;\n"
    		+ "uniform vec3 u_color2;\n"
    		
    		+ "void main()\n"
    		+ "{\n"
    		+ "  vec2 distance = abs(u_clickPos - gl_FragCoord.xy);\n"
    		+ "  LOWP vec4 v_color = mix(vec4(u_color1, 0.97), vec4(u_color2, 0.97), smoothstep( 0.0, windowHeight, distance.x ) );\n"
    		+ "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n"
    		+ "}";
    
    /**
     * Both points are divided by windowHeight before the distance is taken, so the blend reaches
     * u_color2 one windowHeight from the click in any direction.
     */
    String circleShaderSource="#ifdef GL_ES\n"
    		+ "#define LOWP lowp\n"
    		+ "precision mediump float;\n"
    		+ "#else\n"
    		+ "#define LOWP \n"
    		+ "#endif\n"
    		+ "varying vec2 v_texCoords;\n"
    		+ "uniform sampler2D u_texture;\n"
    		+ "uniform float windowHeight;\n"
    		+ "uniform vec2 u_clickPos;\n"
    		+ "uniform vec3 u_color1;\n"
    		+ "uniform vec3 u_color2;\n"
    		
    		+ "void main()\n"
    		+ "{\n"
    		+ "  float distance2 = distance(u_clickPos/windowHeight,  gl_FragCoord.xy/windowHeight);\n"
    		+ "  LOWP vec4 v_color = mix(vec4(u_color1, 0.97), vec4(u_color2, 0.97), smoothstep( 0.0, 1.0, distance2));\n"
    		+ "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n"
    		+ "}";

    /**
     * Receives spans from FloodFill through fillSpan and hands them to the render thread through
     * concurrent queues; spans drawn with a gradient shader are kept in the filled queue so their
     * extent can scale the gradient.
     */
    private final class FloodQueue implements SpanListener {
        /**
         * Spans reported by FloodFill that are not yet drawn; isDone looks only at this queue.
         */
        private final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        /**
         * Spans already drawn with a gradient shader, waiting for renderSpans to redraw them.
         */
        private final ConcurrentLinkedQueue filled = new ConcurrentLinkedQueue();
        /**
         * Bounding box of the filled spans since the last reset.
         */
        float minX;
        float maxX;
        float minY;
        float maxY;

        @Override
        public void fillSpan(int startX, int endX, int row) {
            Span span = new Span();
            span.startX = startX;
            span.endX = endX;
            span.row = row;
            pending.add(span);
        }

        public void addFilled(Span span){
            if(span==null) return;
            filled.add(span);
            // Example: spans 10..14 on row 3 and 8..12 on row 4 give minX 8, maxX 14, width 6 and
            // height 1.
            minX=Math.min(minX, span.startX);
            maxX= Math.max(maxX, span.endX);
            minY=Math.min(minY, span.row);
            maxY=Math.max(maxY, span.row);
        }

        public float getHeight() {
            return Math.abs(maxY-minY);
        }

        public float getWidth() {
            return Math.abs(maxX-minX);
        }

        public boolean isDone() {
            return pending.isEmpty();
        }

        public Span pollPending() {
            return (Span) pending.poll();
        }

        public Span pollFilled() {
            return (Span) filled.poll();
        }

        public void reset(){
            // Starts the minimums high and the maximums at zero, so the first added span sets all
            // four bounds.
            minX=1000000;
            minY=1000000;
            maxX=0;
            maxY=0;
        }
    }

    boolean clearPending = false;
    boolean snapshotPending = false;

    public ImageFloodTool(ScreenCapture canvas, OrthographicCamera camera) {
        this.canvas = canvas;
        this.camera = camera;
        batch = new SpriteBatch();
        
        defaultShader = batch.getShader();
        
        gradient = new Texture(Gdx.files.internal("gfx/gradient.png"), true);
        gradient.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
        gradient.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        
    }

    /**
     * If a fill is still running, it only flags the clear or snapshot for finishFill to do later.
     * Otherwise it drops the old backup at once and, if allowed, captures a new one.
     */
    private void updateSnapshot(boolean allowSnapshot) {
        if (!isFillFinished()) {
            clearPending = true;
            if (allowSnapshot) {
                snapshotPending = true;
            }
        } else if (backup != null) {
            backup.dispose();
            backup = null;
            clearPending = false;
            if (allowSnapshot) {
                backup = canvas.captureScreen();
            }
        } else if (allowSnapshot) {
            backup = canvas.captureScreen();
        }

    }

    private boolean isFillFinished() {
        return floodFill == null || floodFill.isIdle();
    }

    private boolean isWhiteAt(int x, int y) {
        if (regionMap == null) return true;
        // Pixels are RGBA8888 with alpha in the low byte; OR-ing 0xff ignores alpha, so only pure
        // white RGB passes.
        return ((regionMap.getPixel(x, y)) | 0xff) == 0xffffffff;
    }

    @Override
    public boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button) {
    	// Scales the actor point by the view zoom, unprojects it through the camera, then shifts
    	// it by the view offset, with Y negated, to reach canvas pixels.
    	touchPoint.set(x, y, 0).scl(GameScreen.viewTransform.getZoom());
        touchPoint=camera.unproject(touchPoint);
        
        
        touchPoint.add(GameScreen.viewTransform.getX(), -GameScreen.viewTransform.getY(), 0);
        
        return startFill((int) touchPoint.x, (int) touchPoint.y);
    }

    public void refreshRegionMap() {
        if (regionMap!=null) {
            regionMap.dispose();
        }
        regionMap = canvas.captureOverlayOnly();
    }

    public void renderSpans() {
        float height=windowHeight;
        
        // Replaces the gradient extent with the size of the filled region: width for CIRCLE and
        // VERTICAL, height for HORIZONTAL.
        if(shader!=null && floodType!=FLOODTYPE.NORMAL && !isLocked()) {	        	
        	
        	switch (floodType) {
				case CIRCLE:					                    
					height = floodQueue.getWidth();					
					break;	
				case HORIZONTAL:					
					height = floodQueue.getHeight();
					break;	
				case VERTICAL:					
					height = floodQueue.getWidth();
					break;	
				default:
					break;        			
			}	
        	
        	shader.setUniformf("windowHeight", height);
        	for(Span p=floodQueue.pollFilled();p!=null;p=floodQueue.pollFilled()) {
        		// Span ends are inclusive, so 10..14 is drawn 5 pixels wide.
        		batch.draw(gradient, p.startX, p.row , p.endX - p.startX + 1.0f, 0.9f);
        	}
        }
    }
    public void finishFill() {
        if(!isLocked()) {        	
        	// Runs only when the fill is idle and every span has been drawn and redrawn. It then
        	// stops continuous rendering and applies the deferred clear and snapshot.
        	if(floodQueue.filled.isEmpty()) {
	            Gdx.graphics.setContinuousRendering(false);
	            if (clearPending) {
	                if (backup != null) {
	                    backup.dispose();
	                    backup = null;
	                    clearPending = false;
	                }
	            }
	
	            if (snapshotPending) {
	                backup = canvas.captureScreen();
	                snapshotPending = false;
	            }
        	}
        }
    }

    public boolean startFill(int x, int y) {
        // A new fill needs the previous one finished, its spans drained, and the touch on a white
        // region-map pixel.
        if (isFillFinished()
                && floodQueue.isDone()
                && isWhiteAt(x, y)) {
            prepareShader(x,y);
            // The first fill captures the screen; later fills reuse the backup until the snapshot
            // logic replaces it.
            if (backup == null) {
                backup = canvas.captureScreen();
            }
            floodQueue.reset();
            fillColor = brushColor;
            // Edge colour darkens each channel by a different factor; white (1,1,1) becomes
            // (0.5,0.6,0.7).
            edgeColor=new Color(fillColor.r*0.5f,fillColor.g*0.6f,fillColor.b*0.7f,fillColor.a);
            if (floodFill != null) {
                floodFill.dispose();
            }
            floodFill = new FloodFill(backup, floodQueue);

            int targetColor = backup.getPixel(x, y);
            int fillRgba = Color.rgba8888(this.fillColor);
            // If the brush colour matches the clicked pixel, a fixed alternative colour is passed
            // to FloodFill instead, with a second one used when the first also matches.
            if (floodFill.isSimilar(fillRgba, targetColor)) {
                int otherFillColor = 0x1414FFFF;
                if (floodFill.isSimilar(otherFillColor, targetColor)) {
                    fillRgba = 0x71FF30FF;
                } else {
                    fillRgba = otherFillColor;
                }
            }
            // Keeps frames coming so onRender drains spans while the fill runs; finishFill turns
            // this off.
            Gdx.graphics.setContinuousRendering(true);
            floodFill.startFill(x, y, targetColor, fillRgba);

            return true;
        }

        return false;
    }
    
    public void setFloodType(FLOODTYPE type) {
    	this.floodType=type;
    }    

    void prepareShader(int x,int y ){    	    	
    	clickX=x;
    	clickY=y;
    	
    	if(shader!=null) {
    		shader.dispose();
    	}
    	
    	switch (floodType) {			
			case CIRCLE:
				shader=new ShaderProgram(vertexShaderSource, circleShaderSource);
				// For CIRCLE, the gradient extent defaults to the region width.
				windowHeight=regionMap.getWidth();
				break;
			case HORIZONTAL:
				shader=new ShaderProgram(vertexShaderSource, horizontalShaderSource);
				windowHeight=regionMap.getHeight();
				break;
			case VERTICAL:
				shader=new ShaderProgram(vertexShaderSource, verticalShaderSource);
				windowHeight=regionMap.getWidth();
				break;
			default:
				shader=null;
	    		break;			
		}    	    	
    	
    	if(shader!=null) {    	
    		// A failed compile is only logged; onRender checks isCompiled and falls back to the
    		// default shader.
    		if(!shader.isCompiled()) {
    			Gdx.app.log("SHADER",shader.getLog());
    		}		
    	}    	
    }    

    @Override
    public void dispose() {
        if (floodFill != null) {
            floodFill.dispose();
        }
        if (gradient!=null) {
            gradient.dispose();
        }
        if (backup != null) {
            backup.dispose();
            backup = null;
        }
        if (regionMap != null) {
            regionMap.dispose();
            regionMap = null;
        }
        if(shader!=null) {
        	shader.dispose();
        }
        batch.dispose();
    }

    @Override
    public void onShow() {
       
    }

    @Override
    public void onHide() {
        // Hiding drops a finished fill's backup, or defers the drop, without taking a new
        // snapshot.
        updateSnapshot(false);
    }

    @Override
    public void onRender() {
        // Parsed as: no queue, or both queues empty, or no colour yet. Any of these skips drawing
        // but still lets finishFill run.
        if( floodQueue==null || floodQueue.isDone() && floodQueue.filled.isEmpty() || fillColor==null){
            finishFill();
            return;
        }

        
        boolean useShader= floodType!=FLOODTYPE.NORMAL && shader!=null && shader.isCompiled();
        
       	batch.setProjectionMatrix(camera.combined);
        // Blending is off so span pixels replace the canvas rather than mixing with it; it is
        // re-enabled after end.
        batch.disableBlending();
        batch.setColor(fillColor);
        
        if(useShader) {
        	batch.setShader(shader);
        }else {
        	batch.setShader(defaultShader);
        }
             
        batch.begin();
        if(useShader) {
        	
        	
        	shader.setUniformf("u_clickPos", clickX, clickY);
        	shader.setUniformf("u_color1", fillColor.r,fillColor.g,fillColor.b);
        	shader.setUniformf("u_color2", edgeColor.r,edgeColor.g,edgeColor.b);
        	shader.setUniformf("windowHeight", windowHeight);
        }
        	
        for (Span p = floodQueue.pollPending(); p != null; p = floodQueue.pollPending()){
            batch.draw(gradient, p.startX, p.row, p.endX-p.startX + 1.0f, 0.9f);
            // Only shader-drawn spans are recorded, so the bounding box and renderSpans apply only
            // to gradient fills.
            if(useShader) floodQueue.addFilled(p);
        }        
        
       	if(useShader) renderSpans();
        
        batch.end();
        batch.enableBlending();
        finishFill();
    }

    @Override
    public boolean isLocked() {
        // Locked while FloodFill still works or spans wait in the pending queue.
        return floodFill != null && !floodFill.isIdle()
                || floodQueue != null && !floodQueue.isDone();
    }

    @Override
    public void setColor(Color color) {
        this.brushColor = color;
    }

    @Override
    public String toString() {
    	 return "FLOOD TOOL" ;
    }

    @Override
    public void onUpdate() {
        // Canvas updates drop the old backup and take a fresh one, deferred while a fill runs.
        updateSnapshot(true);
    }

    public enum FLOODTYPE { NORMAL, CIRCLE, HORIZONTAL, VERTICAL }

    static class Span {
        int row;
        int startX;
        int endX;
    }
}
