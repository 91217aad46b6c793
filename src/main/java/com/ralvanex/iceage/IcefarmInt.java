/*
 * Android game activity built on ACountry. A static block loads the native library aicefarmint
 * when the class is first initialised, and the overrides supply the game's names, help windows and
 * GPS error logging. Back presses go first to the parent's onBackButtonPressed, and only when it
 * returns false does a quit confirmation dialog appear, whose positive button finishes the
 * activity.
 */
package com.ralvanex.iceage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.HttpDialog;
import com.ralvanex.acountry.Logger;

import java.util.HashMap;

public class IcefarmInt extends ACountry{
	static {
		Log.i("[IceFarm2]", "Will load: aicefarmint");
		// Runs once at class initialisation, before any instance exists; if the library cannot be
		// found, UnsatisfiedLinkError is thrown here.
		System.loadLibrary ("aicefarmint");
	}
	
	@Override
	public void showGPSErrorMessage() {
		Logger.info(this.getString(R.string.gps_login_error));
	}
		
	public void onBackPressed(){
		Logger.info("[IceFarm2 ACTIVITY] onBackPressed");
		
		// A true result means the parent handled the press, so no dialog is shown.
		if(!super.onBackButtonPressed()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getResources().getString(R.string.quit_alert_text))
	               .setCancelable(false)
	               .setPositiveButton(this.getString(R.string.quit_alert_yes), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       finish();
	                   }
	               })
	               .setNegativeButton(this.getString(R.string.quit_alert_no), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               })
	        .setOnKeyListener(new DialogInterface.OnKeyListener(){
	            // Back inside the dialog only cancels it and is consumed by returning true; other
	            // keys return false and keep their default handling.
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	            		Logger.info("[ACTIVITY] sub call onBackPressed");
	                    dialog.cancel();
	                    return true;
	                }
	                
	                return false;
	            }
	        });
	        
	        AlertDialog alert = builder.create();
		    alert.show();
		}
	}
	
	@Override
	public String getApplicationName(){
		// The package name from GameConfig also serves as the application name.
		return GameConfig.getPackageName();
	}
	
	@Override
	public String getLocalizeApplicationName(){
		return "Ice Age World";
	}
	
	public static String getPreferencesName(){
		return GameConfig.getPreferencesName();
	}
	
	@Override
	public boolean openHtmlSupportWindow(String query) {
		// Support reuses the help dialog with an empty parameter map.
		HashMap<String, String> params = new HashMap<String, String>();
		return HttpDialog.showHelp(this, query, params);
	}
	
	@Override
	public boolean openHtmlHelpWindow(String query, HashMap<String, String> params) {
		return HttpDialog.showHelp(this, query, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }
}
