/*
 * Shows an adaptive banner ad in a subclass's layout, hides it for fifteen minutes after the user
 * clicks or closes it, and wires a button to the app's store page. On each resume the stored
 * hide-until time is read and a runnable is posted to fire when that time passes; pausing removes
 * the runnable. When it fires, the ads SDK is initialized, and its completion callback builds a
 * new AdView in the container and loads a banner. A click or close destroys the view and writes a
 * new hide-until time, so the cycle starts again on the next resume.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.valvirel.watasiha.timereporter2.database.myPreferences;

public class AdActivity extends AppCompatActivity {

    private Handler handler;
    private myPreferences myPreferences;
    /**
     * Fifteen minutes in milliseconds: 60 * 15 * 1000 = 900000.
     */
    private final long hideDuration = 60 * 15 * 1000;
    /**
     * Set only in the SDK completion callback and cleared by stopAd, so a banner is built again
     * only after the previous one has been stopped.
     */
    private boolean isInitialized = false;

    private AdView adView;
    private FrameLayout adContainerView;

    // Same instance for posting and removing, so onPause can cancel it
    private final Runnable showAdRunnable = this::showAdIfNotInitialized;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so posted runnables run there and can touch views.
        handler = new Handler();
        myPreferences = new myPreferences();
    }

    /**
     * Recreates the handler if it is null, so posting and removing callbacks do not hit a null
     * handler.
     */
    private Handler getHandler(){
        if (handler==null) handler=new Handler();
        return handler;
    }

    private void postAdAtExpired() {

        long expire = myPreferences.readRemoveAdsExpire(this);
        // The delay runs until the stored hide-until time. For example, an expiry 10 minutes ahead
        // posts with a delay of 600000 ms.
        long delay = expire - System.currentTimeMillis();
        // A time already past gives a negative delay, which is clamped to 0 so the ad is shown at
        // once.
        delay = Math.max(0, delay);

        getHandler().postDelayed(showAdRunnable, delay);

    }

    private void showAdIfNotInitialized() {

        if (!isInitialized) {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                    isInitialized = true;
                    // The subclass's content view must contain ad_view_container here and
                    // write_review for onStart, or findViewById returns null.
                    adContainerView = findViewById(R.id.ad_view_container);
                    adView = new AdView(AdActivity.this);
                    adView.setAdUnitId(getString(R.string.ad_unit_id));
                    adContainerView.addView(adView);
                    loadBanner();
                }
            });
        }
    }

    private void stopAd() {

        // The banner is destroyed and hidden, and now plus fifteen minutes is stored, so
        // postAdAtExpired on the next resume waits that long before building a new banner.
        isInitialized = false;
        adView.destroy();
        adView.setVisibility(View.GONE);
        myPreferences.writeRemoveAdsExpire(this, System.currentTimeMillis() + hideDuration);

    }

    @Override
    public void onStart() {

        super.onStart();

        findViewById(R.id.write_review)
                .setOnClickListener(view -> {
                    // Opens the store listing for this app's own package id.
                    final Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        postAdAtExpired();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending show, so the SDK is not initialized while the activity is paused;
        // onResume posts the runnable again with a recomputed delay.
        getHandler().removeCallbacks(showAdRunnable);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

    }

    private void loadBanner() {

        adView.setVisibility(View.VISIBLE);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

            }

            @Override
            public void onAdClicked() {
                // Both a click and a close stop the ad and start the hidden period.
                stopAd();
            }

            @Override
            public void onAdClosed() {
                stopAd();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The size is set before loadAd so the banner is requested at that size.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }


    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;

        // Converts the display size from pixels to dp, and the shorter side becomes the banner
        // width so it fits in either orientation. For example, 1080 x 2340 px at density 2.75
        // gives 392 x 850 dp, so 392 is passed.
        int adWidth = (int) (widthPixels / density);
        int adHeight = (int) (heightPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, Math.min(adWidth, adHeight));

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
