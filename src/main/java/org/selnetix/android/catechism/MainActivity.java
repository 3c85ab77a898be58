package org.selnetix.android.catechism;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import org.selnetix.android.database.DBContentHandler;
import org.selnetix.android.managers.ContentManager;

/**
 * Splash screen. It sets up the shared ContentManager and database, then after a delay opens
 * either the menu or, until the tour is done, the language choice. It finishes itself once the
 * next screen opens.
 */
public class MainActivity extends AppCompatActivity {

    public static ContentManager contentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window calls come before setContentView. Requesting a window feature after content
        // is added throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Load layout
        setContentView(R.layout.activity_splash);

        //Initialize content manager
        contentManager = new ContentManager(this);

        //Wait for running threads, then start cache threads
        ContentManager.joinThreads();
        // Cache threads start only after joinThreads returns, so old and new cache threads never
        // overlap.
        contentManager.startCacheThreads();

        //Prioritize cache thread of current language
        switch (ContentManager.current_language) {
            // Only these three languages get a raised thread priority. Any other language, such as
            // NEPALI, matches no case and keeps the default.
            case TIBETAN:
                ContentManager.boCacheThread.setPriority(Thread.MAX_PRIORITY);
                break;
            case CHINESE:
                ContentManager.zhCacheThread.setPriority(Thread.MAX_PRIORITY);
                break;
            case ENGLISH:
                ContentManager.enCacheThread.setPriority(Thread.MAX_PRIORITY);
                break;
        }

        //Setup SQLite database
        DBContentHandler.setupDB();

        //Open main menu
        openMenu();
    }

    private void openMenu() {
        //Handler for 3 sec. delay
        Handler handler = new Handler();

        // The tour check runs when the 3000 ms delay ends, not when it is posted. A missing
        // "tour_finished" key counts as false and leads to the tour.
        handler.postDelayed(() -> {
            Intent menuActivity = new Intent(this, MenuActivity.class);

            //Open TourStartActivity if user hasn't completed the tour yet
            if (!ContentManager.sharedPreferences.getBoolean("tour_finished", false)) menuActivity = new Intent(this, TourStartActivity.class);

            //Start activity with fade in & out
            startActivity(menuActivity);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();

        }, 3000);

    }
}
