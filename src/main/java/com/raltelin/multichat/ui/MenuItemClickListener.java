/*
 * Routes clicks on three menu items by view id. The operator item opens the news activity, the
 * chat item moves the pager to a chat page, and the social item refreshes the social icon and
 * opens NotificationActivity. Clicks with any other id do nothing.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.ChatFilter;
import com.raltelin.multichat.util.ThemeUtils;

class MenuItemClickListener implements View.OnClickListener {

    final SwipeFragmentsContainer container;

    MenuItemClickListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.notOperator :
                Intent operatorIntent = new Intent();
                operatorIntent.setClass(this.container, TelcelNewsActivity.class);
                // newsChanged is cleared before the news activity starts.
                SessionManager.newsChanged = false;
                this.container.startActivity(operatorIntent);
                break;
            case R.id.notChat:
                // A messenger-only account moves the pager to page 2 unless it is already on page
                // 2 or 3.
                if (AccountSyncManager.INSTANCE.hasAccountOfFilter(ChatFilter.ONLY_MESSENGER)) {
                    if (this.container.viewPager != null && this.container.viewPager.getCurrentItem() != 2 && this.container.viewPager.getCurrentItem() != 3) {
                        this.container.viewPager.setCurrentItem(2, true);
                    }
                }

                // This check runs after the messenger check, so when both pass the pager finishes
                // on page 3.
                if (AccountSyncManager.INSTANCE.hasAccountOfFilter(ChatFilter.ALL)) {
                    if (this.container.viewPager != null && this.container.viewPager.getCurrentItem() != 3) {
                        this.container.viewPager.setCurrentItem(3, true);
                    }
                } else {
                    // With no ChatFilter.ALL account a short toast is shown, even if page 2 was
                    // selected just above.
                    Toast.makeText(container, R.string.not_chat_connected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.notSocial:
                // The icon variant depends on whether sessionStatus is positive.
                SwipeFragmentsContainer.socialButton.setImageResource(ThemeUtils.getSocialIcon(SessionManager.sessionStatus > 0));
                Intent notIntent = new Intent();
                notIntent.setClass(this.container, NotificationActivity.class);
                this.container.startActivity(notIntent);
                break;
        }
    }
}
