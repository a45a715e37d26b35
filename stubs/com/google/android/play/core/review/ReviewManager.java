// Stand-in for Play Core's in-app review, which no registry here serves in this form: no store is
// reached, and the flow completes showing nothing, as the store does when it shows no prompt.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
