/*
 * Fills one profile cell with the name and avatar. Each bind replaces the cell's click listener
 * with one that opens ProfileActivity for that profile's id, so a recycled cell opens the profile
 * it now shows.
 */
package viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.activities.BaseActivity;
import com.talrarel.coloringforadults.android.activities.ProfileActivity;
import com.talrarel.coloringforadults.android.model.Profile;

/**
 * One followed profile in the horizontal strip: avatar and name; a tap opens the profile.
 */
public class ProfileViewHolder extends RecyclerView.ViewHolder {

    private final ImageView avatarView;
    private final TextView nameView;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.profileImageView);
        nameView = itemView.findViewById(R.id.profileNameTextView);
    }

    public void bind(final BaseActivity activity, final Profile profile) {
        nameView.setText(profile.getUsername());
        // Glide is tied to the activity, so the load follows its lifecycle. When there is no photo
        // URL the default icon is set, which also clears an avatar left over from a previous bind.
        if (profile.getPhotoUrl() != null)
            Glide.with(activity).load(profile.getPhotoUrl()).into(avatarView);
        else
            avatarView.setImageResource(R.drawable.my_profile_icon);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra(ProfileActivity.USER_ID_EXTRA_KEY, profile.getId());
                // 22 is the request code whose result MainActivity handles for profiles.
                activity.startActivityForResult(intent, 22);
            }
        });
    }
}
