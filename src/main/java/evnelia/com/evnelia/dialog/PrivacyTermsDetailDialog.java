/*
 * Shows one legal document in a dialog whose WebView loads an address chosen by the integer type.
 * onCreateView fills the four address fields in setData and then runs init, which binds the views,
 * sets the title and loads the address for type. setData must run first, or the WebView would get
 * an empty string. type comes from the constructor on first creation and from the saved Bundle
 * after recreation. The nested WebViewClient keeps links inside the same WebView and hides the
 * progress bar when a page finishes.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * The lint suppression allows the constructor that takes an argument; after the system recreates
 * the fragment, only the no-argument constructor runs and type comes from the saved state.
 */
@SuppressLint("ValidFragment")
public class PrivacyTermsDetailDialog extends DialogFragment implements View.OnClickListener{

    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private TextView tvTitle;
    private WebView webView;
    private ProgressBar pbar;

    /**
     * These start empty and are filled only by setData, which runs before init reads any of them.
     */
    private String TERMS_CONDITIONS = "";
    private String PRIVACY_POLICY = "";
    private String COOKIES_POLICY = "";
    private String EULA = "";

    /**
     * 1 is terms and conditions, 2 privacy policy, 3 cookies policy and 4 EULA. Any other value,
     * including the default 0, leaves the title unset and loads nothing.
     */
    private int type;

    public PrivacyTermsDetailDialog() {
    }

    /**
     * The type is passed through the constructor, not through fragment arguments, and is kept in
     * the saved state when the fragment is recreated.
     */
    public PrivacyTermsDetailDialog(int type) {
        this.type=type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // A non-null Bundle means the fragment is being recreated and the argument constructor did
        // not run, so type is read back from the key that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This must stay the same "type" key that onCreate reads.
        outState.putInt("type", type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the animation is
        // applied only when a window exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_terms_conditions, container, false);
        // Order matters here: init reads the fields that setData fills.
        setData();
        init(view);
        return view;
    }

    private void setData(){
        // The defaults are assigned first. Each later block overwrites all four fields when its
        // condition holds, so if several hold, the last one wins.
        TERMS_CONDITIONS = "https://portal-one.example/termsandconditions?companyId=61";
        PRIVACY_POLICY = "https://portal-one.example/privacypolicy?companyId=61";
        COOKIES_POLICY = "https://portal-one.example/cookiepolicy?companyId=61";
        EULA = "https://portal-one.example/eula?companyId=61";

        if ("ALPHA KITCHEN".equals("BETA DINER") || "ALPHA KITCHEN".equals("GAMMA GRILL")){
            TERMS_CONDITIONS = "https://portal-two.example/termsandconditions?companyId=61";
            PRIVACY_POLICY = "https://portal-two.example/privacypolicy?companyId=61";
            COOKIES_POLICY = "https://portal-two.example/cookiepolicy?companyId=61";
            EULA = "https://portal-two.example/eula?companyId=61";
        }
        if ("ALPHA KITCHEN".equals("DELTA EATS")){
            TERMS_CONDITIONS = "https://www.site-three.example/termsandconditions";
            PRIVACY_POLICY = "https://www.site-three.example/privacypolicy";
            COOKIES_POLICY = "https://www.site-three.example/cookiepolicy";
            EULA = "https://www.site-three.example/eula";
        }

        if ("ALPHA KITCHEN".equals("EPSILON FOODS")){
            TERMS_CONDITIONS = "https://www.site-four.example/termsandconditions";
            PRIVACY_POLICY = "https://www.site-four.example/privacypolicy";
            COOKIES_POLICY = "https://www.site-four.example/cookiepolicy";
            EULA = "https://www.site-four.example/eula";
        }

        if ("ALPHA KITCHEN".equals("ZETA MEALS")){
            TERMS_CONDITIONS = "https://www.site-five.example/termsandconditions";
            PRIVACY_POLICY = "https://www.site-five.example/privacypolicy";
            COOKIES_POLICY = "https://www.site-five.example/cookiepolicy";
            EULA = "https://www.site-five.example/eula";
        }

        if ("ALPHA KITCHEN".equals("ETA BITES")){
            TERMS_CONDITIONS = "https://www.site-six.example/termsandconditions";
            PRIVACY_POLICY = "https://www.site-six.example/privacypolicy";
            COOKIES_POLICY = "https://www.site-six.example/cookiepolicy";
            EULA = "https://www.site-six.example/eula";
        }

        if ("ALPHA KITCHEN".equals("THETA CAFE")){
            TERMS_CONDITIONS = "http://www.site-seven.example/termsandconditions";
            PRIVACY_POLICY = "http://www.site-seven.example/privacypolicy";
            COOKIES_POLICY = "http://www.site-seven.example/cookiepolicy";
            EULA = "http://www.site-seven.example/eula";
        }

        if ("ALPHA KITCHEN".equals("IOTA BISTRO")){
            TERMS_CONDITIONS = "https://www.site-eight.example/nutzungsbedingungen";
            PRIVACY_POLICY = "https://www.site-eight.example/datenschutzerklarung";
            COOKIES_POLICY = "https://www.site-eight.example/cookierichtlinien";
            EULA = "https://www.site-eight.example/eula";
        }

    }

    private void init(View view){
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        webView = (WebView) view.findViewById(R.id.webview);
        pbar = (ProgressBar) view.findViewById(R.id.progressBar1);

        imgBack.setOnClickListener(this);

        // Each branch sets the title from a string resource and installs the nested WebViewClient
        // before loading, so the client is already in place for the first page and its redirects.
        if (type==1) {
            tvTitle.setText(getResources().getString(R.string.terms_conditions));

            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(TERMS_CONDITIONS);

        }else if (type==2) {
            tvTitle.setText(getResources().getString(R.string.privacy_policy));

            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(PRIVACY_POLICY);

        }else if (type==3) {
            tvTitle.setText(getResources().getString(R.string.cookies_policy));

            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(COOKIES_POLICY);

        }else if (type==4) {
            tvTitle.setText(getResources().getString(R.string.eula));

            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(EULA);

        }

    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference with the bound back image; clicks from any other view
        // are ignored.
        if (v==imgBack){
            dismiss();
        }

    }


    /**
     * It has the same simple name as the platform class it extends. The unqualified WebViewClient
     * in init therefore means this nested class, which can reach the dialog's progress bar.
     */
    public class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every requested address loads in the same view, and returning true tells the WebView
            // the load was handled, so tapped links stay inside the dialog.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden here and never shown again, so later link loads run without a
            // visible indicator.
            pbar.setVisibility(View.GONE);
        }

    }

}
