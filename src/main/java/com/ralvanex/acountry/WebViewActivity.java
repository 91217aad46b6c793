/*
 * Shows the HTML string passed in the intent extra named by DATA_ID in a WebView. The screen is
 * held in landscape that follows the sensor, and it closes when the header's left group is tapped.
 * The layout and view ids are looked up by name at runtime, so resources with those names must
 * exist in the app's package.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class WebViewActivity extends Activity {
    public static final String DATA_ID = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            // SENSOR_LANDSCAPE exists only from API 9 (GINGERBREAD), so the call is gated on that
            // level.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);               
        }
        
        this.setContentView(getID("help_dialog_layout", "layout"));
        
        Intent intent = getIntent();
        if (intent != null)
        {
            String data = intent.getStringExtra(DATA_ID);
            
            if (data != null)
            {        
                WebView web_view = findViewById(getID("help_dlg_web_view", "id"));
                // JavaScript in the supplied HTML runs in this view. The HTML bytes come from
                // getBytes in the platform default charset and are Base64-encoded without '='
                // padding.
                web_view.getSettings().setJavaScriptEnabled(true);
                // The extra is raw HTML loaded as a page, not a URL, so it goes in base64 and a '#' or
                // '%' in it stays. Without it the layout shows an empty view.
                web_view.loadData(Base64.encodeToString(data.getBytes(), Base64.NO_PADDING), "text/html", "base64");
                // The whole HTML string is written to the log.
                Logger.info("[WebViewActivity] set activity data: " + data);
            }
            else
            {
                // Without the extra, the WebView stays empty and the activity still opens.
                Logger.error("[WebViewActivity] help ulr is null");
            }
        }
        
        RelativeLayout header_left_group_layout = findViewById(getID("header_left_group", "id"));
        // If the header is missing, the screen has no in-page way to close, only the system back
        // key.
        if (header_left_group_layout == null) {
            Logger.error("[HelpActivity] can't get header_right_group");
        }
        else {
            Logger.info("[HelpActivity] header_left_group_layout != null");
            header_left_group_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logger.info("[HelpActivity] header_left_group onClick");
                    
                    // finish closes only this activity.
                    WebViewActivity.this.finish();
                }
            });
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    
    private int getID(String name, String def_type) {
        // getIdentifier returns 0 when no resource with that name and type exists in the package.
        return getResources().getIdentifier(name, def_type, getApplicationContext().getPackageName());
    }
}
