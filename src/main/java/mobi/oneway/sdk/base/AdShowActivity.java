/*
 * Hosts a full-screen ad by building a RelativeLayout root and filling it with the shared web view
 * and the shared video player named in the views list. It forwards each lifecycle step, and each
 * chosen key press, to the web app as a UNIT event tagged with activityId. Its settings come from
 * the launch intent extras or from the saved state. The player lives in VideoHolder and the web
 * view in WebViewApp, so this activity detaches them when it finishes or when updateViews drops
 * them. setBackgroundColor and setVideoFrame must run before createRootLayout and
 * startVideoPlayer, which read their results.
 */
package mobi.oneway.sdk.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.oneway.sdk.events.LifecycleEvent;
import mobi.oneway.sdk.events.ModuleType;
import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.ViewUtils;
import mobi.oneway.sdk.holder.ActivityTracker;
import mobi.oneway.sdk.holder.VideoHolder;
import mobi.oneway.sdk.video.VideoPlayerView;
import mobi.oneway.sdk.webview.WebViewApp;

public class AdShowActivity extends Activity {
    /**
     * Stored so onSaveInstanceState can write it back out.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int systemUiVisibility;

    protected int activityId;
    protected RelativeLayout rootLayout;
    protected String[] views;
    /**
     * Key codes that onKeyDown consumes and forwards; null means none.
     */
    private ArrayList<Integer> keyEvents;
    boolean keepScreenOn;
    /**
     * Holds {left, top, width, height}, with width and height in pixels after setVideoFrame; null
     * when no frame was given.
     */
    private int[] videoFrame = null;
    /**
     * Built by startVideoPlayer only when videoFrame is set; while null, addViewToRoot gives the
     * player the full-screen default.
     */
    private RelativeLayout.LayoutParams videoLayoutParams;
    private int backgroundColor = Color.BLACK;
    private boolean finishRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoHolder.setMode(1);

        // Registers this activity with the tracker; onDestroy clears it again only if the ids
        // still match.
        ActivityTracker.setActivity(this);

        ViewUtils.removeFromParent(rootLayout);

        // A fresh launch reads its settings from the intent extras; a recreated instance reads the
        // bundle written by onSaveInstanceState.
        restoreState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        // Must follow restoreState, since the root takes backgroundColor only when it is first
        // created.
        createRootLayout();
        setContentView(rootLayout);

        LifecycleEvent event;
        // keepScreenOn is read only from saved state; a fresh launch leaves the window flag alone
        // until setKeepScreenOn is called.
        if (savedInstanceState == null) {
            event = LifecycleEvent.ON_CREATE;
        } else {
            keepScreenOn = savedInstanceState.getBoolean("keepScreenOn");
            setKeepScreenOn(keepScreenOn);
            event = LifecycleEvent.ON_RESTORE;
        }

        setOrientation(orientation);
        setSystemUiVisibility(systemUiVisibility);

        // Only creates the player and its layout params here; updateViews in onResume attaches it
        // to the root.
        if (views != null && Arrays.asList(views).contains("videoplayer")) {
            startVideoPlayer();
        }

        // Sent last, so the web app sees ON_CREATE or ON_RESTORE only after the layout and player
        // exist.
        WebViewApp.dispatchEvent(ModuleType.UNIT, event, activityId);
    }

    protected void restoreState(Bundle savedInstanceState) {
        // Reads each setting by key; orientation falls back to UNSPECIFIED and visibility to 0, a
        // missing bgColor keeps black, and a missing videoFrame clears the frame.
        views = savedInstanceState.getStringArray("views");
        keyEvents = savedInstanceState.getIntegerArrayList("keyEvents");
        orientation = savedInstanceState.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        systemUiVisibility = savedInstanceState.getInt("systemUiVisibility", 0);

        activityId = savedInstanceState.getInt("activityId");
        setBackgroundColor(savedInstanceState.getDoubleArray("bgColor"));
        setVideoFrame(savedInstanceState.getIntArray("videoFrame"));

    }

    public void setVideoFrame(int[] video) {
        // With fewer than four entries there is no frame, so startVideoPlayer builds no layout
        // params and the player gets the full-screen default.
        if (video == null || video.length < 4) {
            videoFrame = null;
            return;
        }

        // Adjust frames based on the device density.
        if (video[2] > 0)
            video[2] = ViewUtils.dpToPx(this, video[2]);

        if (video[3] > 0) {
            video[3] = ViewUtils.dpToPx(this, video[3]);
        }
        // Values of 0 or below, such as -1 (MATCH_PARENT) or -2 (WRAP_CONTENT), are left as they
        // are so they keep their layout meaning; the caller's array is changed in place and kept.
        videoFrame = video;
    }

    public void setBackgroundColor(double[] components) {
        if (components == null) return;

        // Red, green and blue are taken on a 0-255 scale and alpha on 0-1, so {255, 0, 0, 0.5}
        // gives a = 127, a half-transparent red; an array shorter than four throws, which is only
        // logged and leaves the earlier color.
        try {
            int a = (int) (components[3] * 255);
            int r = (int) components[0];
            int g = (int) components[1];
            int b = (int) components[2];
            backgroundColor = Color.argb(a, r, g, b);
        } catch (Exception e) {
            Logger.logException("Error on setBgColor.", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebViewApp.dispatchEvent(ModuleType.UNIT, LifecycleEvent.ON_START, activityId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WebViewApp.dispatchEvent(ModuleType.UNIT, LifecycleEvent.ON_STOP, activityId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the listed views are attached to this root, or brought to its
        // front, before ON_RESUME is sent.
        updateViews(views);
        WebViewApp.dispatchEvent(ModuleType.UNIT, LifecycleEvent.ON_RESUME, activityId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewApp webViewApp = WebViewApp.getInstance();
        // Without the web app, the pause event is not dispatched at all.
        if (webViewApp == null) {
            Logger.error("Error on AdShowActivity.onPause: webViewApp is null.");
            return;
        }
        // Only a finishing activity gives up the shared web view and video player; a plain pause
        // leaves them attached.
        if (this.isFinishing()) {
            ViewUtils.removeFromParent(webViewApp.getWebView());
            stopVideoPlayer();
        }
        WebViewApp.dispatchEvent(ModuleType.UNIT, LifecycleEvent.ON_PAUSE, isFinishing(), activityId);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the keys that restoreState and onCreate read back; bgColor and videoFrame are not
        // among them.
        savedInstanceState.putInt("orientation", orientation);
        savedInstanceState.putInt("systemUiVisibility", systemUiVisibility);
        savedInstanceState.putIntegerArrayList("keyEvents", keyEvents);
        savedInstanceState.putBoolean("keepScreenOn", keepScreenOn);
        savedInstanceState.putStringArray("views", views);
        savedInstanceState.putInt("activityId", activityId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures while dispatching are only logged, so they do not escape onDestroy.
        try {
            WebViewApp.dispatchEvent(ModuleType.UNIT, LifecycleEvent.ON_DESTROY, isFinishing(), activityId);
            // Clears the tracker only when it still holds this activity's id, so any other tracked
            // activity stays in place.
            if (ActivityTracker.getActivityId() == activityId) {
                ActivityTracker.setActivity(null);
            }
        } catch (Throwable e) {
            Logger.error("error onDestory: " + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Listed key codes are consumed and forwarded with their event time, down time and repeat
        // count; any other key returns false and is reported as not handled.
        if (keyEvents != null && keyEvents.contains(keyCode)) {
            WebViewApp.dispatchEvent(ModuleType.UNIT, LifecycleEvent.KEY_DOWN, keyCode, event.getEventTime(),
                    event.getDownTime(), event.getRepeatCount(), activityId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recreates the layout when a view is added or removed.
     */
    public void updateViews(String[] views) {
        WebViewApp webViewApp = WebViewApp.getInstance();
        if (webViewApp == null) {
            Logger.error("Error on AdShowActivity: webViewApp is null.");
            finish();
            return;
        }

        // A null list is treated as empty, so every current view is removed.
        if (views == null) {
            views = new String[0];
        }
        // Add new views.
        ArrayList<String> viewsToAdd = new ArrayList<String>(Arrays.asList(views));

        // Remove old views.
        if (this.views == null) {
            this.views = new String[0];
        }
        // The views to remove are the old list minus the new one: with old {videoplayer, webview}
        // and new {webview}, only the player is stopped and the web view stays.
        ArrayList<String> viewsToRemove = new ArrayList<String>(Arrays.asList(this.views));
        viewsToRemove.removeAll(viewsToAdd);

        for (String old : viewsToRemove) {
            if (old.equalsIgnoreCase("videoplayer")) {
                stopVideoPlayer();
            } else if (old.equalsIgnoreCase("webview")) {
                ViewUtils.removeFromParent(WebViewApp.getInstance().getWebView());
            }
        }

        // Views are attached in list order and each is added or brought to the front, so the last
        // entry ends up on top.
        this.views = views;
        for (String each : views) {
            if (each != null) {
                if (each.equals("videoplayer")) {
                    // startVideoPlayer does nothing when a player already exists, so that player
                    // and the layout params built earlier are reused.
                    startVideoPlayer();
                    addViewToRoot(VideoHolder.getVideoPlayer(), videoLayoutParams);
                } else if (each.equals("webview")) {
                    addViewToRoot(webViewApp.getWebView(), null);
                }
            }
        }
    }

    protected void addViewToRoot(View view, RelativeLayout.LayoutParams params) {
        // A view already in this root is only raised and keeps its current params.
        if (view.getParent() != null && view.getParent().equals(rootLayout)) {
            rootLayout.bringChildToFront(view);
            return;
        }

        // Without params, the view fills the root and is centered.
        if (params == null) {
            params = ViewUtils.createRelativeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, 0, 0, 0);
        }
        // A View can have only one parent, so it is detached from any other layout before addView.
        ViewUtils.removeFromParent(view);
        view.setPadding(0, 0, 0, 0);
        rootLayout.addView(view, params);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        setRequestedOrientation(orientation);
    }

    public boolean setKeepScreenOn(boolean keepScreenOn) {
        // The value is stored even when there is no window, so it is still saved and reapplied on
        // restore, though the call returns false.
        this.keepScreenOn = keepScreenOn;
        if (getWindow() == null) {
            return false;
        } else if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return true;
    }

    public boolean setSystemUiVisibility(int visibility) {
        // Stored first so it gets saved; below API 11 (HONEYCOMB) the flags are not applied and
        // false is returned.
        this.systemUiVisibility = visibility;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        } else {
            try {
                getWindow().getDecorView().setSystemUiVisibility(visibility);
                return true;
            } catch (Exception e) {
                Logger.logException("set setSystemUiVisibility error", e);
                return false;
            }
        }
    }

    private void createRootLayout() {
        // An existing root is kept, so its background color is set only when it is first created.
        if (rootLayout != null) {
            return;
        }

        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(ViewUtils.createRelativeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(backgroundColor);
    }

    /**
     * Creates the shared video player once and lays it out from videoFrame (-1 centers on that axis).
     */
    protected void startVideoPlayer() {
        if (VideoHolder.getVideoPlayer() != null) {
            return;
        }

        VideoHolder.setVideoPlayer(new VideoPlayerView(this));
        // setVideoFrame converted the width and height, but left and top are used as given: {-1,
        // 20, w, h} centers the player horizontally and sets a top margin of 20.
        if (videoFrame != null) {
            int left = videoFrame[0];
            int top = videoFrame[1];
            videoLayoutParams = ViewUtils.createRelativeLayoutParams(videoFrame[2], videoFrame[3]);

            if (left == -1) {
                videoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                videoLayoutParams.leftMargin = left;
            }

            if (top == -1) {
                videoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                videoLayoutParams.topMargin = top;
            }
        }
    }

    protected void stopVideoPlayer() {
        VideoPlayerView vpv = VideoHolder.getVideoPlayer();
        if (vpv == null) {
            return;
        }

        // Cleans up, detaches and stops the player, then clears VideoHolder so the next
        // startVideoPlayer builds a fresh one.
        vpv.cleanup();
        ViewUtils.removeFromParent(vpv);
        vpv.stopPlayback();
        VideoHolder.setVideoPlayer(null);
    }
}
