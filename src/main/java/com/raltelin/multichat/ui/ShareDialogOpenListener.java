/*
 * Builds and shows a title-less share dialog. Its share button sends the typed message with the
 * post's feed link, and its cancel button just closes it. Each click creates a new dialog, and
 * both buttons get listeners tied to that dialog and its message field.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

class ShareDialogOpenListener implements View.OnClickListener {
  final PostActivity activity;

  ShareDialogOpenListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // Built on the shared helper's context rather than on the activity.
    Dialog sharedialog = new Dialog(CommonUtilFunctions.getContext(), R.style.ThemeDialogCustom);
    sharedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    sharedialog.setContentView(R.layout.share_context_menu);
    // A touch outside the dialog closes it the same way cancel does.
    sharedialog.setCanceledOnTouchOutside(true);
    EditText message = ((EditText) sharedialog.findViewById(R.id.message));

    Button confirmbtn = (Button) sharedialog.findViewById(R.id.btn_share);
    confirmbtn.setText(R.string.share);
    confirmbtn.setOnClickListener(new ShareConfirmClickListener(this, message, sharedialog));

    Button cancelbtn = (Button) sharedialog.findViewById(R.id.btn_cancel);
    cancelbtn.setText(R.string.cancel);
    cancelbtn.setOnClickListener(new ShareCancelClickListener(this, sharedialog));

    sharedialog.show();
  }
}
