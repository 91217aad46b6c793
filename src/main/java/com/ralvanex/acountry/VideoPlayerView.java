/*
 * Wraps a VideoViewExtended in a RelativeLayout, starts it as soon as it is prepared, and reports
 * completion and errors to IVideoCallbacks through onVideoEnded, whose second argument is true for
 * errors. A 30 s CountDownTimer started in the constructor ends playback as a download failure
 * unless something cancels it, and nothing in this class does. The constructor calls the
 * overridable getResourcePath and addWidgets, so subclass overrides run before the subclass's own
 * constructor body. showSpiner, hideSpiner, continuePlay and pauseVideo are hooks with simple
 * defaults.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

public class VideoPlayerView extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    
    protected IVideoCallbacks mCallbacks;

    protected VideoViewExtended vidView;
    private MediaController mController;
    
    /**
     * Passed as the first argument of onVideoEnded on normal completion; it is true unless
     * setCloseAtEnd changes it.
     */
    private boolean mCloseAtEnd;
    
    protected CountDownTimer m_loading_timer;
    final int VIDEO_DOWNLOAD_INTERVAL = 30000;// 30 sec
    
    public VideoPlayerView(Context context, String resId, IVideoCallbacks callbacks) {
        
        super(context);
        
        mCallbacks = callbacks;
        mCloseAtEnd = true;
        
    setBackgroundColor(0xFAE104);
        getBackground().setAlpha(0);
        
        vidView = new VideoViewExtended(context);
        
        // Runs any subclass override here, before the subclass constructor body.
        String vidAddress = getResourcePath(resId);
        
        Uri vidUri = Uri.parse(vidAddress);
        vidView.setVideoURI(vidUri);
        
        Logger.info("[VideoPlayerView] show video from " + vidAddress);
        
        vidView.setZOrderOnTop(true);
        vidView.setZOrderMediaOverlay(true);        
        
        vidView.setBackgroundColor(Color.BLACK);
        vidView.getBackground().setAlpha(0);
        
        vidView.setOnPreparedListener(this);
        vidView.setOnCompletionListener(this);
        vidView.setOnErrorListener(this);
        
    /** since we used RelativeLayout we need the layout params
        they can be tweaked to get the video on the desired position
        width and height can be changed to get the video on the desired size
    */
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        vidView.setLayoutParams(rl);
        
        addView(vidView);
        
        mController = new MediaController(context, false);
        mController.setAnchorView(vidView);
        vidView.setMediaController(mController);
        // The controller is attached but hidden, so no transport controls appear.
        mController.setVisibility(View.GONE);
        
        // The 1 ms tick does nothing; only onFinish, after 30000 ms, has an effect.
        m_loading_timer = new CountDownTimer(VIDEO_DOWNLOAD_INTERVAL, 1) {            
            public void onTick(long millisUntilFinished) {
            
            }
    
            public void onFinish() {            
                onDownloadingError();
            }
        };
        m_loading_timer.start();                
        
        // Widgets added here come after vidView in the child order.
        addWidgets();
    }
    
    public void addWidgets() {}
    public void showSpiner() {}
    public void hideSpiner() {}
    public void continuePlay() { vidView.start(); }
    public void pauseVideo() { vidView.pause(); }
    
    public String getResourcePath(String resId)
    {
      String str = "";
      
      if ((!resId.contains("kakao_splash_video")) || (str.isEmpty()))
          str = resId;
      
      return str;
    }
    
    public void setCloseAtEnd(boolean value)
    {
        mCloseAtEnd = value;
    }
    
    public boolean onDownloadingError()
    {
        Logger.info("[VideoPlayerView] error happened during downloading video");
        // Stops and releases the player before the error is reported.
        vidView.stopPlayback();
        
        if (mCallbacks != null)
            mCallbacks.onVideoEnded(true, true, 0);
            
        return true;        
    }
    
    public void onPrepared(MediaPlayer mp) {
        Logger.info("[VideoPlayerView] video prepared");        
        vidView.start();
    }
    
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.info("[VideoPlayerView] error happened during video playing: " + what);
        
        if (mCallbacks != null)
            mCallbacks.onVideoEnded(true, true, 0);
            
        // Returning true keeps MediaPlayer from calling onCompletion after the error.
        return true;
    }
    
    /**
     * Reports the same error end as onError but without a MediaPlayer event; subclasses override
     * it.
     */
    public boolean onErrorLocal()
    {
        if (mCallbacks != null)
            mCallbacks.onVideoEnded(true, true, 0);
        
        return true;
    }
    
    public void onCompletion(MediaPlayer mp) {
        Logger.info("[VideoPlayerView] video completed");
    
        if (mCallbacks != null)
            mCallbacks.onVideoEnded(mCloseAtEnd, false, 0);            
    } 
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.info("[VideoPlayerView] size " + r + " " + b);
        // Places only the video, filling the view; subclasses with more children lay those out
        // themselves.
        vidView.layout(0, 0, r - l, b - t);
    }    
}
