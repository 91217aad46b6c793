/*
 * Hosts one full-screen video overlay for the game on a FrameLayout root that onCreate creates and
 * sets as the content view. playVideo replaces any current overlay, and the activity passes itself
 * as the overlay's callbacks. The error, close and end callbacks, a back press and a new playVideo
 * call all go through closeVideo, which clears mVideoView. onPause and onResume pause and restart
 * playback only while an overlay exists.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

// The game activity's base: the native engine calls its public members, and its root layout
// holds the game's overlays.
public abstract class ACountry extends Activity implements IVideoCallbacks {
    /**
     * Created in onCreate, so playVideo must not run before onCreate.
     */
    private FrameLayout mRootLayout;
    /**
     * Null whenever no overlay is open; this field holds at most one overlay.
     */
    private CinemaVideoView mVideoView;

    public abstract void showGPSErrorMessage();
    public abstract String getApplicationName();
    public abstract String getLocalizeApplicationName();
    public abstract boolean openHtmlSupportWindow(String query);
    public abstract boolean openHtmlHelpWindow(String query, HashMap<String, String> params);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new FrameLayout(this);
        setContentView(mRootLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null)
            mVideoView.pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null)
            mVideoView.continuePlay();
    }

    // true when the back press was taken to close the video
    public boolean onBackButtonPressed() {
        if (mVideoView == null)
            return false;

        closeVideo();
        return true;
    }

    public void playVideo(String url) {
        Logger.info("[ACountry] play video " + url);
        // Closing first stops the old overlay's timers and playback, so two overlays never stack.
        closeVideo();
        mVideoView = new CinemaVideoView(this, url, this);
        mRootLayout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Cancels the loading timer before removal so it cannot report again later. Nulling the field
     * makes repeated calls, such as a late callback after a close, do nothing.
     */
    private void closeVideo() {
        if (mVideoView == null)
            return;

        mVideoView.hideSpiner();
        mVideoView.m_loading_timer.cancel();
        mVideoView.timer.cancel();
        mVideoView.vidView.stopPlayback();
        mRootLayout.removeView(mVideoView);
        mVideoView = null;
    }

    /**
     * A leading '*' names a string resource: "*title" returns getString of R.string.title if it
     * exists.
     */
    public String setLoadingText(String text) {
        if (text.startsWith("*"))
        {
            int id = getResources().getIdentifier(text.substring(1), "string", getPackageName());
            // getIdentifier gives 0 for an unknown name, and then the text comes back unchanged,
            // star included.
            if (id != 0)
                return getString(id);
        }
        return text;
    }

    public void onVideoClosed(int position) {
        Logger.info("[ACountry] video closed at " + position);
        closeVideo();
    }

    public void onVideoError() {
        Logger.info("[ACountry] video error");
        closeVideo();
    }

    public void onVideoEnded(boolean close, boolean error, int position) {
        Logger.info("[ACountry] video ended, error " + error + " at " + position);
        // The overlay stays open when close is false, even if error is true.
        if (close)
            closeVideo();
    }
}
