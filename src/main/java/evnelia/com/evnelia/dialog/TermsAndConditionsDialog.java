/*
 * Shows one web page in a dialog. The constructor fixes a title string resource and a URL.
 * onCreateView sets the title, points a WebView at the URL and wires the back image to dismiss.
 * Subclasses pass a different title and URL through the protected constructor and get the same
 * behaviour.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

/**
 * The terms and conditions page (Constants.TERMS_AND_CONDITIONS) in a WebView, on the layout of
 * PrivacyTermsDetailDialog. PrivacyPolicyDialog shows its own page the same way.
 */
@SuppressLint("ValidFragment")
public class TermsAndConditionsDialog extends DialogFragment implements View.OnClickListener {
    private ImageView imgBack;
    private ProgressBar pbar;
    /**
     * String resource id shown in the title bar, not the text itself.
     */
    private int title;
    private String url;

    /**
     * No-argument constructor the system uses when it re-creates the fragment; it always yields
     * the terms page.
     */
    public TermsAndConditionsDialog() {
        this(R.string.terms_conditions, Constants.TERMS_AND_CONDITIONS);
    }

    protected TermsAndConditionsDialog(int title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, or the style would not apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is added as a plain view instead of being shown as a
        // dialog; the window only exists from onStart on.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_terms_conditions, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        pbar = (ProgressBar) view.findViewById(R.id.progressBar1);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Links stay in this WebView; the progress bar goes once the first page has loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every later page too; nothing in this class makes the
                // bar visible again.
                pbar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
        imgBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
