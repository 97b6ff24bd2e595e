// Stand-in for the Unity game's activity: forwards its lifecycle to PPHelper and does nothing else.
package com.norvevan.crazystudio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norvevan.sdk.PPHelper;

public class ExampleHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        PPHelper.OnCreate(this, getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        PPHelper.OnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PPHelper.OnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PPHelper.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PPHelper.OnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PPHelper.OnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPHelper.OnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PPHelper.OnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PPHelper.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PPHelper.OnConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PPHelper.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
