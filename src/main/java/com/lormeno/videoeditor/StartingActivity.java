/*
 * Shows three buttons that each open another screen. On creation it checks the two
 * external-storage permissions and asks for both in one request when either is missing.
 */
package com.lormeno.videoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen: opens the tool grid, the made videos or the made audio. Asks for the storage
 * permissions when they are not granted yet.
 */
public class StartingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnMyVideo).setOnClickListener(this);
        findViewById(R.id.btnMyAudio).setOnClickListener(this);

        // One request covers both entries of PERMISSIONS, so the loop stops at the first
        // permission not yet granted. If both are granted, no dialog appears. Request code 1 is
        // what the system hands back with the result.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the three buttons matches no case, so nothing starts.
        switch (v.getId()) {
            case R.id.btnStart:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btnMyVideo:
                startActivity(new Intent(this, MyVideoActivity.class));
                break;
            case R.id.btnMyAudio:
                startActivity(new Intent(this, MyAudioActivity.class));
                break;
        }
    }
}
