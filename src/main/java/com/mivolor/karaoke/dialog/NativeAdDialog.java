/*
 * Builds a title-less exit dialog whose native ad template is filled by an AdLoader using the ad
 * unit id from AdManager. onCreate wires the two buttons, hides the template and starts the load,
 * and the loader's callbacks later show the template or hide it again. The listener is optional
 * and is read only when the exit button is tapped, so it can be set before or after the dialog is
 * shown.
 */
package com.mivolor.karaoke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.mivolor.karaoke.AdManager;
import com.mivolor.karaoke.R;

/**
 * Exit dialog with a native ad: its exit button hands over to the listener, its cancel button
 * only closes the dialog.
 */
public class NativeAdDialog extends Dialog {
    public interface OnNativeAdDialogListener {
        void onExit();
    }

    private OnNativeAdDialogListener mListener;
    private TemplateView adView;

    public NativeAdDialog(Context c) {
        super(c);
    }

    public void setOnNativeAdDialogListener(OnNativeAdDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.native_ad_dialog);

        findViewById(R.id.exit_bt).setOnClickListener(view -> {
            // The dialog is dismissed before onExit runs; if no listener was set, the exit button
            // does nothing more than cancel does.
            dismiss();
            if (mListener != null) mListener.onExit();
        });
        findViewById(R.id.cancel_bt).setOnClickListener(view -> dismiss());

        adView = findViewById(R.id.my_template);
        // loadAD expects this hidden starting state, because only a successful load makes the
        // template visible.
        adView.setVisibility(View.GONE);
        loadAD();
    }

    private void loadAD() {
        // The template stays hidden until a native ad arrives.
        new AdLoader.Builder(getContext(), AdManager.getInstance().getNativeAd())
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    // Runs on a successful load: the template is shown, given a default style, and
                    // only then bound to the ad it will display.
                    adView.setVisibility(View.VISIBLE);
                    adView.setStyles(new NativeTemplateStyle.Builder().build());
                    adView.setNativeAd(unifiedNativeAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure the template is hidden again, so a failed load shows only the
                        // two buttons.
                        adView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
