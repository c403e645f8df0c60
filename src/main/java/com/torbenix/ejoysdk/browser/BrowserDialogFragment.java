/*
 * Shows a web page inside a dialog whose position, size, dimming and outside-touch behaviour come
 * from a JSON option string in the fragment arguments. onCreate reads the arguments into fields.
 * onCreateDialog then shapes the window from the option, and onCreateView builds a BrowserWebView
 * sized from the option or the screen and loads the url. A static field holds the instance passed
 * to show until onDismiss clears it. Dismissal makes the web view send its close event before it
 * is detached and destroyed.
 */
package com.torbenix.ejoysdk.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BrowserDialogFragment extends DialogFragment {
    private String url = "about:blank";
    private BrowserOption option = null;
    private BrowserInjection injection = null;

    private FrameLayout mainLayout = null;
    private BrowserWebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArguments();
    }

    /**
     * getArguments returns null when no bundle was set, so the fragment must be given an arguments
     * bundle with "url", "option" and "injection" strings before it is shown.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        option = new BrowserOption(bundle.getString("option"));
        injection = new BrowserInjection(bundle.getString("injection"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        //remove title
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // A negative x or y keeps that axis centred, while a non-negative one pins the window to
        // the left or top edge at that offset; for example x=10, y=-1 gives LEFT|CENTER_VERTICAL
        // with params.x 10.
        if (option.x >= 0 || option.y >= 0) {
            //remove background color
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = (option.x >= 0 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL) |
                             (option.y >= 0 ? Gravity.TOP :   Gravity.CENTER_VERTICAL);
            params.x = option.x;
            params.y = option.y;
        }

        if (!option.dimBehind) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        dialog.setCanceledOnTouchOutside(option.canceledOnTouchOutside);

        return dialog;
    }
    
    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A negative width or height falls back to the full screen size in pixels; for example
        // width -1 on a 1080-pixel-wide screen gives 1080.
        int width = (option.width >= 0) ? option.width : metrics.widthPixels;
        int height = (option.height >= 0) ? option.height : metrics.heightPixels;

        // The dialog is handed to the web view so that a page calling closeBrowser can dismiss it.
        webView = new BrowserWebView(activity, getDialog());
        webView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        webView.setInjection(injection);
        webView.loadUrl(url);

        mainLayout = new FrameLayout(getActivity());
        mainLayout.addView(webView);

        return mainLayout;
    }

    /**
     * Only the most recent instance passed to show is held, so showing a second dialog replaces
     * the first here.
     */
    static private BrowserDialogFragment showingInstance = null;
    static public BrowserDialogFragment getShowingInstance() {
        return showingInstance;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        showingInstance = this;

        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // webView is null if no view was ever created. The close event is sent first because it
        // reads the page URL, and the view is taken out of its parent before it is destroyed.
        if (webView != null) {
            webView.sendCloseBrowserEvent();
            mainLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        showingInstance = null;

        super.onDismiss(dialog);
    }
};
