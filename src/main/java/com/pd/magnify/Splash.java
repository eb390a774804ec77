/*
 * Launch entry point: raises the static isFirstRun flag, starts MenuPage and finishes at once, so
 * back from the menu does not return here.
 */
package com.pd.magnify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: marks the first run, which MainActivity reads and clears for its auto-zoom, then
 * opens the menu and closes.
 */
public class Splash extends AppCompatActivity {
    public static boolean isFirstRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstRun = true;
        startActivity(new Intent(Splash.this, MenuPage.class));
        finish();
    }
}
