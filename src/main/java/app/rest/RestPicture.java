/*
 * Holds one picture record from a REST service and loads its image into a texture on demand,
 * caching the file under cache/ plus cacheDir. load builds the file name from the id and a
 * full-size flag. If the file is cached, load posts loadFromLocal to the render thread; otherwise
 * a new thread downloads the file, and a later load call finds it and builds the texture. The
 * loading flag keeps overlapping load calls from starting a second read or download, and switching
 * size releases the current texture first. The record fields are filled from parsed data maps by
 * the map constructor or createArray.
 */
package app.rest;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class RestPicture implements Disposable {

    /**
     * Subdirectory under cache/ for this picture's files; createArray overwrites it for each
     * picture it builds.
     */
    public String cacheDir = "permanent";
    
    /** данные на сервере */
    public int id;
    public String category;
    public String name;
    public String path;
    public String user;
    public int commentCount;
    public RestComment lastComment; 
    public int likes;
    public boolean userLike;
    
    /**
     * Set while a read or download is pending so repeated load calls do nothing; cleared by
     * loadFromLocal, by a failed download, or by a download that returned bytes.
     */
    private boolean loading = false;
    
    /** данные на клиенте */
    
    Texture texture;

    public RestPicture() {}
    
    public RestPicture(String path, String category, String name) {
        this.path = path;
        this.category = category;
        this.name = name;
    }
    
    /**
     * Numeric fields go through toInt; userLike is unboxed directly, so the map must contain it.
     */
    public RestPicture(HashMap data) {
        id = toInt(data.get("id"));
        path = (String)data.get("path"); 
        category = (String)data.get("category"); 
        name = (String)data.get("name"); 
        user = (String)data.get("user"); 
        commentCount = toInt(data.get("commentCount"));
        if(data.get("commentLast") != null)
            lastComment = new RestComment( (JsonValue)data.get("commentLast") );
        likes = toInt(data.get("likes"));
        userLike = (boolean)data.get("userLike");
    }
    
    /**
     * The result has the same length and order as data, and every picture gets the given cacheDir.
     */
    public static RestPicture[] createArray(HashMap[] data, String cacheDir) {
        RestPicture[] pictures = new RestPicture[data.length];
        for (int i = 0; i < data.length; i++) {
            pictures[i] = new RestPicture(data[i]);
            pictures[i].cacheDir = cacheDir;
        }
        return pictures;
    }
    
    public static int[] readIds(HashMap[] data) {
        int[] ids = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            ids[i] = toInt(data[i].get("id"));
        }
        return ids;
    }
    
    /**
     * Float values are rounded (12.6f gives 13), anything else must be a String for
     * Integer.parseInt ("12" gives 12); other types fail the cast.
     */
    private static int toInt(Object obj) {
        if(obj instanceof Float) {
            return Math.round((float) obj);
        } else {
            return Integer.parseInt((String) obj);
        }
    }
    
    //-----------------------------------------------------
    //	Жизненный цикл
    //-----------------------------------------------------
    
    private FileHandle localFile;

    /**
     * Size last requested by load; a request for the other size drops the current texture.
     */
    private boolean large;

    /**
     * Освобождаем текстуру.
     */
    public synchronized boolean releaseTexture() {
        // Returns whether a texture was freed; the cached file stays on disk.
        if(texture != null) {
            texture.dispose();
            texture = null;
            return true;
        }
        return false;
    }

    /**
     * Асинхронрно загружаем локальную текстуру.
     * Если текстура отсутствует локально, то она загружается из сети с сохранением на локальный носитель.
     */
    public synchronized void load(boolean fullSize) {
    	// Switching between full and small size frees the loaded texture so the other file can be
    	// loaded below.
    	if(texture != null && fullSize != large)
    		releaseTexture();

    	large = fullSize;
        if(texture == null && !loading) {
        	
            loading = true;
            String path = this.path;
            Gdx.app.debug("RestPicture.Load", "Load #" + id);
            
            // For id 42 and cacheDir "permanent" this gives "cache//permanent/42.png", or
            // "cache//permanent/42s.png" for the small size, matching the suffix used in the
            // download URL.
            String fileName = String.format(fullSize ? "%s/%d.png" : "%s/%ds.png",
            		"cache//"+cacheDir, this.id);
            if(localFile == null || localFile.path() != fileName)
            	localFile = Gdx.files.local(fileName);
            // Textures need the GL context, so creation is posted to the render thread and loading
            // stays set until loadFromLocal runs.
            if(localFile.exists()) {
                final long startTime = TimeUtils.millis();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loadFromLocal(startTime);
                    }
                });
            } else {
            	 // The download thread only writes the file and never creates the texture, so load
            	 // must be called again after loading has cleared.
            	 new Thread(new Runnable() {
             		
                    private int download(String url) {
                        InputStream is = null; HttpURLConnection conn = null;
                        int size = 0; // count downloaded data
                        try { 
                            conn = ((HttpURLConnection)new URL(url).openConnection());
                            conn.setDoInput(true); 
                            conn.setDoOutput(false);
                            conn.setUseCaches(true);
                            conn.connect();

                            is = conn.getInputStream();
                            byte[] buffer = new byte[8 * 1024];
                            int current;
                            while ((current = is.read(buffer)) != -1) {
                                // Each chunk of up to 8 KB is appended to the local file as it
                                // arrives, and its length is added to the size returned.
                                localFile.writeBytes(buffer, 0, current, true);
                                size += current;
                            }
                        } catch(Exception e) {
                            Gdx.app.error("RestPicture.load", e.getMessage());
                            // A partial file is removed and the flag cleared, so a later load call
                            // downloads again instead of reading a broken image.
                            localFile.delete();
                            loading = false;
                            return 0;
                        } finally {
                            StreamUtils.closeQuietly(is);
                            if (conn != null) conn.disconnect();
                        }            
                        return size;
                    }
             		
                     @Override
                     public void run() {
                        long downloadMillis = TimeUtils.millis();
                        String ext = fullSize ? ".png" : "s.png";
                        // The URL is AssetCache.baseUrl followed by path and the suffix, e.g. path
                        // "img/7" gives baseUrl + "img/7s.png" for the small size.
                        int size = download(AssetCache.baseUrl+path+ext);
                        downloadMillis = TimeUtils.millis() - downloadMillis;
                        Gdx.app.log("RestPicture.load",            
                                String.format("[#%d] Load %f kB data in %f s",id,(float)size/1024,downloadMillis / 1000f));
                        // A non-empty download clears the flag (a failed one cleared it already),
                        // letting the next load call read the file from the cache.
                        if(size != 0)
                        	loading = false;
                     }
                 }).start();
            }
        }
    }
    
    
    @Override
    public void dispose() {
        releaseTexture();
    }

    /**
     * Только на GLThread
     */
    public synchronized void loadFromLocal(long startTime) {
        Gdx.app.log("RestPicture.load", "Load from local #"+id);
        // Created with mipmaps so the MipMapLinearLinear minification set below has levels to use;
        // on iOS the default filters are kept.
        texture = new Texture(localFile, true);
        if(Gdx.app.getType() != Application.ApplicationType.iOS) {
            texture.setFilter(
                    Texture.TextureFilter.MipMapLinearLinear,
                    Texture.TextureFilter.Nearest);
        }
        loading = false;
        Gdx.app.log("RestPicture.load",
                String.format("[#%d] Create Texture in: %f s", id, TimeUtils.timeSinceMillis(startTime) / 1000f));
    }

    /**
     * Удаляем локальный файл.
     */
	public void deleteLocal() {
		// Uses localFile, which is set by the first load call, so load must have run before this.
		if(localFile.exists())
			localFile.delete();
	}

	/**
	 * Null until loadFromLocal has run, and again after releaseTexture or dispose.
	 */
	public Texture getTexture() {
		return texture;
	}
	
}
