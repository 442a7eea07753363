/*
 * Dialog for rating and reviewing one app. The user picks stars and types text, and submitting
 * sends a request through RequestManager. RateAppHandler receives the outcome and either closes
 * the dialog or shows a toast. The app id, name, rating, text and update flag come from the
 * arguments on first creation and from the saved bundle after recreation. If the dialog goes away
 * without a submit, a host AppDetailActivity is told to reset its submit-rating state.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;

public class RateAppDialogFragment extends DialogFragment {
	static final String TAG = RateAppDialogFragment.class.getSimpleName();

	public static final String IS_UPDATE = "IS_UPDATE";

	private String appId;
	private String appName;
	int selectedRating;
	private String reviewText;
	private boolean isUpdate;

	private RatingBar ratingBar;
	private TextView ratingText;
	private EditText reviewEditText;
	/**
	 * Set only in submitReview. onDismiss checks it to decide whether the host activity's rating
	 * state needs resetting.
	 */
	private boolean submitted;

	public static final String REVIEW_TEXT = "REVIEW_TEXT";
	public static final String SELECTED_RATING = "SELECTED_RATING";
	ProgressDialog progressDialog = null;
	/**
	 * Bound to the main looper so request results are handled on the UI thread, where dialogs and
	 * toasts may be touched.
	 */
	private Handler handler = new RateAppHandler(this, Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the arguments, so a rating or text changed before
		// recreation is not replaced by the original values.
		if(savedInstanceState != null){
			restoreState(savedInstanceState);
		}else{
			restoreState(getArguments());
		}
		setCancelable(true);
	}

	private void restoreState(Bundle savedInstanceState){
		if(savedInstanceState != null){
			appId = savedInstanceState.getString("APP_ID");
			appName = savedInstanceState.getString("APP_NAME");
			selectedRating = savedInstanceState.getInt(SELECTED_RATING);
			reviewText = savedInstanceState.getString(REVIEW_TEXT);
			isUpdate =  savedInstanceState.getBoolean(IS_UPDATE);
			
		} else{
			// With neither source present there is no app to rate, so the fragment closes itself.
			Logger3.error(TAG, "No arguments received while populating fragment. Finishing");
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones restoreState reads back.
		outState.putString("APP_ID", appId);
		outState.putString("APP_NAME", appName);
		outState.putInt(SELECTED_RATING, selectedRating);
		outState.putString(REVIEW_TEXT, reviewText);
		outState.putBoolean(IS_UPDATE, isUpdate);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(LayoutResources2.custom_dialog_rate_app, null);
		builder.setView(view);

		TextView customTitle = new TextView(getActivity());
		customTitle.setText(StringIds.dialog_rate_app_title);
		customTitle.setBackgroundColor(getActivity().getResources().getColor(ColorResources.ac_color_primary_dark));
		customTitle.setPadding(10, 10, 10, 10);
		customTitle.setGravity(Gravity.CENTER);
		customTitle.setTextColor(Color.WHITE);
		customTitle.setTextSize(20);
		builder.setCustomTitle(customTitle);
		ratingBar = (RatingBar) view.findViewById(ViewIds3.rating_stars);
		ratingText = (TextView) view.findViewById(ViewIds3.rating_text);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar rBar, float rating, boolean arg2) {

				// The float is truncated, so 3.5 becomes 3. Zero is pushed back to 1 both in the
				// field and on the bar, so a change from the bar never stores a rating below one
				// star.
				selectedRating = (int) rating;
				if (selectedRating == 0) {
					selectedRating = 1;
					rBar.setRating(1);
				}
				updateRatingText(selectedRating);
			}
		});

		reviewEditText = (EditText) view.findViewById(ViewIds3.review_edit_text);
		if (!TextUtils.isEmpty(reviewText)) {
			reviewEditText.setText(reviewText);
		}

		reviewEditText.setHorizontallyScrolling(false);
		// Turning off horizontal scrolling and lifting the line cap lets a long review wrap over
		// as many lines as it needs.
		reviewEditText.setMaxLines(Integer.MAX_VALUE);

		// Runs after the listener is attached and applies the restored rating with its label. A
		// rating of 0 hides the label.
		setRating(selectedRating);

		// The body is empty because onStart replaces the positive button's click handling. This
		// builder listener only makes the button appear.
		DialogInterface.OnClickListener submit = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		DialogInterface.OnClickListener calcel = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resets the host's rating state before closing, then dismisses.
				Activity activity = getActivity();
				if(activity instanceof AppDetailActivity){
					((AppDetailActivity)activity).resetSubmitRating();
				}
				
				dismiss();				
			}
		};

		builder.setPositiveButton(StringIds.dialog_button_submit, submit);
		builder.setNegativeButton(StringIds.dialog_button_cancel, calcel);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// After submitReview, a dismissal leaves the host state alone, because the request outcome
		// is still on its way.
		if(!submitted){
			Activity activity = getActivity();
			if(activity instanceof AppDetailActivity){
				((AppDetailActivity)activity).resetSubmitRating();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The dialog and its buttons exist only after the fragment has started, so the submit
		// handling is attached here rather than in onCreateDialog.
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
			// A View click listener set on the button replaces the default AlertDialog behaviour
			// of closing on click. The dialog therefore stays open while the request runs, until
			// RateAppHandler closes it.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitReview();
				}
			});
			// Taps outside do not close the dialog; the buttons or back still can.
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			// For a retained fragment, clearing the dismiss message stops the view teardown on a
			// configuration change from also dismissing the dialog.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Needs onCreateDialog to have run first, because ratingBar and ratingText are assigned there.
	 */
	public void setRating(int rating) {
		ratingBar.setRating(rating);
		updateRatingText(rating);
	}

	private void updateRatingText(int rating) {
		String text = getRatingLabel(rating);
		if (TextUtils.isEmpty(text)) {
			ratingText.setVisibility(View.INVISIBLE);
		} else {
			ratingText.setVisibility(View.VISIBLE);
			ratingText.setText(text);
		}
	}

	public String getRatingLabel(int rating) {
		String ratingLabel = null;
		// 0 and any value outside 1 to 5 return null, which updateRatingText handles by hiding the
		// label.
		switch (rating) {
		case 0:
			break;
		case 1:
			ratingLabel = getResources().getString(StringIds.rating_hated_it);
			break;
		case 2:
			ratingLabel = getResources().getString(StringIds.rating_disliked_it);
			break;
		case 3:
			ratingLabel = getResources().getString(StringIds.rating_its_ok);
			break;
		case 4:
			ratingLabel = getResources().getString(StringIds.rating_liked_it);
			break;
		case 5:
			ratingLabel = getResources().getString(StringIds.rating_loved_it);
			break;
		default:
			break;
		}
		return ratingLabel;
	}

	final void submitReview() {
		// Reads the text first so it is also saved if the fragment is recreated while the request
		// runs.
		reviewText = reviewEditText.getText().toString();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getResources().getString(StringIds.Submitting));
		progressDialog.setMessage(getResources().getString(StringIds.wait_msg));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Set before sending, so a dismissal caused by the response does not reset the host state.
		submitted = true;
		// Request type 4 carries the app id, rating and review; the outcome comes back as a
		// message to handler.
		RequestManager.getInstance().requestWithParams(4, appId, selectedRating,
				reviewText, handler);

	}

	final void dismissProgress() {
		try {
			// Guarded and wrapped because the progress dialog may never have been shown, or its
			// window may already be gone.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			Logger3.error(TAG, ex);
		}

	}

}
