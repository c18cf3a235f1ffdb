/*
 * Turns a diagnostics report into a shareable file and opens a filtered share chooser for it,
 * inside a dialog. onCreateView reads the report beans from the arguments, and onViewCreated
 * builds HTML with ReportUtils and loads it into the web view. When the page finishes loading and
 * a one-second delay passes, renderPdf draws the web view and locator text onto one PDF page in
 * the cache and names the file. It then asks generateCustomChooserIntent for the chooser, which
 * reads the fileName and priority fields renderPdf has just set, so the two must run in that
 * order. The activity is locked to portrait while the dialog is shown, and onActivityResult
 * releases that lock and dismisses the dialog.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.EquipmentDetail;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.EngineSeverity;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.FaultGroup;
import com.draravel.connecteddiagnostics.custom.CustomWebView;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WebViewFragment extends DialogFragment {
	/**
	 * Set in onAttach and used by the report, PDF and chooser code, so none of them can run before
	 * the fragment is attached.
	 */
	private Context mContext;
	private Equipment equipmentBean;
	private Engine engineBean;
	private FaultGroup faultParentBean;
	private EquipmentDetail diagnosticsSummaryParentBean;
	private EngineSeverity engineSeverityInfoBean;
	private CustomWebView myWebView;
	private PackageManager packageManager;
	private String fileName;
	private int relatedFaultsCount;
	/**
	 * Entries are matched against a resolved app's lowercased label or its exact package name when
	 * deciding which share targets to keep.
	 */
	private String []nameOfAppsToShareWith={"whatsapp","email","gmail", "com.android.mms", "com.google.android.apps.messaging"};
	private String screenName;
	/**
	 * Stays empty when the most severe priority has no string resource, so the file name and
	 * subject then begin with ", ".
	 */
	private String priority="";
	/**
	 * True when the engine bean's component type is "2". It switches the analytics screen name,
	 * the serial-number label in the file name and subject, and whether locator text is drawn and
	 * sent.
	 */
	boolean isFuelComponent=false;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept as the context for string lookups, the package manager, cache
		// directories and the file provider.
		mContext  = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.share_layout, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (getActivity() != null) {
			// Portrait is locked here and only released in onActivityResult, after the share
			// activity returns.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		myWebView = v.findViewById(R.id.webview);

		if (getArguments() != null) {
			equipmentBean = (Equipment) getArguments().getSerializable("equipment_bean");
			engineBean = (Engine) getArguments().getSerializable("engine_bean");
			// The arguments must carry "engine_bean", because its component type is read here
			// without a null check. The other beans may be absent.
			isFuelComponent="2".equals(engineBean.getComponentType());
			faultParentBean = (FaultGroup) getArguments().getSerializable("summary_parent_bean");
			if (faultParentBean != null) {
				// The size of the related-faults list is taken only when a fault group was passed
				// in.
				relatedFaultsCount = faultParentBean.getRelatedFaultsInfo().size();

			}
			diagnosticsSummaryParentBean = (EquipmentDetail) getArguments().getSerializable("diagnostics_summary_parent_bean");
			if(diagnosticsSummaryParentBean!=null){
				engineSeverityInfoBean = diagnosticsSummaryParentBean.getEngineSeverityInfo();

			}
		}
		// This name is sent with the analytics events recorded when a share target is prepared.
		screenName = isFuelComponent ? "Fault_Details_Fuel" : "Fault_Details_Engine";
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every bean except the engine one may be null at this point. The HTML is handed to
		// createPdf, which renders it before any PDF work starts.
		String summery = ReportUtils.buildReportHtml(mContext,engineSeverityInfoBean,diagnosticsSummaryParentBean,faultParentBean,equipmentBean,engineBean);
		createPdf(summery);
	}

	private void createPdf(String summery) {

		myWebView.setVisibility(View.VISIBLE);
		WebSettings myWebSettings = myWebView.getSettings();
		// Wide viewport plus overview mode makes the page fit the view's width, so the measured
		// size used for the PDF page matches the report layout.
		myWebSettings.setUseWideViewPort(true);
		myWebSettings.setLoadWithOverviewMode(true);
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Give the page time to lay out before drawing it into the PDF
				new Handler().postDelayed(new Runnable() { public void run() {
					// The Handler is created in onPageFinished on the UI thread, so renderPdf runs
					// there as well, after the page has had time to lay out.
					renderPdf(mContext,myWebView);
				} }, 1000);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps any navigation inside this web view instead of handing it
				// to another app.
				return false;
			}


		});

		// The HTML string is loaded directly as data. Its onPageFinished callback is what starts
		// PDF rendering and sharing.
		myWebView.loadDataWithBaseURL(null, summery, "text/HTML", "UTF-8", null);

	}

	/**
	 * Builds a one-page PDF from the web view's measured size, writes it to the cache, then starts
	 * the chooser or shows a failure toast.
	 */
	private void renderPdf(Context context, CustomWebView webView) {
		PdfDocument.PageInfo pageinfo;
		int margins = 20;
		PrintAttributes printAttrs = new PrintAttributes.Builder().
				setMediaSize(PrintAttributes.MediaSize.ISO_A4).
				setMinMargins(new PrintAttributes.Margins(margins,margins,margins,margins)).
				setResolution(new PrintAttributes.Resolution("test","testing        ",800,600)).
				build();
		PdfDocument document = new PrintedPdfDocument(context, printAttrs);

		// Vertical offset added to the web view's height to find where the locator text starts. At
		// 0, the text begins right under the rendered page.
		int variance = 0;

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displayetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayetrics);
		int deviceheight = displayetrics.heightPixels;
		String downloadUrl = diagnosticsSummaryParentBean != null ? diagnosticsSummaryParentBean.getServiceLocatorUrl() : null;
		// When no blank-free locator URL is available, a fixed locator URL is drawn and sent
		// instead.
		if(!ReportUtils.isNotBlank(downloadUrl)){
			downloadUrl ="http://locator.example/GlobalLocator/homeScreen.action?request_locale=en_US";
		}

		// A page is added only when the view has been measured. Otherwise the document has no
		// pages but is still written and shared.
		if((webView != null)
				&&
				(webView.getMeasuredWidth() > 0)
				&&
				(webView.getMeasuredHeight() > 0))
		{

			// Page is as large as the rendered web view plus room for the locator link text
			pageinfo = new PdfDocument.PageInfo.Builder(webView.getMeasuredWidth() , webView.getMeasuredHeight() +(int)ReportUtils.dipToPixels(context,80), 1).create();

			PdfDocument.Page page = document.startPage(pageinfo);

			Rect contentRect = page.getInfo().getContentRect();

			Canvas canvas = page.getCanvas();

			// Locator text is drawn only for engine reports. Fuel reports get just the web view
			// image.
			if(!isFuelComponent){
				String downloadSubText ="";
				String downloadUrlText = downloadSubText +downloadUrl;
				int downloadUrlLength=downloadUrl.length();
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);;
				textPaint.setTextSize(context.getResources().getDimension(R.dimen.html_text_size));
				Rect bounds = new Rect();
				// y starts at the bottom of the web view content and grows by yIncrement per line,
				// into the 80 dp of extra page height.
				int y=variance+webView.getMeasuredHeight();
				int yIncrement=30;
				boolean isTablet= DeviceUtils.isTablet(context);
				// Tablets use tighter line spacing, 20 instead of 30 pixels, and slightly negative
				// letter spacing.
				if(isTablet){
					textPaint.setLetterSpacing((float) -0.04);
					yIncrement=20;
				}
				textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
				String downlodGlobalMapLinkText=context.getString(R.string.click_to_see_map);
				int downlodGlobalMapLinkTextlen=downlodGlobalMapLinkText.length();
				// Long texts are drawn in several lines of fixed length
				final int locatorTextSize=120;
				// Long text is cut into 120-character chunks. A 250-character string gives 250/120
				// = 2 full lines (0–120 and 120–240) and then the 240–250 remainder. An exact
				// multiple such as 240 leaves an empty last chunk that still moves y down one
				// line.
				if(downlodGlobalMapLinkTextlen>locatorTextSize){
					String parseGobalLocatortxt="";
					int globalLocatortxtIterations=downlodGlobalMapLinkTextlen/locatorTextSize;
					int count=0;
					while(count<globalLocatortxtIterations){
						if(downlodGlobalMapLinkTextlen>=(count+1)*locatorTextSize){
							parseGobalLocatortxt=downlodGlobalMapLinkText.substring(count*locatorTextSize,(count+1)*locatorTextSize);
						}
						textPaint.getTextBounds(parseGobalLocatortxt, 0, parseGobalLocatortxt.length(), bounds);
						y=y+yIncrement;
						canvas.drawText(parseGobalLocatortxt, 15, y, textPaint);
						count++;
					}
					parseGobalLocatortxt=downlodGlobalMapLinkText.substring(count*locatorTextSize,downlodGlobalMapLinkText.length());
					textPaint.getTextBounds(parseGobalLocatortxt, 0, parseGobalLocatortxt.length(), bounds);
					y=y+yIncrement;
					canvas.drawText(parseGobalLocatortxt,15,y,textPaint);
				}else{
					textPaint.getTextBounds(downlodGlobalMapLinkText, 0, downlodGlobalMapLinkText.length(), bounds);
					y=y+yIncrement;
					canvas.drawText(downlodGlobalMapLinkText,15,y,textPaint);
				}
				textPaint.setStyle(Paint.Style.FILL);
				// Everything drawn after this point, the URL itself, is blue and underlined,
				// unlike the plain caption above it.
				textPaint.setColor(Color.BLUE);
				textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
				final int downloadTextVar=110;
				// The URL is split the same way, in 110-character chunks. A 230-character URL
				// draws 0–110, 110–220 and then the 220–230 remainder.
				if(downloadUrlLength > downloadTextVar ) {
					String parseDownloadUrlTxt = "";
					int downloadTextLoops = downloadUrlLength/downloadTextVar;
					int count = 0;
					while (count < downloadTextLoops) {
						if( downloadUrlLength  >= (count+1)* downloadTextVar)
							parseDownloadUrlTxt = downloadUrl.substring(count * downloadTextVar, (count + 1) * downloadTextVar);
						textPaint.getTextBounds(parseDownloadUrlTxt, 0, parseDownloadUrlTxt.length(), bounds);
						y = y + yIncrement;
						canvas.drawText(parseDownloadUrlTxt, 15, y, textPaint);
						count++;
					}
					parseDownloadUrlTxt = downloadUrl.substring(count * downloadTextVar,downloadUrl.length() );
					textPaint.getTextBounds(parseDownloadUrlTxt, 0, parseDownloadUrlTxt.length(), bounds);
					y = y + yIncrement;
					canvas.drawText(parseDownloadUrlTxt, 15, y, textPaint);

				}else{
					// With the empty prefix, downloadUrlText is the same as downloadUrl.
					textPaint.getTextBounds(downloadUrlText, 0, downloadUrlText.length(), bounds);
					y = y + yIncrement;
					canvas.drawText(downloadUrlText, 15, y, textPaint);


				}
			}

			canvas.save();
			// The web view is drawn from the canvas origin after the text. The text lies below the
			// view's measured height, so the two do not overlap.
			webView.draw(canvas);


			// The page must be finished before writeTo is called, or the document cannot be
			// written.
			document.finishPage(page);



		}
		// A result of -1 means this priority has no status string, so priority keeps its previous
		// value.
		if(ReportUtils.getStatusStringRes(equipmentBean.getMostSevereFaultPriority()) != -1){
			priority = context.getString(ReportUtils.getStatusStringRes(equipmentBean.getMostSevereFaultPriority()));
		}

		if(isFuelComponent){
			// The same name, with ".pdf" or ".png" added, is used for both cache files. The fields
			// read by the chooser come from here.
			fileName = priority+", " + PreferenceStore.getStringOrEmpty("customerNameupdatted")+ context.getString(R.string.cd_report_equip_id) + "-"+ equipmentBean.getEquipmentId() +", "+ context.getString(R.string.fuelcomponentSN) +"-"+ engineBean.getEngineSerialNumber();
		}
		else{
			fileName = priority+", " + PreferenceStore.getStringOrEmpty("customerNameupdatted")+ context.getString(R.string.cd_report_equip_id) + "-"+ equipmentBean.getEquipmentId() +", ESN-"+ engineBean.getEngineSerialNumber();
		}

		File file = null;

		try {
			// Files go into the cache's "pdfs" folder. getUriForFile below needs the provider to
			// cover this path, or it throws.
			File dir = new File(context.getCacheDir(), "pdfs");
			if (!dir.exists())
				dir.mkdirs();

			file = new File(dir, fileName + ".pdf");
			// If opening or writing fails, the error is only logged and the code carries on, still
			// sharing a Uri for this file.
			FileOutputStream fos = new FileOutputStream(file);
			document.writeTo(fos);

			fos.close();
		} catch (FileNotFoundException e) {
			ReportUtils.logMessagePair("MCD", e.getMessage());

		} catch (IOException e) {
			ReportUtils.logMessagePair("MCD", e.getMessage());
		}

		// The document is closed whether or not the write succeeded.
		document.close();

		Uri uri = FileProvider.getUriForFile(context, "com.draravel.connecteddiagnostics.fileprovider",file);

		Intent share = new Intent();

		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setType("*/*");
		packageManager = context.getPackageManager();
		Intent sharingIntent = generateCustomChooserIntent(share, uri,downloadUrl);
		// A toast is shown when nothing handles a generic send, or when no installed app matched
		// the allowed list.
		if(	share.resolveActivity(packageManager) == null || sharingIntent==null){
			Toast.makeText(context, R.string.sharing_failed, Toast.LENGTH_LONG).show();
		}
		else
		{
			// startActivityForResult on a fragment needs it to be attached to an activity.
			if(isAdded()) {
				// Any result for request 200 ends up in onActivityResult, which dismisses this
				// dialog.
				startActivityForResult(sharingIntent, 200);
			}else {
				Toast.makeText(context, R.string.not_supported, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Queries send handlers, keeps only allowed apps, and clones the prototype for each one. It
	 * then sets a per-target type and extras, and wraps the first target in a chooser with the
	 * rest as initial intents. It returns null if no target is kept.
	 */
	private Intent generateCustomChooserIntent(Intent prototype, Uri shareUri, String downlodUrl) {
		List<Intent> targetedShareIntents = new ArrayList<>();
		List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
		Intent chooserIntent = Intent.createChooser(prototype, mContext.getString(R.string.offer_share_via));
		List<String> includedApp = Arrays.asList(nameOfAppsToShareWith);
		String subject;
		// This copy has only the action and type, no extras, and is used just to query matching
		// activities.
		Intent dummyShareIntent = new Intent(prototype.getAction());
		dummyShareIntent.setType(prototype.getType());
		if(isFuelComponent){
			subject=priority +", "+ PreferenceStore.getStringOrEmpty("customerNameupdatted") + mContext.getString(R.string.cd_report_equip_id)+": "+ equipmentBean.getEquipmentId() +", "+
					mContext.getString(R.string.fuelcomponentSN) +": "+ engineBean.getEngineSerialNumber();
		}else{
			subject=priority +", "+ PreferenceStore.getStringOrEmpty("customerNameupdatted") + mContext.getString(R.string.cd_report_equip_id)+": "+ equipmentBean.getEquipmentId() +", ESN: "+ engineBean.getEngineSerialNumber();
		}

		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(dummyShareIntent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName= String.valueOf(resolveInfo.activityInfo.packageName);
			HashMap<String, String> info = new HashMap<String,String>();
			info.put("packageName", resolveInfo.activityInfo.packageName);
			info.put("className", resolveInfo.activityInfo.name);
			String simpleName= String.valueOf(resolveInfo.activityInfo.loadLabel(mContext.getPackageManager()));
			info.put("simpleName", simpleName);
			// A target is kept when its lowercased label or its package name appears in
			// nameOfAppsToShareWith.
			if (includedApp.contains(simpleName.toLowerCase()) || includedApp.contains(packageName))
			{
				// Messaging apps are only offered through their compose/share activities
				if("com.android.mms".equalsIgnoreCase(packageName) &&
						(resolveInfo.activityInfo.name.equalsIgnoreCase("com.android.mms.ui.ComposeMessageMms") ||
								resolveInfo.activityInfo.name.equalsIgnoreCase("com.android.mms.ui.ComposeMessageActivity"))){

					intentMetaInfo.add(info);

				}else if("com.google.android.apps.messaging".equalsIgnoreCase(packageName) &&
						resolveInfo.activityInfo.name.contains("ui.conversationlist.ShareIntentActivity")){
					intentMetaInfo.add(info);

				}else if(!"com.android.mms".equalsIgnoreCase(packageName) && !"com.google.android.apps.messaging".equalsIgnoreCase(packageName)){
					intentMetaInfo.add(info);
				}

			}

		}

		for (HashMap<String, String> metaInfo : intentMetaInfo) {

			// The clone keeps the action, type and PDF stream. Setting the class name pins it to
			// one activity.
			Intent targetedShareIntent = (Intent) prototype.clone();
			targetedShareIntent.setPackage(metaInfo.get("packageName"));
			targetedShareIntent.setClassName(metaInfo.get("packageName"),metaInfo.get("className"));
			targetedShareIntents.add(targetedShareIntent);

		}


		List<Intent> updatedIntents = new ArrayList<>();
		for (Intent targetedIntent : targetedShareIntents) {
			Intent updateIntnt = new Intent(targetedIntent);
			String intentPackage =targetedIntent.getPackage();
			// Mail and chat targets get the PDF type, a subject built from the priority, customer
			// and serial number, and a read grant given both as a flag and explicitly to the
			// package.
			if (intentPackage.equalsIgnoreCase("com.android.email") || intentPackage.equalsIgnoreCase("com.google.android.gm")||
					intentPackage.equalsIgnoreCase("com.gmail") || intentPackage.equalsIgnoreCase("com.whatsapp")) {
				if(intentPackage.equalsIgnoreCase("com.android.email") || intentPackage.equalsIgnoreCase("com.google.android.gm")){
					Analytics.sendEvent("UI_Action", screenName, 1, "Mail");
				}else {
					if (intentPackage.equalsIgnoreCase("com.whatsapp")) {
						Analytics.sendEvent("UI_Action", screenName, 1, "Whats_App");
					}
				}
				updateIntnt.setType("application/pdf");
				updateIntnt.putExtra(Intent.EXTRA_STREAM, shareUri);
				updateIntnt.putExtra(Intent.EXTRA_SUBJECT, subject);
				updateIntnt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mContext.grantUriPermission(intentPackage, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}else if(intentPackage.equalsIgnoreCase("com.android.mms") || intentPackage.equalsIgnoreCase("com.google.android.apps.messaging")){
				// Messaging apps get a PNG snapshot of the report instead of the PDF
				Analytics.sendEvent("UI_Action", screenName, 1, "Message");
				// The image type is set before the snapshot is taken. If the bitmap comes back
				// null, the target keeps the cloned PDF stream under this image type.
				updateIntnt.setType("image/*");
				if(!isFuelComponent) {
					// Only engine reports put the locator URL in the message text.
					updateIntnt.putExtra(Intent.EXTRA_TEXT, downlodUrl);
				}
				updateIntnt.putExtra("subject", mContext.getString(R.string.cd_report_subject_mms));
				DisplayMetrics displaymetrics = new DisplayMetrics();
				if (getActivity() != null && getActivity().getWindowManager() != null) {
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				}

				int deviceheight = displaymetrics.heightPixels;
				int devicewidth = displaymetrics.widthPixels;

				// The snapshot uses the web view's measured size, the same size as the PDF page
				// minus the text area.
				Bitmap bigBitmap = getBitmapOfWebView(myWebView, myWebView.getMeasuredHeight(), myWebView.getMeasuredWidth());
				if(bigBitmap != null){
					File file=null;
					try {
						File imagesCacheDirectory = new File(mContext.getCacheDir(), "images");
						if(!imagesCacheDirectory.exists())
							imagesCacheDirectory.mkdirs();
						// The PNG shares fileName with the PDF but lives in the separate "images"
						// cache folder.
						file =new File(imagesCacheDirectory,fileName+".png");
						FileOutputStream out = new FileOutputStream(file);
						bigBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();

					}catch (FileNotFoundException e) {
						ReportUtils.logMessagePair("MCD", e.getMessage());

					} catch (IOException e) {

					}

					// Making the file readable by everyone comes on top of the URI permission
					// granted below.
					file.setReadable(true, false);
					Uri uri = FileProvider.getUriForFile(mContext, "com.draravel.connecteddiagnostics.fileprovider",file);
					if(uri != null) {
						updateIntnt.putExtra(Intent.EXTRA_STREAM, uri);
					}
					updateIntnt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mContext.grantUriPermission(intentPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}

			updatedIntents.add(updateIntnt);
			String chooserTitle = mContext.getString(R.string.offer_share_via);
			// The chooser is rebuilt on every pass around the first updated intent, so the one
			// left at the end wraps the first kept target.
			chooserIntent = Intent.createChooser(updatedIntents.get(0), chooserTitle);

		}

		// With no kept targets, null is returned, and renderPdf shows the sharing-failed toast.
		if(updatedIntents == null || updatedIntents.isEmpty()){
			chooserIntent = null;
		}else{
			// The first intent is already the chooser's main target, so it is removed before the
			// rest are added as extra initial choices.
			updatedIntents.remove(0);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, updatedIntents.toArray(new Parcelable[]{}));
		}
		return chooserIntent;
	}

	/**
	 * createBitmap throws IllegalArgumentException when desiredHeight or desiredWidth is 0, and
	 * null is returned then.
	 */
	private Bitmap getBitmapOfWebView(CustomWebView webView,int desiredHeight, int desiredWidth){
		Bitmap bitmap = null;
		try{
			// ARGB_8888 uses 4 bytes per pixel, so a 1080 by 3000 view needs about 13 MB for this
			// bitmap.
			bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The web view draws itself into the new bitmap through the canvas. If creating the
			// bitmap throws, the method returns null.
			webView.draw(canvas);
		}catch (IllegalArgumentException exception){
			ReportUtils.logMessagePair("MCD", exception.getMessage());
		}

		return bitmap;
	}


	/**
	 * Whatever the share activity returns, the dialog is closed and the portrait lock set in
	 * onCreateView is lifted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dismiss();
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}


}
