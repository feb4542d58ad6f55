/*
 * Loads an HLS stream from a URL into the wrapper's ExoPlayer and prepares it for playback. The
 * user agent and data source factory are built on the first call and cached in fields. Later calls
 * on the same instance reuse them, while each call builds a new media source for its URL.
 */
package com.veltavo.player;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.veltavo.player.listener.PlayerInitializer;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * {@link PlayerInitializer} implementation that initializes the player
 * with an HLS manifest.
 */
public final class HlsPlayerSetup implements PlayerInitializer {

    private DataSource.Factory mMediaDataSourceFactory;
    private String mUserAgent;

    @Override
    public final void initialize(Context context, ExoPlayerWrapper exoPlayerWrapper, String url) {
        // Taken from a WebView's default settings, once per instance.
        if (mUserAgent == null) {
            mUserAgent = new WebView(context).getSettings().getUserAgentString();
        }
        if (mMediaDataSourceFactory == null) {
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(mUserAgent, ExoPlayerWrapper.getBandwidthMeter());
            // Network requests use the HTTP factory carrying the user agent, and both factories
            // report to the wrapper's shared bandwidth meter.
            mMediaDataSourceFactory = new DefaultDataSourceFactory(context, ExoPlayerWrapper.getBandwidthMeter(), httpDataSourceFactory);
        }
        DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(mMediaDataSourceFactory)
                .setExtractorFactory(extractorFactory)
                .createMediaSource(Uri.parse(url));
        exoPlayerWrapper.applyVideoSurface();
        // The position stays, so a seek issued before activation (a resume point) is kept.
        exoPlayerWrapper.mExoplayer.setMediaSource(mediaSource, false);
        // prepare() starts loading the manifest, so the media source has to be set before it.
        exoPlayerWrapper.mExoplayer.prepare();
    }
}
