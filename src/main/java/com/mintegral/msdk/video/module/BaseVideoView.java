/*
 * Builds the end card's views in load(): a web view above an install button inside a vertical
 * layout, plus a hidden close button in the top right. Button clicks become event ids sent to the
 * listener given to load(). The container makes the close button visible through showCloseButton
 * once its delay ends. buildCenterLayoutParams, applyCardStyle, handleConfigurationChanged and
 * notifyWebViewShown are hooks for subclasses; here they fill the parent or do nothing.
 */
package com.mintegral.msdk.video.module;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.utils.ResourceUtils;
import com.mintegral.msdk.click.DebouncedClickListener;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.video.module.listener.NotifyListener;

/**
 * The end card: the campaign's end-card page above an install button (click, event 107), and a
 * close button (event 106) that shows once the card may close.
 */
public class BaseVideoView extends RelativeLayout {
    protected boolean mCardEnabled;
    protected View mCardView;
    protected AdCampaignHolder mCampaignHolder;
    protected Context mContext;
    protected WindVaneWebView mWebView;
    private NotifyListener notifyListener;
    private Button closeButton;

    public BaseVideoView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Must run before setCloseVisible, showCloseButton or isCloseVisible, which all use the button
     * created here.
     */
    public void load(AdCampaignHolder campaignHolder, boolean cardEnabled, NotifyListener listener) {
        mCampaignHolder = campaignHolder;
        mCardEnabled = cardEnabled;
        notifyListener = listener;

        LinearLayout card = new LinearLayout(mContext);
        card.setOrientation(LinearLayout.VERTICAL);
        mWebView = new WindVaneWebView(mContext);
        String url = getCachedResourceUrl();
        // With no ad resource or an empty URL, the web view is still added but loads nothing.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        // A height of 0 with weight 1 gives the web view all the height that the wrap-content
        // button below leaves.
        card.addView(mWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        Button installButton = new Button(mContext);
        installButton.setText("Install");
        installButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick() {
                // Reads notifyListener at click time and sends null as the data;
                // MintegralContainerView replaces that with the unit id.
                notifyListener.onEvent(107, null);
            }
        });
        card.addView(installButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCardView = card;
        addView(mCardView, buildCenterLayoutParams());

        closeButton = new Button(mContext);
        closeButton.setText("Close");
        // Hidden until the container's delayed task calls showCloseButton.
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick() {
                notifyListener.onEvent(106, null);
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(closeButton, closeParams);
        // Runs last, so a subclass can restyle views that all exist by now.
        applyCardStyle();
    }

    public void handleConfigurationChanged(Configuration configuration) {
    }

    protected RelativeLayout.LayoutParams buildCenterLayoutParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected void applyCardStyle() {
    }

    /** The end-card page's URL. */
    protected String getCachedResourceUrl() {
        // Null when the campaign has no ad resource, which load() treats as nothing to load.
        return mCampaignHolder.getAdResource() == null ? null : mCampaignHolder.getAdResource().getUrl();
    }

    public void showCloseButton() {
        setCloseVisible(VISIBLE);
    }

    public void notifyWebViewShown() {
    }

    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(mContext, name, "drawable");
    }

    public void setCloseVisible(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public boolean isCloseVisible() {
        return closeButton.getVisibility() == VISIBLE;
    }
}
