/*
 * Reuses the parent dialog unchanged and passes only a different title resource and page address
 * to its constructor.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;

import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

/**
 * The privacy policy page (Constants.PRIVACY_POLICY), shown like TermsAndConditionsDialog.
 */
@SuppressLint("ValidFragment")
public class PrivacyPolicyDialog extends TermsAndConditionsDialog {

    public PrivacyPolicyDialog() {
        super(R.string.privacy_policy, Constants.PRIVACY_POLICY);
    }
}
