/*
 * Shows an ad card as a centered mini card shrunk to 70 percent. When card mode is on, both
 * styling and configuration changes call scaleViewDown, so the shrink is applied again after a
 * rotation. The content URL comes from the campaign holder's resource, with a zip URL swapped for
 * its local cache path when one exists. The web view learns that it is visible through a bridge
 * event.
 */
package com.mintegral.msdk.video.module;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.base.utils.ScreenUtils;
import com.mintegral.msdk.mtgjscommon.windvane.WebViewBridge;
import com.mintegral.msdk.videocommon.cache.ResourceCache;

public class RewardMiniCardView extends BaseVideoView {
    public RewardMiniCardView(Context context) {
        super(context);
    }

    @Override
    public void handleConfigurationChanged(final Configuration configuration) {
        // The base handling runs first, and the card is then shrunk again, but only in card mode.
        super.handleConfigurationChanged(configuration);
        if (mCardEnabled) {
            scaleViewDown(mCardView);
        }
    }

    @Override
    protected final RelativeLayout.LayoutParams buildCenterLayoutParams() {
        // Wrap-content size plus centering keeps the card in the middle of the parent at whatever
        // size scaleViewDown gives it.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        return layoutParams;

    }

    @Override
    protected final void applyCardStyle() {
        super.applyCardStyle();
        if (mCardEnabled) {
            setBackgroundResource(getResourceId("mintegral_reward_minicard_bg"));

            this.scaleViewDown(mCardView);
            // Making the card clickable lets it take touches itself.
            setClickable(true);
        }
    }

    @Override
    protected final String getCachedResourceUrl() {
        String cachedPath;
        // Stays null when there is no holder or no resource, so callers must handle a null URL.
        String url = null;

        if (mCampaignHolder != null) {
            final AdCampaignHolder.AdResource adResource = mCampaignHolder.getAdResource();
            if (adResource != null) {
                url = adResource.getUrl();
            }
            // Only zip URLs are looked up in the cache, and other URLs are returned as they are.
            if (!TextUtils.isEmpty(url) && url.contains(".zip")) {
                cachedPath = ResourceCache.getInstance().getCachedPath(url);
                // Prefer the locally cached copy of a zipped resource when one exists.
                if (!TextUtils.isEmpty(cachedPath)) {
                    url = cachedPath;
                }
            }
        }

        return url;
    }

    @Override
    public void showCloseButton() {
        super.showCloseButton();
        setCloseVisible(VISIBLE);
    }

    @Override
    public void notifyWebViewShown() {
        // Any failure while firing the event is printed and not passed to the caller.
        try {
            Logger.debug("MintegralBaseView", "webviewshow");
            WebViewBridge.fireEvent(mWebView, "webviewshow", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scaleViewDown(final View view) {
        // Up to API 18 the layout size is changed, so the view must already have layout params. A
        // 1080-pixel-wide screen gives (int)(756 + 0.5) = 756.
        if (Build.VERSION.SDK_INT <= 18) {
            final int screenWidth = ScreenUtils.getScreenWidth(mContext);
            final int screenHeight = ScreenUtils.getScreenHeight(mContext);
            final int width = (int) (screenWidth * 0.7f + 0.5f);
            final int height = (int) (screenHeight * 0.7f + 0.5f);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        } else {
            // Newer devices keep the layout size and only draw the view at 70 percent around its
            // pivot.
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
        }
    }
}
