/*
 * RecyclerView adapter that turns a list of MediaItem entries into album cards inflated from
 * album_content_card. Each bind passes the item, its position, the shared click listener and the
 * folder name to AlbumViewHolder. The holder loads the thumbnail, wires the card's buttons and
 * uses the folder name to decide whether a download button appears. The items list has no default
 * and must be assigned before the adapter is attached, because the item count reads it directly.
 */
package app.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draritro.statusdownloadforwhatsapp.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

    public List<MediaItem> items;
    public String folderName;

    public final View.OnClickListener clickListener;
    public final View.OnLongClickListener longClickListener;
    public List<MediaItem> selectedItems;

    public AlbumAdapter(View.OnClickListener clickListener, View.OnLongClickListener longClickListener, String folderName) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.selectedItems = new ArrayList<>();
        this.folderName = folderName;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.album_content_card, viewGroup, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder albumViewHolder, int i) {
        MediaItem item = null;
        boolean isSelected = false;
        View.OnClickListener clickListener = this.clickListener;
        String folderName = "";
        // With an empty list the defaults stay in place: a null item and an empty folder name,
        // which the holder renders as the empty-album placeholder with download hidden.
        if (items.size() > 0) {
            item = items.get(i);
            isSelected = selectedItems.contains(items.get(i));
            clickListener = this.clickListener;
            folderName = this.folderName;
        }
        albumViewHolder.bind(item, i, clickListener, folderName);
    }

    @Override
    public void onViewRecycled(AlbumViewHolder holder) {

    }
}
