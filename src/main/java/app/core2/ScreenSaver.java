/*
 * Captures two frame buffers supplied by the caller and writes images to local or external
 * storage. Every file write goes to a temporary sibling first and is then moved over the target;
 * on failure the target is deleted and a message is shown. processSave chains the steps: it saves
 * the primary buffer, saves a processed snapshot as PNG, deletes the first file if the second save
 * fails, and for non-fallback pictures removes the big-path file derived from the picture's own
 * file. resize keeps the camera, batch and viewport in step with the primary buffer's size.
 */
package app.core2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;

import app.core.ColoringApp;
import app.painting.CategoryPicture;
import app.painting.CimPaths;
import app.painting.FlippedCamera;
import app.bridge.Analytics;

/**
 * ScreenSaver saves the content of the primary frame buffer (saveScreen)
 * and a processed copy of a given image (saveProcessed).
 */
public class ScreenSaver implements Disposable {
	/**
	 * Read once when the class initialises, so Gdx.graphics must be ready by then, and later
	 * screen size changes do not update it.
	 */
	private final static int halfScreenWidth = Gdx.graphics.getWidth() / 2;

	private FlippedCamera camera;
	private SpriteBatch batch;
	private Rectangle viewport = new Rectangle();
	/**
	 * A square box, half the screen width on each side, at the origin, which the viewport is
	 * fitted into.
	 */
	private Rectangle previewBounds;
	
    
    private FrameBuffer primaryBuffer;
    private FrameBuffer secondaryBuffer;
	
	
	public ScreenSaver(FrameBuffer primaryBuffer, FrameBuffer secondaryBuffer) {
        this.previewBounds = new Rectangle(0, 0, halfScreenWidth, halfScreenWidth);
        
        this.primaryBuffer = primaryBuffer;
        this.secondaryBuffer = secondaryBuffer;
		
        this.camera = new FlippedCamera();
        this.camera.setToOrtho(false, primaryBuffer.getWidth(), primaryBuffer.getHeight());
        this.camera.update();
        
        this.batch = new SpriteBatch();
        this.batch.setProjectionMatrix(camera.combined);
        
        viewport.set(0f, 0f, primaryBuffer.getWidth(), primaryBuffer.getHeight());
        // fitInside scales the buffer-sized rectangle into previewBounds, keeping its aspect and
        // centring it: a 1000x500 buffer in a 540x540 box becomes 540x270 at y 135.
        viewport.fitInside(previewBounds);
	}
	
	@Override
	public void dispose() {
			// Only the batch is created here; the two frame buffers come from the caller and are
			// not disposed here.
			this.batch.dispose();
	}
	
	/**
	 * The caller must dispose the returned pixmap; its rows are in GL bottom-up order, not
	 * flipped.
	 */
	public Pixmap captureSecondary() {
		secondaryBuffer.begin();
		Pixmap pix = ScreenUtils.getFrameBufferPixmap(0, 0, secondaryBuffer.getWidth(), secondaryBuffer.getHeight());
		secondaryBuffer.end();
		return pix;
	}
	
	public boolean saveScreen(String fileToSave) {
		boolean fileSaved = false;
		
		// Binding the buffer makes getFrameBufferPixmap read from it instead of the default
		// framebuffer.
		primaryBuffer.begin();
		Pixmap imagetoSave = ScreenUtils.getFrameBufferPixmap(0, 0, primaryBuffer.getWidth(), primaryBuffer.getHeight());
		primaryBuffer.end();
		
		fileSaved = writeImage(resolveFile(fileToSave), imagetoSave);
		imagetoSave.dispose();
		return fileSaved;
	}

	
	public boolean saveProcessed(Pixmap imagetoSave, String fileToSave){
		// The pixmap returned by prepareImage is disposed after writing; imagetoSave itself is not
		// disposed here.
		Pixmap processed = ColoringApp.getServices().prepareImage(imagetoSave);
		boolean fileSaved = writeImage(resolveFile(fileToSave), processed);
		processed.dispose();
		return fileSaved;
	}

    /**
     * Exceptions are swallowed, so a failed delete leaves the file in place and reports nothing.
     */
    private void deleteSaved(String fileName) {
        try {
            String bigFileName = CimPaths.getBigPath(fileName);

            FileHandle file = CimPaths.resolveFile(bigFileName);
            if(file.exists())
                file.delete();
        } catch(Exception e) {}
    }

    /**
     * Writes into a temporary sibling file first and then moves it over the target.
     */
    private boolean writeImage(FileHandle file, Pixmap imagetoSave) {
        if(file != null) {
            try {
                // Only the exact lowercase "png" extension is written as PNG; any other, including
                // "PNG", goes through PixmapIO.writeCIM.
                if(file.extension().equals("png")){
                    FileHandle tempFile = file.sibling("saved_image.tmp");
                    PixmapIO.writePNG(tempFile, imagetoSave);
                    // The move happens only once the temp file exists; otherwise control reaches
                    // the failure report, which deletes the target.
                    if(tempFile.exists()) {
                        tempFile.moveTo(file);
                        return true;
                    }
                } else {
                    FileHandle tempFile = file.sibling("saved_image.tmp");
                    PixmapIO.writeCIM(tempFile, imagetoSave);
                    if(tempFile.exists()) {
                        tempFile.moveTo(file);
                        return true;
                    }
                }
                Analytics.logAlert("Save File Problem: file still does not exist");
                reportSaveFailure(file);
            } catch(Exception exc) {
                reportSaveFailure(file);
                Analytics.logAlert("Save File Problem: " + (imagetoSave == null ? " picture null " : ""));
            }
        }
        return false;
    }

    /**
     * Prefers local storage and deletes any copy at the same path on external storage, or uses
     * external and deletes the local copy; with neither available it returns null, which
     * writeImage treats as a failure.
     */
    private FileHandle resolveFile(String fileToSave) {
        FileHandle file = null;
        if(Gdx.files.isLocalStorageAvailable()) {
            file = Gdx.files.local(fileToSave);
            if(file != null) {
                try {
                    deleteFile( Gdx.files.external(fileToSave) );
                } catch(Exception exc) {
                    Analytics.logAlert("Get File Handle Problem: Local Storage");
                }
            }
        } else if (Gdx.files.isExternalStorageAvailable()) {
            file = Gdx.files.external(fileToSave);
            if(file != null) {
                try {
                    deleteFile( Gdx.files.local(fileToSave) );
                } catch(Exception exc) {
                    Analytics.logAlert("Get File Handle Problem: External Storage");
                }
            }
        }
        return file;
    }

    /**
     * Shows the message and then deletes the target, so a failed write leaves no file at that
     * path.
     */
    private void reportSaveFailure(FileHandle file) {
        ColoringApp.getServices().showMessage("Problems occurred when trying to save image on the device!");
        deleteFile(file);
    }

    private void deleteFile(FileHandle file) {
        if(file != null && file.exists()) {
            try {
                file.delete();
            } catch(Exception exc) {
                Analytics.logAlert("Remove File Problem: ScreenSaver");
            }
        }
    }

    /**
     * Call after the primary buffer changes size: the viewport fit, the camera projection and the
     * batch matrix are all rebuilt from its current dimensions.
     */
    public void resize() {
        viewport.set(0f, 0f, primaryBuffer.getWidth(), primaryBuffer.getHeight());
        viewport.fitInside(previewBounds);

        camera.setToOrtho(false, primaryBuffer.getWidth(), primaryBuffer.getHeight());
        camera.update();
        this.batch.setProjectionMatrix(camera.combined);
    }

	public void processSave(CategoryPicture picInfo, Pixmap snapshot) {
        // Fallback pictures save the buffer under the big name derived from their cim path; others
        // save straight to the cim path.
        String bigFileName = picInfo.isFallback() ? CimPaths.toBigName(picInfo.getCimPath()) : picInfo.getCimPath();
        String pngFileName = picInfo.getPngPath();

        // The PNG is written only after the buffer save succeeds, and if it fails the buffer file
        // is deleted so neither file is kept alone.
        if(saveScreen(bigFileName)) {
            if(!saveProcessed(snapshot, pngFileName)) {
                deleteFile( resolveFile(bigFileName) );
            }
        }

        if(!picInfo.isFallback()) {
            deleteSaved( picInfo.getPicFile().path() );
        }
	}
	
}
