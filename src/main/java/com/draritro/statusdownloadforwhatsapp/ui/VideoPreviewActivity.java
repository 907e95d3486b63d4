/*
 * Plays one video passed in the albumContent intent extra with ExoPlayer in a PlayerView. onCreate
 * reads the MediaItem and finishes when it is missing; otherwise initializePlayer builds a player,
 * prepares a progressive source from the item's filePath and attaches it to the view. The player
 * is released in onPause and onStop and rebuilt in onStart or onResume whenever the player field
 * is null, so a player exists only while the activity is started.
 */
package com.draritro.statusdownloadforwhatsapp.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import c.g.b.g;

import com.draritro.statusdownloadforwhatsapp.R;
import com.google.android.exoplayer2.ui.PlayerView;

import app.album.adapter.MediaItem;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

import java.util.Collections;
import java.util.HashSet;

public class VideoPreviewActivity extends AppCompatActivity {

    public PlayerView playerView;
    public MediaItem album;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the layout extend under the status and navigation bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        playerView = findViewById(R.id.playerView);
        // A missing extra leaves album null, which makes onCreate finish the activity.
        if (getIntent().getSerializableExtra("albumContent") != null) {
            album = (MediaItem) getIntent().getSerializableExtra("albumContent");
        }

        if (album != null) {
            initializePlayer();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the player after onPause released it. When onStart has just built one, the null
        // check prevents a second.
        if (player == null && album != null) {
            initializePlayer();
        }
    }

    /**
     * Both branches build a player with a DefaultTrackSelector and prepare a
     * ProgressiveMediaSource from filePath, with playback starting as soon as it is ready. Type 3
     * uses the default track selection; other types use an AdaptiveTrackSelection factory. With a
     * null filePath, the player is still created and attached but never prepared.
     */
    public final void initializePlayer() {
        Clock clock = Clock.DEFAULT;
        if (album.type == 3) {
            trackSelector = new DefaultTrackSelector(this);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).setSlidingWindowMaxWeight(2000).setClock(clock).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            if (album.filePath != null) {
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(album.filePath));
                player.setPlayWhenReady(true);
                player.prepare(mediaSource);
            }

        } else {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).setSlidingWindowMaxWeight(2000).setClock(clock).build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(10000, 25000, 25000, 0.75f, 0.75f, clock);
            trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
            if (album.filePath != null) {
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(album.filePath));
                player.setPlayWhenReady(true);
                player.prepare(mediaSource);
            }
        }
        // Attaching the player to the view is what shows the video; releasePlayer detaches it
        // again.
        if (playerView != null) {
            playerView.setPlayer(player);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (player == null && album != null) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * onPause and onStop both call this, and the null check makes the second call do nothing.
     * Clearing the fields is what lets onStart and onResume build a new player.
     */
    public final void releasePlayer() {
        SimpleExoPlayer player = this.player;
        if (player != null) {
            // shut down the underlying player and wait for its playback thread
            player.release();
            this.player = null;
            trackSelector = null;
            playerView.setPlayer(null);
        }
    }
}
