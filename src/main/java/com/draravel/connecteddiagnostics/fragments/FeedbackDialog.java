/*
 * Runs a feedback form in a dialog: the user picks one of four categories (Question, Idea,
 * Problem, Success), types a message and sends it. Four boolean flags hold the active category.
 * ClickHandler sets those flags and swaps which email field is visible, and setFeedbackText reads
 * the message, email and category name from the field that matches the active flag. A text watcher
 * updates a character counter and enables Send once the message has three or more characters. Send
 * posts the data asynchronously through ServiceExecutor with FeedbackController. The shared
 * callback then either dismisses the dialog and shows a custom toast, or reveals the error layout
 * and fills it through showTopErrorMessage.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.ErrorInfo;
import com.draravel.connecteddiagnostics.model.ResponseStatus;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.network.api.ServiceExecutor;
import com.draravel.connecteddiagnostics.network.api.ServiceRequest;
import com.draravel.connecteddiagnostics.network.api.ServiceCallback;
import com.draravel.connecteddiagnostics.controllers.FeedbackController;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

public class FeedbackDialog extends DialogFragment {
    private EditText emailIdQuestion;
    private EditText emailIdIdea;
    private EditText emailIdProblem;
    private EditText emailIdSuccess;
    /**
     * Both values are refilled by setFeedbackText before each send. category stays null only until
     * initialiseViewElements calls toggleSubmitButtonStatus, which sets it to "Question".
     */
    private String emailId = "";
    private String feedback = "";
    private String category;
    private Button btnSend, btnCancel;
    private EditText etFeedback;
    private ProgressBar progressBar;
    private TextView tvQuestion;
    private TextView tvIdea;
    private TextView tvProblem;
    private TextView tvSuccess;
    private TextView tvCounter;
    private TextView tvEmailId;
    /**
     * Each ClickHandler category branch sets one flag and clears the other three. Starting with
     * isQuestion true matches tvQuestion being selected in initialiseViewElements. If all four
     * flags were false, setFeedbackText would return and leave emailId and category as they were.
     */
    private boolean isQuestion = true;
    private boolean isProblem = false;
    private boolean isIdea = false;
    private boolean isSuccess = false;
    private Context mContext;
    private ViewGroup errorLayout;
    private TextView errorHeading;
    private TextView errorMessage;
    private ClickHandler customClickListener = new ClickHandler();
    /**
     * One callback instance is shared by every request this dialog sends; onStart does nothing.
     */
    private ServiceCallback mCallBackListener = new ServiceCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ServiceResponse response) {

            // The dialog closes before the toast appears. The toast's view is inflated from
            // mContext, the activity captured in onAttach, not from the fragment's own views.
            dismiss();

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View view = layoutInflater.inflate(R.layout.feedback_success, null);
            Toast toast = new Toast(mContext);
            toast.setView(view);
            toast.show();
        }

        @Override
        public void onFailure(ServiceResponse response) {
            // The error layout is made visible on every failure. The text inside it is chosen by
            // showTopErrorMessage, which for some codes leaves the text unchanged or dismisses the
            // dialog instead.
            errorLayout.setVisibility(View.VISIBLE);
            showTopErrorMessage(mContext, response);
        }
    };

    private void callFeedbackWebservice() {
        // The arguments go in the order email, category, message, and "#mobile" is appended to the
        // message, so "Great app" is sent as "Great app#mobile". These fields must be refreshed by
        // setFeedbackText first, which the Send branch does.
        ServiceRequest request = new ServiceRequest(mContext, "postFeedback",
                new Object[]{emailId, category, feedback + "#mobile"}, mCallBackListener);

        ServiceExecutor.executeAsync(request, FeedbackController.class);
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept as mContext for building the request, inflating the success toast
        // and handling errors; all of these run after attach.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so the
        // no-title request comes before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Touches outside the dialog do not close it, so it closes through Cancel, a successful
        // send, or one of the error codes that call dismiss.
        getDialog().setCanceledOnTouchOutside(false);
        // Sets no fixed orientation on the host activity while the dialog is open, so the system
        // chooses it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        View view = inflater.inflate(R.layout.feedback_dialog, container, false);
        initialiseViewElements(view);
        return view;
    }

    private void initialiseViewElements(View view) {
        emailIdQuestion = (EditText) view.findViewById(R.id.et_mail_id_question);
        etFeedback = (EditText) view.findViewById(R.id.et_feedback_question);
        // The feedback field is multi-line, and this listener lets it scroll its own text instead
        // of the enclosing scroll view taking the drag.
        etFeedback.setOnTouchListener(new TouchDisallowListener(R.id.et_feedback_question));
        emailIdIdea = (EditText) view.findViewById(R.id.et_mail_id_idea);
        emailIdProblem = (EditText) view.findViewById(R.id.et_mail_id_problem);
        emailIdSuccess = (EditText) view.findViewById(R.id.et_mail_id_success);
        tvQuestion = (TextView) view.findViewById(R.id.tv_question);
        tvIdea = (TextView) view.findViewById(R.id.tv_idea);
        tvProblem = (TextView) view.findViewById(R.id.tv_problem);
        tvSuccess = (TextView) view.findViewById(R.id.tv_success);
        tvEmailId = (TextView) view.findViewById(R.id.tv_emailId);

        tvQuestion.setOnClickListener(customClickListener);
        tvIdea.setOnClickListener(customClickListener);
        tvProblem.setOnClickListener(customClickListener);
        tvSuccess.setOnClickListener(customClickListener);

        tvQuestion.setSelected(true);
        // The Question email field is filled from the stored "unameupdated" preference and locked,
        // so question feedback carries that value. The other three email fields stay editable and
        // are capped at 45 characters.
        emailIdQuestion.setText(PreferenceStore.getString("unameupdated", ""));
        emailIdQuestion.setEnabled(false);

        etFeedback.addTextChangedListener(new CounterTextWatcher());
        // The message is capped at 475 characters. The counter shows the current length followed
        // by the feedback_max_count string resource.
        InputFilter.LengthFilter feedbackFilter = new InputFilter.LengthFilter(475);

        etFeedback.setFilters(new InputFilter[]{feedbackFilter});
        InputFilter.LengthFilter editTextEmailFilter =
                new InputFilter.LengthFilter(45);
        emailIdIdea.setFilters(new InputFilter[]{editTextEmailFilter});
        emailIdProblem.setFilters(new InputFilter[]{editTextEmailFilter});
        emailIdSuccess.setFilters(new InputFilter[]{editTextEmailFilter});

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(customClickListener);
        progressBar = (ProgressBar) view.findViewById(R.id.pbSignOn);
        btnSend = (Button) view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(customClickListener);
        tvCounter = (TextView) view.findViewById(R.id.tvCounter);

        errorLayout = (ViewGroup) view.findViewById(R.id.rlSignOnError);
        errorHeading = (TextView) view.findViewById(R.id.error_heading);
        errorMessage = (TextView) view.findViewById(R.id.error_message);

        // The field is empty at this point, so this first call leaves Send disabled and grey. It
        // also sets category to "Question" through setFeedbackText.
        toggleSubmitButtonStatus();
    }

    /**
     * Copies the message and takes the email from whichever of the four fields matches the active
     * flag, along with the category name sent to the server and to analytics.
     */
    private void setFeedbackText() {
        feedback = etFeedback.getText().toString();
        if (isQuestion) {
            emailId = emailIdQuestion.getText().toString();
            category = "Question";
        } else if (isIdea) {
            emailId = emailIdIdea.getText().toString();
            category = "Idea";
        } else if (isProblem) {
            emailId = emailIdProblem.getText().toString();
            category = "Problem";
        } else if (isSuccess) {
            emailId = emailIdSuccess.getText().toString();
            category = "Success";
        } else {
            return;
        }
    }

    private void toggleSubmitButtonStatus() {
        setFeedbackText();
        // The threshold counts raw characters, spaces included: "ab" leaves Send disabled, while
        // "abc" or three spaces enable it.
        if (feedback.length() >= 3) {
            btnSend.setEnabled(true);
            btnSend.setTextColor(Color.WHITE);
        } else {
            btnSend.setEnabled(false);
            btnSend.setTextColor(Color.GRAY);
        }
    }

    private class CounterTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length is joined to the resource text; for example, 12 characters gives "12"
            // followed by whatever feedback_max_count holds.
            tvCounter.setText(s.length() + getString(R.string.feedback_max_count));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. Besides the button state it also refreshes feedback, emailId
            // and category through setFeedbackText.
            toggleSubmitButtonStatus();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class TouchDisallowListener implements View.OnTouchListener {
        private int viewId;

        public TouchDisallowListener(int viewId) {
            this.viewId = viewId;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The parent is told not to intercept touches for the whole gesture, so a vertical
            // drag scrolls the field. The hold is released on ACTION_UP. The mask strips
            // pointer-index bits so the check also works in multi-touch events.
            if (v.getId() == viewId) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false lets the EditText still handle the event itself for cursor
            // placement, selection and scrolling.
            return false;
        }
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v != null) {
                // Each category branch sets its flags, shows only that category's email field,
                // marks only its tab as selected, and ends with toggleSubmitButtonStatus so the
                // button and fields reflect the new category.
                feedback = etFeedback.getText().toString();
                switch (v.getId()) {
                    case R.id.tv_question:
                        isQuestion = true;
                        isIdea = false;
                        isProblem = false;
                        isSuccess = false;
                        emailIdQuestion.setVisibility(View.VISIBLE);
                        emailIdIdea.setVisibility(View.GONE);
                        emailIdProblem.setVisibility(View.GONE);
                        emailIdSuccess.setVisibility(View.GONE);
                        tvQuestion.setSelected(true);
                        tvIdea.setSelected(false);
                        tvSuccess.setSelected(false);
                        tvProblem.setSelected(false);
                        // Only Question uses the email_id_question label; the other three
                        // categories share email_id_label.
                        tvEmailId.setText(R.string.email_id_question);
                        emailId = emailIdQuestion.getText().toString();
                        etFeedback.setHint(R.string.hint_question);
                        toggleSubmitButtonStatus();
                        break;
                    case R.id.tv_idea:
                        isIdea = true;
                        isQuestion = false;
                        isProblem = false;
                        isSuccess = false;
                        emailIdQuestion.setVisibility(View.GONE);
                        emailIdIdea.setVisibility(View.VISIBLE);
                        emailIdProblem.setVisibility(View.GONE);
                        emailIdSuccess.setVisibility(View.GONE);
                        tvQuestion.setSelected(false);
                        tvIdea.setSelected(true);
                        tvSuccess.setSelected(false);
                        tvProblem.setSelected(false);
                        emailId = emailIdIdea.getText().toString();
                        tvEmailId.setText(R.string.email_id_label);
                        etFeedback.setHint(R.string.hint_idea);
                        toggleSubmitButtonStatus();
                        break;
                    case R.id.tv_problem:
                        isIdea = false;
                        isQuestion = false;
                        isProblem = true;
                        isSuccess = false;
                        emailIdQuestion.setVisibility(View.GONE);
                        emailIdIdea.setVisibility(View.GONE);
                        emailIdProblem.setVisibility(View.VISIBLE);
                        emailIdSuccess.setVisibility(View.GONE);
                        tvQuestion.setSelected(false);
                        tvIdea.setSelected(false);
                        tvSuccess.setSelected(false);
                        tvProblem.setSelected(true);
                        emailId = emailIdProblem.getText().toString();
                        tvEmailId.setText(R.string.email_id_label);
                        etFeedback.setHint(R.string.hint_problem);
                        toggleSubmitButtonStatus();
                        break;
                    case R.id.tv_success:
                        isIdea = false;
                        isQuestion = false;
                        isProblem = false;
                        isSuccess = true;
                        emailIdQuestion.setVisibility(View.GONE);
                        emailIdIdea.setVisibility(View.GONE);
                        emailIdProblem.setVisibility(View.GONE);
                        emailIdSuccess.setVisibility(View.VISIBLE);
                        tvQuestion.setSelected(false);
                        tvIdea.setSelected(false);
                        tvSuccess.setSelected(true);
                        tvProblem.setSelected(false);
                        setFeedbackText();
                        emailId = emailIdSuccess.getText().toString();
                        tvEmailId.setText(R.string.email_id_label);
                        etFeedback.setHint(R.string.hint_success);
                        toggleSubmitButtonStatus();
                        break;
                    case R.id.btnSend:
                        // Values are re-read right before sending so the request and the analytics
                        // event carry the current text and category. Each press starts a new
                        // request.
                        setFeedbackText();
                        Analytics.sendEvent("UI_Action", "Feedback", 1, category);
                        callFeedbackWebservice();
                        break;
                    case R.id.btnCancel:
                        dismiss();
                        break;
                }
            }
        }
    }

    /**
     * Maps a failure response to banner text, but only when the context is a BaseActivity; for any
     * other context it does nothing. Status 103 shows the network error. Status 105 returns
     * without changing the text. Status 400 with error code 34 dismisses the dialog and asks the
     * activity to show its upgrade prompt. Codes 32, 36 and 43 dismiss the dialog, log an
     * analytics event and log out. A null response, a null status, a 400 without error info, other
     * error codes and all other statuses fall through to the server-unavailable message.
     */
    public void showTopErrorMessage(final Context context, ServiceResponse response) {
        if (context instanceof BaseActivity) {

            if (response != null) {
                ResponseStatus responseStatus = response.getStatus();

                if (responseStatus != null) {
                    if (103 == responseStatus.getStatusCode()) {
                        errorHeading.setText(R.string.error_heading);
                        errorMessage.setText(R.string.network_error);
                        return;
                    } else if (105 == responseStatus.getStatusCode()) {
                        return;
                    }
                    //  400 : Bad request. The error info carries the detailed error code
                    else if (400 == responseStatus.getStatusCode()) {
                        ErrorInfo errorInfo = responseStatus.getError();
                        if (errorInfo != null) {
                            switch (errorInfo.getCode()) {
                                case 34:
                                    dismiss();
                                    if (context instanceof BaseActivity) {
                                        ((BaseActivity) context).showUpgrade(true);
                                    }
                                    return;       //Do not show any banner.
                                case 32:
                                case 36:
                                case 43:
                                    dismiss();
                                    // The logout path records an analytics event before calling
                                    // ReportUtils.logout, and it does this for each of the three
                                    // codes.
                                    Analytics.sendEvent("SalesForce_Logout",
                                            "SalesForce", 1, "Only_Once_Selected");
                                    if (context instanceof Activity) {
                                        ReportUtils.logout(context);
                                    }
                                    return;
                            }
                        }
                    }
                }
            }
            // If no conditions match then show server error message
            errorHeading.setText(R.string.error_heading);
            errorMessage.setText(R.string.server_unavailable_message);
            return;
        }
    }
}
