package com.draravel.connecteddiagnostics.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.ui.IntroductionActivity;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * This class represents the second introductory page and it also shows the text by wrapping around an image.
 *
 */
public class IntroductionFragmentB extends BaseFragment implements AnalyticsScreenProvider {

	/**
	 * Root returned by onCreateView. All findViewById lookups in this class go through it, not
	 * through the view passed to onViewCreated.
	 */
	private View fragmentView;

	/**
	 * Only compared for equality. previousOrientation starts at -1, which matches neither value,
	 * so the first onResume always counts as a change.
	 */
	private static int IS_PORTRAIT = 1;
	private static int IS_LANDSCAPE = 0;
	ViewGroup container;
	LayoutInflater layoutInflator;

	/**
	 * Prevents binding and measuring the views twice. onPause clears it so that onResume can
	 * reload after a rotation.
	 */
	private boolean isViewAlreadyLoaded = false;
	private boolean isConfigChanged = false;
	private int previousOrientation = -1;
	private int currentOrientation = -1;

	private int widthOfParentLayout;
	private int widthOfImage;
	private int widthOfText;
	private String input;
	private int heightOfText;
	private int heightOfImage;
	private int sizeAvailableForTextView;
	private int heightLimitForTextView;

	private TextView tv_wrap_text;
	private TextView tv_remaining_text;
	private ImageView iv_wrap_image;
	private TextView tv_privacy_heading;
	private RelativeLayout layout_wrapper;
	private RelativeLayout btnContinue;
	private TextView tvContinue;
	private RelativeLayout intro_layout;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ReportUtils.logMessage("inside onViewCreated ");

		// Only the first call binds the views. onResume and onConfigurationChanged set the flag
		// themselves when they reload.
		if(!isViewAlreadyLoaded){

			// The views must be bound before findDimensionsOfView, which reads them.
			initializeViewElements(fragmentView);
			initializeViewAndpopulate();
			isViewAlreadyLoaded = true;

			findDimensionsOfView();

		}

	}

	/*
	 * This method will find all the dimension of the views that are part of current view and it will call another method to split the text such that
	 * it can be displayed around the image
	 */
	private void findDimensionsOfView() {

		ReportUtils.logMessage("inside findDimensionsOfView");

		if(layout_wrapper!=null){
			// Delayed so that layout has happened, since measured sizes are 0 before that. Each
			// runnable stores its own sizes and retries the calculation, and wrapping proceeds
			// only once all three widths are non-zero.
			layout_wrapper.postDelayed(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					widthOfParentLayout = layout_wrapper.getMeasuredWidth();
					findAreaAvailableForWrapping();

				}
			}, 200);

			iv_wrap_image.postDelayed(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					widthOfImage = iv_wrap_image.getMeasuredWidth();
					heightOfImage = iv_wrap_image.getMeasuredHeight();
					findAreaAvailableForWrapping();

				}
			}, 200);

			tv_wrap_text.postDelayed(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					widthOfText = tv_wrap_text.getMeasuredWidth();
					heightOfText = tv_wrap_text.getMeasuredHeight();
					findAreaAvailableForWrapping();

				}
			}, 200);
		}

	}

	/**
	 * This method is called whenever user changes the orientation of screen and this method will reload the view with updated values
	 * 
	 * */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		ReportUtils.logMessage("inside onConfigurationChanged "+ isConfigChanged);

		isConfigChanged = true;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		// A fresh copy of the layout replaces the fragment's children, so the new configuration's
		// resources are used.
		View view = inflater.inflate(R.layout.how_it_works, null);

		ViewGroup group=(ViewGroup)getView();
		group.removeAllViews();
		group.addView(view);

		// The views are rebound and remeasured here only on API 26 and above. On older versions
		// this method only swaps the layout.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){

			initializeViewElements(fragmentView);
			initializeViewAndpopulate();
			isViewAlreadyLoaded = true;
			findDimensionsOfView();

		}
	}



	/*
	 * This method form a text message with Terms of Service hyperlink and 
	 * it binds a handler to that link.
	 */
	private void appendHyperLinkText() {

		SpannableString spanString = new SpannableString(
				getString(R.string.bullet) + getString(R.string.terms_of_service_settings));
		TermsOfServiceSpan termsOfServiceSpan = new TermsOfServiceSpan(1);
		// The link starts at index 4, so it relies on the bullet prefix being four characters
		// long. A different bullet length shifts the clickable range.
		spanString.setSpan(termsOfServiceSpan, 4, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_remaining_text.setText(spanString);
		// Without LinkMovementMethod the span is drawn, but taps never reach onClick.
		tv_remaining_text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/*
	 * This class is responsible to handle any onClick action event happens on the spans.
	 */	
	class TermsOfServiceSpan extends ClickableSpan {

		private int actionType;

		public TermsOfServiceSpan(int actionType) {

			super();
			this.actionType = actionType;
		}

		@Override
		public void onClick(View view) {

			// Only action type 1 navigates. Any other value leaves the span inert.
			if (actionType == 1) {
				final Bundle bundle = new Bundle();
				bundle.putBoolean("intent_is_from_intro", true);
				changeContentFragment(TermsOfServiceFragment.class, bundle, true, 1);
			}
		}

		@Override
		public void updateDrawState(TextPaint paint) {

			super.updateDrawState(paint);
			// Set after super, so white overrides the link colour that super applies.
			paint.setColor(Color.WHITE);
		}
	}

	/*
	 * This method has the algorithm that is needed to calculate the space available to show up the words that should wrap around image
	 */
	private void findAreaAvailableForWrapping() {
		// Runs only after all three posted measurements have arrived. The heights are not checked.
		if(widthOfParentLayout >0 && widthOfImage>0 && widthOfText >0 ){

			sizeAvailableForTextView = (widthOfParentLayout - widthOfImage);
			// Integer division truncates before the multiply. For example, parent 1000, image 300
			// and text 350 give 700 / 350 = 2, then * 7 = 14, then / 4 = 3. The result is compared
			// with string lengths, so it works as a per-line character limit.
			sizeAvailableForTextView = sizeAvailableForTextView / widthOfText * 7;
			sizeAvailableForTextView = sizeAvailableForTextView / 4;
			input = getString(R.string.how_it_works_a);
			wrapTextAroundImage();
			cleanUpAllValues();
		}

	}

	/*
	 * This is method will reset the values of all class level variable so that whenever this method is called it 
	 * doesn't make use of stale data
	 */
	private void cleanUpAllValues() {
		widthOfParentLayout = 0;
		widthOfImage = 0;
		widthOfText = 0;
		heightOfImage = 0;
		heightOfText = 0;
		sizeAvailableForTextView = 0;
		heightLimitForTextView = 0;

	}

	/*
	 * This method will split given text into various strings such that they fit right into the available space
	 */
	private void wrapTextAroundImage() {

		Queue<String> queue = new LinkedList<>();
		// Repeated spaces produce empty strings, and those are queued as words too.
		String[] wordsInSentences = input.split(" ");
		for(String str : wordsInSentences){
			queue.add(str);
		}

		String line = "" ;
		String sentenceBuilder = "" ;

		// Starts at one line's height, so the first line already counts toward the limit.
		heightLimitForTextView = heightOfText;
		while(!queue.isEmpty()){

			if(sizeAvailableForTextView > 1 ){
				// Takes words while the line stays shorter than the limit, and each word keeps a
				// trailing space. On an empty queue, peek returns null and the concatenation
				// yields the text "null" instead of throwing, so the isEmpty check still ends the
				// loop.
				while( (line+queue.peek()).length()< sizeAvailableForTextView && !queue.isEmpty()){
					line = line + queue.poll() + " ";
				}
			}
			// A line always takes at least one word, so a word longer than the limit, or a limit
			// of 1 or less, still empties the queue.
			if(line.isEmpty()){
				line = queue.poll() + " ";
			}

			// Breaks are added only while the accumulated height is below 1.5 times the image
			// height, and later text flows without breaks. For example, text height 50 and image
			// 200 give a limit of 300, so breaks occur at 50, 100, 150, 200 and 250, which is five
			// in all.
			if(heightLimitForTextView < ( heightOfImage*3/2)){
				sentenceBuilder = sentenceBuilder + line + "\n";
				heightLimitForTextView = heightLimitForTextView + (heightOfText);
			}else{
				sentenceBuilder = sentenceBuilder + line;
			}

			line = "";
		}
		tv_wrap_text.setText(sentenceBuilder);

		appendRemainingText();

	}

	/*
	 * This will update the components on the page with required texts
	 */
	private void initializeViewAndpopulate() {

		ReportUtils.logMessage("inside initializeViewAndpopulate ");
		intro_layout = (RelativeLayout) fragmentView.findViewById(R.id.introduction_layout_page_2);
		tv_wrap_text = (TextView) fragmentView.findViewById(R.id.tv_wrap_text);
		tv_remaining_text = (TextView) fragmentView.findViewById(R.id.tv_remaining_text);
		iv_wrap_image = (ImageView) fragmentView.findViewById(R.id.iv_wrap_image);
		tv_privacy_heading = (TextView) fragmentView.findViewById(R.id.tv_privacy_heading);
		layout_wrapper = (RelativeLayout) fragmentView.findViewById(R.id.how_it_works_layout_wrapper);
		// Needs tv_remaining_text, so it must follow the lookups above.
		appendHyperLinkText();
	}

	/*
	 * This method sets the bold privacy heading and makes the introduction layout visible
	 */
	private void appendRemainingText() {

		ReportUtils.logMessage("inside appendRemainingText");
		SpannableStringBuilder privacyHowItWorks1 = new SpannableStringBuilder(getString(R.string.how_it_works_a1));
		privacyHowItWorks1.setSpan(new StyleSpan(Typeface.BOLD), 0,
				getString(R.string.how_it_works_a1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_privacy_heading.setText(privacyHowItWorks1);
		// The page is revealed only here, after the wrapped text has been set.
		intro_layout.setVisibility(View.VISIBLE);

	}

	/*
	 * This method is responsible to show-up the initial texts that are displayed in the page. It also shows the continue button
	 * when no user name is stored
	 */
	private void initializeViewElements(View rootView) {

		ReportUtils.logMessage("inside initializeViewElements ");

		btnContinue = (RelativeLayout) rootView.findViewById(R.id.btnContinue);
		tvContinue = (TextView)rootView.findViewById(R.id.tvContinue);

		tvContinue.setText(mContext.getString(R.string.sign_on));

		final String uname = PreferenceStore.getString("unameupdated", "");

		// The button appears only when no name is stored under unameupdated. Its listener is
		// attached only when the host is IntroductionActivity.
		if(!ReportUtils.isNotBlank(uname)){
			btnContinue.setVisibility(View.VISIBLE);
			if(mContext instanceof IntroductionActivity){
				btnContinue.setOnClickListener(((IntroductionActivity)mContext).getContinueClickListener());
			}

		}else{
			btnContinue.setVisibility(View.GONE);
		}

	}

	/*
	 * This method is involved in inflating the view of the page and returning it to activity
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		ReportUtils.logMessage("inside onCreateView");

		layoutInflator = inflater;
		this.container = container;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		fragmentView = layoutInflator.inflate(R.layout.how_it_works, container, false);
		fragmentView = getCompleteView(fragmentView,true);

		showHomeAsUpIcon(mContext, true);

		return fragmentView;
	}

	@Override
	public String getAnalyticsScreenName(){

		return "Introduction_Page_Connecting_With_Telematics";
	}

	@Override
	public void onPause() {
		ReportUtils.logMessage("inside onPause");
		super.onPause();
		// Together with the saved orientation, this lets onResume reload only when the device
		// rotated while paused.
		isViewAlreadyLoaded = false;
		previousOrientation = findCurrentOrientation();
	}

	@Override
	public void onResume() {
		super.onResume();

		currentOrientation = findCurrentOrientation();
		if(currentOrientation != previousOrientation){
			isConfigChanged = true;
		}else{
			isConfigChanged = false;
		}
		ReportUtils.logMessage("inside onResume isConfigChanged= "+ isConfigChanged);

		// Reloads only after a pause in which the orientation changed, then clears the flag for
		// the next resume.
		if(!isViewAlreadyLoaded && isConfigChanged){

			initializeViewElements(fragmentView);
			initializeViewAndpopulate();
			isViewAlreadyLoaded = true;
			findDimensionsOfView();
			isConfigChanged=false;
		}
	}

	/*
	 * This method will return any of the following flags
	 * 1 -- IS_PORTRAIT
	 * 0 -- IS_LANDSCAPE
	 * based on the current orientation
	 * */
	private int findCurrentOrientation() {
		if(DeviceUtils.isLandscape(mContext)){
			/*
			 * IS_LANDSCAPE
			 */
			ReportUtils.logMessage("IS_LANDSCAPE");
			return IS_LANDSCAPE;
		}else{
			/*
			 * IS_PORTRAIT
			 */
			ReportUtils.logMessage("IS_PORTRAIT");
			return IS_PORTRAIT;
		}
	}
}
