/*
 * Finds the footer row's progress bar once and switches it to indeterminate mode, so it spins
 * without any progress value.
 */
package viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrarel.coloringforadults.R;

/**
 * The feed's footer row while the next page loads.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public final ProgressBar progressBar;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.loading_progress);
        progressBar.setIndeterminate(true);
    }
}
