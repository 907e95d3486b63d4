package com.draritro.statusdownloadforwhatsapp.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import c.b.c.j;
import c.g.b.g;

import com.draritro.statusdownloadforwhatsapp.R;
import com.google.android.exoplayer2.ui.PlayerView;

import app.album.adapter.MediaItem;

import d.d.a.a.b0;
import d.d.a.a.d1.r;
import d.d.a.a.d1.u;
import d.d.a.a.f1.d_2;
import d.d.a.a.h1.q;
import d.d.a.a.h1.s;
import d.d.a.a.i1.a0;
import d.d.a.a.i1.e_2;
import d.d.a.a.t0;
import d.d.a.a.z;

import java.util.Collections;
import java.util.HashSet;

public class VideoPreviewActivity extends j {

    public PlayerView playerView;
    public MediaItem album;
    public t0 player;
    public d_2 trackSelector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        playerView = findViewById(R.id.playerView);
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
        if (player == null && album != null) {
            initializePlayer();
        }
    }

    public final void initializePlayer() {
        e_2 bandwidthMeter = e_2.a;
        if (album.type == 3) {
            trackSelector = new d_2();
            player = g.d0(this, trackSelector);
            q bandwidthMeter2 = new q(null, new SparseArray<Long>(), 2000, bandwidthMeter, false);
            s dataSourceFactory = new s(this, a0.t(this, getString(R.string.app_name)), bandwidthMeter2);
            d.d.a.a.z0.e_2 mediaSourceFactory = new d.d.a.a.z0.e_2();

            if (album.filePath != null) {
                r mediaSource = new r(Uri.parse(album.filePath), dataSourceFactory, mediaSourceFactory, null, null);
                player.c(true);
                player.H(mediaSource);
            }

        } else {
            q bandwidthMeter2 = new q(null, new SparseArray<Long>(), 2000, bandwidthMeter, false);
            d.d.a.a.f1.b_2.d_2 videoTrackSelectionFactory =
                    new d.d.a.a.f1.b_2.d_2(bandwidthMeter2, 10000, 25000, 25000, 0.75f, 0.75f, 2000L, bandwidthMeter);
            trackSelector = new d_2(videoTrackSelectionFactory);
            player = g.d0(this, trackSelector);
            d.d.a.a.z0.e_2 mediaSourceFactory = new d.d.a.a.z0.e_2();
            s mediaDataSourceFactory = new s(this, a0.t(this, getString(R.string.app_name)), bandwidthMeter2);
            if (album.filePath != null) {
                r mediaSource = new r(Uri.parse(album.filePath), mediaDataSourceFactory, mediaSourceFactory, null, null);
                player.c(true);
                player.H(mediaSource);
            }
        }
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

    public final void releasePlayer() {
        t0 player = this.player;
        if (player != null) {
            player.O();
            player.n.a(true);
            // shut down the underlying player and wait for its playback thread
            z playerImpl = player.c;
            StringBuilder builder = new StringBuilder().append("Release ")
                    .append(Integer.toHexString(System.identityHashCode(playerImpl))).append(" [").append("ExoPlayerLib/2.10.5")
                    .append("] [").append(a0.e).append("] [");
            HashSet<String> registeredModules = b0.a;
            String modules;
            synchronized (b0.class) {
                modules = b0.b;
            }
            Log.i("ExoPlayerImpl", builder.append(modules).append("]").toString());
            d.d.a.a.a0 internalPlayer = playerImpl.f;
            synchronized (internalPlayer) {
                if (!internalPlayer.x) {
                    internalPlayer.h.c(7);
                    boolean interrupted = false;
                    while (!internalPlayer.x) {
                        try {
                            internalPlayer.wait();
                        } catch (InterruptedException ex) {
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            playerImpl.e.removeCallbacksAndMessages(null);
            playerImpl.u = playerImpl.H(false, false, 1);
            player.I();
            Surface surface = player.o;
            if (surface != null) {
                if (player.p) {
                    surface.release();
                }
                player.o = null;
            }
            u mediaSource = player.w;
            if (mediaSource != null) {
                mediaSource.e(player.m);
                player.w = null;
            }
            if (player.B) {
                throw null;
            }
            player.l.d(player.m);
            player.x = Collections.emptyList();
            this.player = null;
            trackSelector = null;
            playerView.setPlayer(null);
        }
    }
}
