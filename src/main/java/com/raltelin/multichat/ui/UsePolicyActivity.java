/*
 * Shows acceptance text with links to the terms of use and the privacy policy, plus an accept
 * button handled by UsePolicyAcceptListener. Leaving with the back key returns a cancel result.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.util.LegalLinks;
import com.raltelin.multichat.util.ThemeUtils;

public class UsePolicyActivity extends BaseActivity {
    private Button acceptButton;
    private TextView termsText;

    /**
     * Builds the sentence as HTML from three phrase resources and two anchors around the
     * LegalLinks URLs. LinkMovementMethod makes those anchors respond to taps. This method also
     * assigns acceptButton.
     */
    private void startMPService() {
        acceptButton = (Button) findViewById(R.id.btnAceptar);
        termsText = (TextView) findViewById(R.id.txtTermsOfUse);
        final String termsOfUse = getString(R.string.text_terms_of_use);
        final String privacyPolicy = getString(R.string.text_privacy_policy);
        final String acceptText1 = getString(R.string.policy_acceptance_frase_1);
        final String acceptText2 = getString(R.string.policy_acceptance_frase_2);
        final String acceptText3 = getString(R.string.policy_acceptance_frase_3);
        termsText.setText(Html.fromHtml(acceptText1 + " " + "<a href=\"" + LegalLinks.termsUrl + "\">" + " " + termsOfUse + "</a> " + " " + acceptText2 + " " + "<a href=\"" + LegalLinks.privacyUrl + "\">" + " " + privacyPolicy + "</a>" + " " + acceptText3));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupAcceptButton() {
        acceptButton.setOnClickListener(new UsePolicyAcceptListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.use_policy);
        // setContentView must come first so the view lookups succeed. This call must precede
        // setupAcceptButton, because only it assigns acceptButton.
        startMPService();
        setupAcceptButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the activity with RESULT_CANCELED and a byte 10 under the key result; the
            // event is still passed to super afterwards.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", (byte) 10);
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
