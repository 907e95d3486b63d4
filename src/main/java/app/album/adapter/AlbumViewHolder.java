/*
 * View holder for one album card. It looks up the thumbnail, duration badge and share, download
 * and delete buttons once, and bind then fills them for a given item. Images get a fading load,
 * videos a still frame plus a formatted duration, and a null item gets a text placeholder. All
 * four views share one click listener and carry the card's position as a tag.
 */
package app.album.adapter;

import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draritro.statusdownloadforwhatsapp.R;

import app.album.view.TextDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AlbumViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;

    public LinearLayout durationLayout;

    public TextView durationText;

    public ImageView shareButton;

    public ImageView downloadButton;
    public ImageView deleteButton;

    public AlbumViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.image);
        shareButton = itemView.findViewById(R.id.imgShare);
        downloadButton = itemView.findViewById(R.id.imgDownload);
        deleteButton = itemView.findViewById(R.id.imgDelete);
        durationLayout = itemView.findViewById(R.id.viewVideoDuration);
        durationText = itemView.findViewById(R.id.txtDuration);
    }

    public void bind(MediaItem item, int i, View.OnClickListener clickListener, String folderName) {
        // Download is offered only in the folder named Statuses, compared ignoring case; every
        // other folder hides it.
        if (!folderName.equalsIgnoreCase("Statuses")) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
        if (item == null) {
            TextDrawable d = new TextDrawable(thumbnail.getContext());
            d.text = "This album is empty.\nIt wont appear next time..";
            d.updateLayout();
            if (d.alignment != Layout.Alignment.ALIGN_CENTER) {
                d.alignment = Layout.Alignment.ALIGN_CENTER;
                d.updateLayout();
            }
            thumbnail.setImageDrawable(d);
            durationLayout.setVisibility(View.GONE);
        } else {
            switch (item.type) {
                case 1: {
                    RequestBuilder request = Glide.with(thumbnail).load(new File(item.filePath));
                    // 500 ms fade-in without cross-fading
                    DrawableTransitionOptions transition = new DrawableTransitionOptions();
                    transition.transition(new DrawableCrossFadeFactory.Builder(500).setCrossFadeEnabled(false).build());
                    request.transition(transition);
                    request.into(thumbnail);
                    durationLayout.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    // asBitmap makes Glide decode a single still frame from the video file rather
                    // than animate it.
                    RequestBuilder request = Glide.with(thumbnail).asBitmap();
                    request.load(new File(item.filePath));
                    request.into(thumbnail);
                    durationLayout.setVisibility(View.VISIBLE);
                    durationText.setText(getDurationString(item.durationMillis));
                    break;
                }
            }
        }

        thumbnail.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);

        // The position is stored under each view's own id as the key, so a listener calling getTag
        // with that id gets the card's index back.
        thumbnail.setTag(R.id.image, i);
        shareButton.setTag(R.id.imgShare, i);
        downloadButton.setTag(R.id.imgDownload, i);
        deleteButton.setTag(R.id.imgDelete, i);
    }

    /**
     * Formats a length as h:mm:ss once it reaches an hour, else as m:ss with unpadded minutes; for
     * example, 3,725,000 ms gives 1:02:05 and 65,000 ms gives 1:05.
     */
    private String getDurationString(long durationMillis) {
        String durationString = "";

        if (TimeUnit.MILLISECONDS.toHours(durationMillis) > 0) {
            durationString += TimeUnit.MILLISECONDS.toHours(durationMillis) + ":";
            // minutes and seconds count within the hour, minutes in two digits
            durationMillis %= TimeUnit.HOURS.toMillis(1);
            // Only minutes 1 to 9 get a leading zero here; zero minutes need none because the next
            // step writes 00:, so 3,605,000 ms gives 1:00:05.
            if (TimeUnit.MILLISECONDS.toMinutes(durationMillis) > 0 && TimeUnit.MILLISECONDS.toMinutes(durationMillis) < 10) {
                durationString += "0";
            }
        }

        // Under a minute the minutes field reads 00, so 9,000 ms gives 00:09.
        if (TimeUnit.MILLISECONDS.toMinutes(durationMillis) > 0) {
            durationString += TimeUnit.MILLISECONDS.toMinutes(durationMillis) + ":";
        } else {
            durationString += "00:";
        }

        // Seconds are counted from the whole remaining length, so 60 and above are taken modulo 60
        // and zero-padded (125 seconds become 05), while 10 to 59 are written as they are.
        if (TimeUnit.MILLISECONDS.toSeconds(durationMillis) > 0) {
            if (TimeUnit.MILLISECONDS.toSeconds(durationMillis) < 10) {
                durationString += "0" + TimeUnit.MILLISECONDS.toSeconds(durationMillis);
            } else if (TimeUnit.MILLISECONDS.toSeconds(durationMillis) >= 60) {
                durationString += (TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60 < 10 ? "0" : "") + TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60;
            } else {
                durationString += TimeUnit.MILLISECONDS.toSeconds(durationMillis) + "";
            }
        } else {
            // Less than one second gives 00, so 0 ms formats as 00:00.
            durationString += "00";
        }

        return durationString;
    }
}
