/*
 * Plays a video from a URL in a dimmed layout with a close button, a loading dialog and a
 * remaining-time label. The parent constructor first calls getResourcePath, which adds a scheme
 * when none is present, and then addWidgets, which builds the widgets. onPrepared records the
 * video's natural size and starts the label timer. Depending on the platform level, it then hides
 * the dialog at once or waits for media info events. onLayout letterboxes the video using that
 * size. The close button, the back key and cancelling the dialog each report the current position
 * through onVideoClosed, while an error sets a flag that onCompletion passes on and then clears.
 */
package com.ralvanex.acountry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanex.iceage.R;

public class CinemaVideoView extends VideoPlayerView
{
    /**
     * Set by onErrorLocal, and read and then reset by onCompletion, so an end reported after an
     * error carries the error flag.
     */
    private boolean m_is_error_occured;
    private FrameLayout videoContainer;
    private ProgressDialog mSpinner;
    private ImageButton button;
    private TextView timer_label;
    /**
     * After onPrepared, right and bottom hold the video's natural size; setVideoRect then reuses
     * the same object for the fitted, centred rectangle. A zero size means the video is not yet
     * prepared.
     */
    private Rect videoRect;
    
    /**
     * Created in addWidgets and first started in onPrepared.
     */
    protected CountDownTimer timer;

    /**
     * The super call runs getResourcePath and addWidgets before this body, so the widget fields
     * are already set here. They have no initializers, so Java does not reset them after super
     * returns; adding one such as "= null" would wipe the widgets.
     */
    public CinemaVideoView(Context context, String resId, IVideoCallbacks callbacks)
    {
        super(context, resId, callbacks);
        setBackgroundColor(Color.BLACK);
        // 178 of 255 gives black at roughly 70 percent opacity behind the video.
        getBackground().setAlpha(178);
        vidView.getBackground().setAlpha(178);

        m_is_error_occured = false;        
        videoRect = new Rect(0, 0, 0, 0);
    }
    
    /**
     * Overrides the path that the parent constructor passes to Uri.parse, so a host and path
     * without a scheme is played over http.
     */
    @Override
    public String getResourcePath(String resId)
    {
        return add_url_prefix(resId);
    }
    
    @Override
    public void addWidgets()
    {
        videoContainer = new FrameLayout(this.getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoContainer.setBackgroundColor(Color.BLACK);
        addView(videoContainer, containerParams);
        
        // The black container was added after vidView; this moves vidView back to the top of the
        // child order.
        bringChildToFront(vidView);
        
        button = new ImageButton(getContext());
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setCanceledOnTouchOutside(true);
        mSpinner.setMessage(mCallbacks.setLoadingText("*IceLoading"));
        // Cancelling the dialog, by the back key or a touch outside it, counts as closing the
        // video and uses the same callback as the close button.
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallbacks != null)
                {
                    mCallbacks.onVideoClosed(vidView.getCurrentPosition());
                    setTimerLabelVisibility(false);
                }                   
            }
        });
    
        
        button.setBackgroundResource(R.drawable.close_button);        
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(buttonParams);        
        
        addView(button);
        
        button.setOnClickListener(new OnClickListener() {    
            @Override
            public void onClick(View v) {
                if (mCallbacks != null)
                {
                    mCallbacks.onVideoClosed(vidView.getCurrentPosition());
                    setTimerLabelVisibility(false);
                }
            }
        });
        
        
        // Runs for 100000 ms with a tick every 10 ms, and onFinish restarts it, so the label keeps
        // refreshing until the video is closed and the timer cancelled.
        timer = new CountDownTimer(100000, 10) {            
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: a duration of 125000 ms and a position of 3000 ms leave 122000 ms,
                // shown as "2:02". Seconds are zero-padded and minutes are not.
                int msecs_left = vidView.getDuration() - vidView.getCurrentPosition(); 
                int mins = msecs_left / 1000 / 60;
                int secs = msecs_left / 1000 % 60;
                timer_label.setText(Integer.toString(mins)+":"+String.format("%02d", secs));                
            }            
            @Override
            public void onFinish() {
                // restart so the remaining-time label keeps updating
                timer.start();
            }
        };
        
        // Shown before the label exists, and it stays up until hideSpiner runs from onPrepared, a
        // media info event or onErrorLocal.
        mSpinner.show();        
        
        timer_label = new TextView(getContext());
        
        // The label spans the whole view and is the last child added, so it comes after the button
        // in drawing order.
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        timer_label.setLayoutParams(labelParams);
        timer_label.setTextSize(36);
        
        addView(timer_label);
    }
    
    public void onPrepared(MediaPlayer mp) 
    {
        Logger.info("[CinemaVideoView] video prepared");
        
        // The parent starts playback here.
        super.onPrepared(mp);
                
        // left and top are still zero, so the rect now holds just the natural size that onLayout
        // checks before fitting.
        videoRect.right = mp.getVideoWidth();            
        videoRect.bottom = mp.getVideoHeight();
    
        // The label text is only updated from this point on.
        timer.start();
        
        // The rendering-start info event exists only from API 17 (JELLY_BEAN_MR1), so older
        // platforms hide the dialog and stop the loading timer as soon as preparation ends.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if (vidView != null)
                vidView.seekTo(0);
            hideSpiner();
            // Cancelling the loading timer keeps its 30 s finish from reporting a download error
            // for a video that did load.
            m_loading_timer.cancel();
        }
        else
        {
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Logger.info("[CinemaVideoView] video on preparing state " + what);
                    
                    // Returning true marks the event as handled; buffering start falls through and
                    // returns false.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){                 
                        Logger.info("[CinemaVideoView] video start rendering");
                        setTimerLabelVisibility(true);
                        hideSpiner();
                        m_loading_timer.cancel();
                        return true;
                    }                        
                    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        Logger.info("[CinemaVideoView] video buffering start");
                        showSpiner();                            
                        // showSpiner has just set this view black; this clears the outer
                        // background again, while vidView's background stays black.
                        setBackgroundColor(Color.TRANSPARENT);
                        setTimerLabelVisibility(false);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        Logger.info("[CinemaVideoView] video buffering end");
                        hideSpiner();
                        m_loading_timer.cancel();
                        setTimerLabelVisibility(true);
                        return true;
                    }                        
                    return false;
                }                    
            });
        }
    }
    
    public boolean onError(MediaPlayer mp, int what, int extra) 
    {
        Logger.info("[CinemaVideoView] error happened during video playing: " + what);
            
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return onErrorLocal();            
    }
    
    /**
     * Reports through onVideoError rather than the parent's onVideoEnded, and sets the flag so
     * that a later onCompletion also reports the error.
     */
    @Override
    public boolean onErrorLocal()
    {
        Logger.info("[CinemaVideoView] onErrorLocal");
        
        m_loading_timer.cancel();                    
        m_is_error_occured = true;    
        hideSpiner();
        
        if (mCallbacks != null)
        {
            Logger.info("[CinemaVideoView] close callbacks");
            setTimerLabelVisibility(false);
            mCallbacks.onVideoError();
        }
            
        return true;        
    }
    
    public void onCompletion(MediaPlayer mp) {
        Logger.info("[CinemaVideoView] video completed");
    
        // Always passes true as the first argument, whatever setCloseAtEnd set in the parent,
        // together with the error flag; the flag is then cleared for the next run.
        if (mCallbacks != null)
            mCallbacks.onVideoEnded(true, m_is_error_occured, 0);            
        m_is_error_occured = false;
    }    
    
    // fits the video into width x height keeping its aspect ratio, centred
    private void setVideoRect(int width, int height)
    {
        // right and bottom are read as the source size and then overwritten, so from the second
        // call on, the ratio comes from the last fitted size, truncated to whole pixels.
        int videoWidth = videoRect.right;
        int videoHeight = videoRect.bottom;
    
        // A zero height would make the ratio infinite; onLayout only calls this method once both
        // sides are non-zero.
        float videoAspectRatio = (float)videoWidth/videoHeight;         
        videoRect.right = width;
        // Example: a 1280x720 video in a 1920x1200 view gives a ratio of 1.777..., width 1920 and
        // height 1080, then top (1200-1080)/2 = 60 and left 0. In a 1920x1000 view the height is
        // capped at 1000, the width becomes 1777 and left is (1920-1777)/2 = 71.
        videoRect.bottom = (int)(videoRect.right / videoAspectRatio);
        
        if (videoRect.bottom > height)
        {
            videoRect.bottom = height;
            videoRect.right = (int)(videoRect.bottom * videoAspectRatio);
        }                
        if (videoRect.right < width)
            videoRect.left = (width - videoRect.right)/2;
        else
            videoRect.left = 0;
        if (videoRect.bottom < height)
            videoRect.top = (height - videoRect.bottom)/2;   
        else
            videoRect.top = 0;
    }
    
    private String add_url_prefix(String url)
    {
        StringBuilder resPathString = new StringBuilder();
        if (!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://"))
            resPathString.append("http://");
        
        resPathString.append(url);
        
        return resPathString.toString();            
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.info("[CinemaVideoView] size " + r + " " + b);
        // children are placed relative to this view
        int width = r - l, height = b - t;
        if (vidView != null)
        {
            // Before onPrepared the natural size is zero, so the video simply fills the view.
            if ((videoRect.right != 0) && (videoRect.bottom != 0))
            {
                setVideoRect(width, height);
                // layout takes right and bottom edges, so the fitted size is added to the offsets.
                vidView.layout(videoRect.left, videoRect.top, videoRect.right + videoRect.left, videoRect.bottom + videoRect.top);
            }
            else
                vidView.layout(0, 0, width, height);
        }
        
        if (button != null)
        {
            // A square close button in the top-right corner whose side is 1/24 of the width; for a
            // width of 1920 that is 80 px.
            button.layout(
                    width - width / 24, 
                     0, 
                     width, 
                     width / 24);
        }
    
        if (timer_label != null)
            timer_label.layout(0, 0, width, height);
    
        if (videoContainer != null)
            videoContainer.layout(0, 0, width, height);
    }
    
    @Override
    public boolean dispatchKeyEventPreIme (KeyEvent event)
    {
        Logger.info("[CinemaVideoView] onKey pressed");
        
        // Only the release of the back key is consumed here; its press and all other keys go
        // through the normal pre-IME dispatch.
        boolean result = true;
        //close the video when the back button is released
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (mCallbacks != null)
            {
                setTimerLabelVisibility(false);
                mCallbacks.onVideoClosed(vidView.getCurrentPosition());
            }
        }
        else
            result = super.dispatchKeyEventPreIme(event);
        
        return result;
    }
    public void continuePlay()
    {
        super.continuePlay();
        
        // Restarts the full 30 s loading window; unless something cancels it again, its finish
        // calls onDownloadingError.
        if (m_loading_timer != null)
            m_loading_timer.start();
        
        setTimerLabelVisibility(true);
    }
    
    /**
     * The null checks let this run before addWidgets has created the dialog. The black backgrounds
     * hide whatever is behind the video while it loads.
     */
    public void showSpiner()
    {
        if (mSpinner != null)
        {
            if(!mSpinner.isShowing())
                mSpinner.show();
        }
    
        if (vidView != null)
        {
            vidView.setBackgroundColor(Color.BLACK);
            setBackgroundColor(Color.BLACK);
        }
    }
    /**
     * Sets both backgrounds fully transparent, which also removes the 178 alpha dimming set in the
     * constructor.
     */
    public void hideSpiner()
    {
        if (mSpinner != null)
        {
            if(mSpinner.isShowing())
                mSpinner.dismiss();
        }
    
        if (vidView != null)
        {
            vidView.setBackgroundColor(Color.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding never changes the layout; onLayout sizes the
     * label to the full view either way.
     */
    private void setTimerLabelVisibility(boolean visible)
    {
        if (timer_label != null)
            timer_label.setVisibility( visible ? View.VISIBLE : View.INVISIBLE);
    }       
}
