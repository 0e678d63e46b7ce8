/*
 * Posting is a chain started by the post button. makeThumbnail writes a scaled copy into the cache
 * folder, then uploadImage sends the full picture and after it the copy. Only when both succeed
 * does createPost build the Post that createOrUpdatePost writes. Any failed step goes to
 * onUploadFailed, which restores the button for another try. The button stays disabled while the
 * chain runs, so a second tap cannot start a parallel upload. The intent extras are read once in
 * onCreate and kept in fields for the later steps.
 */
package com.talrarel.coloringforadults.android.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.badlogic.gdx.utils.Json;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ads2.ConsentState;
import app.core.ColoringApp;
import app.data.DatabaseHelper;
import app.rest.RestPicture;

/**
 * Posts a finished picture to the feed. Reads the extras the launcher puts: restPicture (JSON),
 * file (the picture file), category and name. The picture and a small copy ("s") go to storage,
 * then the post is written; the activity ends with RESULT_OK.
 */
public class CreatePostActivity extends BaseActivity {

    /** Width of the small copy shown in the feed. */
    private static final int THUMBNAIL_WIDTH = 512;

    private File file;
    private String category;
    private String name;
    private RestPicture restPicture;
    private Button postButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        // A missing file extra, or a file that no longer exists, ends the activity below before
        // any view is filled.
        file = (File) getIntent().getSerializableExtra("file");
        category = getIntent().getStringExtra("category");
        name = getIntent().getStringExtra("name");
        String json = getIntent().getStringExtra("restPicture");
        // Without this extra restPicture stays null, and createPost then sets no server id.
        if (json != null)
            restPicture = new Json().fromJson(RestPicture.class, json);

        ImageView preview = findViewById(R.id.createPostImageView);
        TextView title = findViewById(R.id.createPostTitleTextView);
        postButton = findViewById(R.id.createPostButton);
        progressBar = findViewById(R.id.createPostProgressBar);
        progressBar.setVisibility(View.GONE);

        if (file == null || !file.exists()) {
            showToast(R.string.error_post_file_missing);
            finish();
            return;
        }
        preview.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        title.setText(name);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast; the button stays enabled, so nothing has to
                // be reset.
                if (!isOnline()) {
                    showToast(R.string.internet_connection_failed);
                    return;
                }
                postButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                uploadPost();
            }
        });
    }

    /** Writes a copy of the picture THUMBNAIL_WIDTH wide (never wider than the source). */
    private File makeThumbnail() throws IOException {
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        int width = Math.min(THUMBNAIL_WIDTH, source.getWidth());
        // The height keeps the aspect ratio with integer division and is never below 1. A
        // 2048x1536 source gives 512x384; a 1000x1 source gives 512 wide, and 1*512/1000 = 0
        // becomes 1.
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // The fixed name means each post overwrites the previous thumbnail in the cache folder.
        File thumbnail = new File(getCacheDir(), "post_thumbnail.png");
        FileOutputStream out = new FileOutputStream(thumbnail);
        try {
            // PNG is lossless, so the quality value has no effect.
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // createScaledBitmap can return the source itself when the size is unchanged, so the small
        // bitmap is recycled only when it is a separate object.
        if (small != source)
            small.recycle();
        source.recycle();
        return thumbnail;
    }

    private void uploadPost() {
        final DatabaseHelper helper = DatabaseHelper.getInstance(this);
        final String postId = helper.generatePostId();
        // Post strips underscores from its image URLs, so the stored names have none.
        final String fileId = postId.replace("_", "");
        final File thumbnail;
        try {
            // A file that cannot be decoded gives a null bitmap, and the NullPointerException that
            // follows is caught here as a failed upload.
            thumbnail = makeThumbnail();
        } catch (IOException | RuntimeException e) {
            onUploadFailed();
            return;
        }
        // The thumbnail upload starts only after the full picture has succeeded, and the post is
        // written only after both, so no post is created for images that failed to upload.
        helper.uploadImage(Uri.fromFile(file), fileId + ".png").addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    onUploadFailed();
                    return;
                }
                helper.uploadImage(Uri.fromFile(thumbnail), fileId + "s.png").addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (!task.isSuccessful()) {
                            onUploadFailed();
                            return;
                        }
                        // The activity reports RESULT_OK and closes right after this call, without
                        // waiting for any result from createOrUpdatePost.
                        helper.createOrUpdatePost(createPost(postId, fileId));
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    private Post createPost(String postId, String fileId) {
        Post post = new Post();
        post.setId(postId);
        // The author and Google ids come from the game's current user, through ColoringApp's
        // services.
        post.setAuthorId(ColoringApp.getServices().getCurrentUser().getUserId());
        post.setGoogleId(ColoringApp.getServices().getCurrentUser().getGoogleId());
        post.setCategory(category);
        post.setName(name);
        post.setCreatedDate(System.currentTimeMillis());
        // Stored under images/<id>.png and images/<id>s.png; Post adds the base URL, "s" and ".png".
        post.setImagePath(ConsentState.baseUrl + "images/" + fileId);
        if (restPicture != null)
            post.setServerId(restPicture.id);
        return post;
    }

    /**
     * Undoes what the click handler set, so the user can try posting again.
     */
    private void onUploadFailed() {
        progressBar.setVisibility(View.GONE);
        postButton.setEnabled(true);
        showToast(R.string.error_post_upload_failed);
    }
}
