package mobile.visuals.inter.curvest.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class AppRaterTime {

    /**
     * With a threshold of 1 the review flow is requested on every launch, including the first.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 1;

    private SharedPreferences.Editor editor;
    private final SharedPreferences prefs;
    private final Activity mContext;

    public AppRaterTime(Activity context) {

        this.mContext = context;
        prefs = mContext.getSharedPreferences("appratsdsdf3dfsdfsdder301", Context.MODE_PRIVATE);

        if (prefs != null) {
            editor = prefs.edit();
            // Applying an empty editor writes nothing; it only keeps one editor for app_launched
            // to reuse.
            editor.apply();
        }
    }

    public void app_launched() {

        if (prefs != null) {

            if (editor != null) {

                // Each call adds one to the stored count, so the first launch stores 1.
                long launch_count = prefs.getLong("launch_count", 0) + 1;
                editor.putLong("launch_count", launch_count);

                // Ask for a review once enough launches have been counted
                if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                    ReviewManager manager = ReviewManagerFactory.create(mContext);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    // The request is asynchronous; the review flow starts only if it succeeds, and
                    // failures are ignored.
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(mContext, reviewInfo);
                            flow.addOnCompleteListener(task1 -> {
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                            });
                        }
                    });
                }
                // The count is committed synchronously whether or not a review was asked for.
                editor.commit();
            }
        }

    }
}
