package network;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * Downloads queued URLs one after another into their files. When the queue has run out the
 * callback gets onResponse (with the last response, or null when nothing was queued); the first
 * failure stops the queue, drops what is left and gives onFailure. The queue can be filled and
 * started again afterwards.
 */
public class DownloadQueue {

    private final HttpCallback callback;
    private final Array<String> urls = new Array<>();
    private final Array<FileHandle> files = new Array<>();
    private boolean running;

    public DownloadQueue(HttpCallback callback) {
        this.callback = callback;
    }

    public synchronized void add(String url, FileHandle file) {
        urls.add(url);
        files.add(file);
    }

    public void start() {
        synchronized (this) {
            // Checked and set under the lock, so two start calls never run two chains at once.
            if (running)
                return;
            running = true;
        }
        // Called outside the lock, since the request and its callbacks run on the network thread.
        next(null);
    }

    private void next(Net.HttpResponse last) {
        final String url;
        final FileHandle file;
        synchronized (this) {
            // Clearing running in the same lock as the empty check means a URL added later starts
            // a new chain on the next start.
            if (urls.size == 0) {
                running = false;
                url = null;
                file = null;
            } else {
                url = urls.removeIndex(0);
                file = files.removeIndex(0);
            }
        }
        if (url == null) {
            // running is already false here, so the callback may fill the queue and start it
            // again.
            callback.onResponse(last);
            return;
        }
        HttpService.getInstance().get(url, new HttpCallback() {
            @Override
            public void onResponse(Net.HttpResponse response) {
                try {
                    // Saved inside onResponse because the body is readable only during this call.
                    NetUtils.saveResponse(response, file);
                } catch (RuntimeException e) {
                    // A failed write ends the queue just as a failed request does.
                    onFailure();
                    return;
                }
                // Each download starts from the previous one's callback, so files arrive in queue
                // order.
                next(response);
            }

            @Override
            public void onFailure() {
                synchronized (DownloadQueue.this) {
                    // Drops the rest of the queue; files already saved stay.
                    urls.clear();
                    files.clear();
                    running = false;
                }
                callback.onFailure();
            }
        });
    }
}
