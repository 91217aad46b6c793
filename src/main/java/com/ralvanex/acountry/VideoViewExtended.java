/*
 * A VideoView subclass with no added behaviour, built from a context.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.widget.VideoView;

public class VideoViewExtended extends VideoView {
    public VideoViewExtended(Context context)
    {
        super(context);
    }
}
