/*
 * Caches one list row's image, title, description and like views, looked up once per row so
 * binding code can set them directly.
 */
package taldatix.mappstitanic.abokv.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import taldatix.mappstitanic.abokv.R;

public class ListViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public TextView description;
    public TextView title;
    public ImageView like;

    /**
     * The row layout must contain all four ids, or the matching field stays null.
     */
    public ListViewHolder(View v) {
        super(v);
        imageView = v.findViewById(R.id.imageItem);
        title = v.findViewById(R.id.textTitle);
        description = v.findViewById(R.id.textDesc);
        like = v.findViewById(R.id.imageLike);
    }

}
