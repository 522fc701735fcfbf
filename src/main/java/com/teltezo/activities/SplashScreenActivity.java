/*
 * Launch screen that shows a title in a Khmer font and then hands off to MainActivity, pausing
 * briefly only the first time it runs in a process.
 */
package com.teltezo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.TextView;

import com.teltezo.pheaktraty.teltezo.R;

public class SplashScreenActivity extends AppCompatActivity {
    // The delayed splash is shown only once per process.
    private static boolean splashShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        final TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);

        final TextView splashTitle = (TextView) findViewById(R.id.title_splash);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        splashTitle.setTypeface(font);

        // On the first launch, MainActivity starts after 600 ms and the splash finishes. Later
        // launches in the same process skip the wait and use REORDER_TO_FRONT, which brings an
        // existing MainActivity instance forward instead of creating another.
        if (!splashShown) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }
            }, 600);
            splashShown = true;
        } else {
            Intent activity = new Intent(this, MainActivity.class);
            activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(activity);

            finish();
        }
    }
}
