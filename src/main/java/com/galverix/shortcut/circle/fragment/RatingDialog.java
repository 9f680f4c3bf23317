/*
 * Builds a rating dialog in code. Builder collects the minimum stars, a starting rating and a
 * feedback listener. create assembles a five-star bar and a text box in a vertical layout inside
 * an AlertDialog. The bar's change listener and the OK handler both compare the current stars with
 * minStars when they run, so the box's visibility and the OK outcome follow the same rule. rating
 * is read only once, inside create.
 */
package com.galverix.shortcut.circle.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

/**
 * Asks for a star rating. A rating at or above the minimum opens this app's store page on OK;
 * a lower one shows a feedback box whose text goes to the feedback listener on OK.
 */
public class RatingDialog {

    public static class Builder {

        public interface OnFeedbackListener {
            void onFeedbackSubmitted(String content);
        }

        private final Context context;
        /**
         * Defaults to 0, in which case every rating counts as high and the feedback box never
         * shows.
         */
        private int minStars;
        private float rating;
        private OnFeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMinStars(int minStars) {
            this.minStars = minStars;
            return this;
        }

        public Builder setRating(float rating) {
            this.rating = rating;
            return this;
        }

        public Builder setFeedbackListener(OnFeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public Dialog create() {
            // 16dp is converted to pixels for the current density and used on three sides; the
            // bottom padding stays 0.
            int padding = ShortcutHelper.dpToPx(context, 16);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, 0);

            final RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            ratingBar.setRating(rating);
            // numStars only holds while the bar wraps its content.
            content.addView(ratingBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            final EditText feedback = new EditText(context);
            feedback.setHint(R.string.feedback_subject);
            feedback.setMinLines(2);
            content.addView(feedback, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The feedback box is shown only while the rating is below the minimum.
            feedback.setVisibility(rating < minStars ? View.VISIBLE : View.GONE);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float stars, boolean fromUser) {
                    // stars is the new value, whether it came from a touch or from setRating. For
                    // example, with minStars 4, dropping from 5 to 3 stars shows the box.
                    feedback.setVisibility(stars < minStars ? View.VISIBLE : View.GONE);
                }
            });

            // The title is the app's label from its ApplicationInfo. Cancel has no listener, so it
            // only dismisses.
            return new AlertDialog.Builder(context)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setView(content)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Worked case with minStars 4: 4 or 5 stars open the store page and
                            // ignore any typed text. 1 to 3 stars pass non-empty text to the
                            // listener. Empty text or no listener means OK only closes the dialog.
                            if (ratingBar.getRating() >= minStars) {
                                ShortcutHelper.openMarket(context, context.getPackageName());
                            } else if (feedbackListener != null && feedback.getText().length() > 0) {
                                feedbackListener.onFeedbackSubmitted(feedback.getText().toString());
                            }
                        }
                    })
                    .create();
        }
    }
}
