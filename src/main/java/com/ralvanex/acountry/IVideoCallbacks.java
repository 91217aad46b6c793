package com.ralvanex.acountry;

public interface IVideoCallbacks {
    // a text starting with '*' names a string resource
    String setLoadingText(String text);
    void onVideoClosed(int position);
    void onVideoError();
    void onVideoEnded(boolean close, boolean error, int position);
}
