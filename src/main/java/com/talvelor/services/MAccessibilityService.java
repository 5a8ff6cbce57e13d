/*
 * Owns one overlay window whose root is statusBarView. The window stays stripHeight tall until
 * showPanel stretches it to full height, and onItemClicked shrinks it back. PanelViewOne runs the
 * tiles and calls back through OnPanelItemClickListner. A tile that goes through quick settings
 * leaves its label in buttonName and its fallback in launchIntent, then calls expandSystemPanel.
 */
package com.talvelor.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvelor.R;
import com.talvelor.utils.Constants;
import com.talvelor.views.PanelViewOne;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a thin strip along the top of the screen. A swipe down on it opens the control panel,
 * or, started on its left half, the notification list; a tap outside the open panel closes it.
 */
public class MAccessibilityService extends AccessibilityService implements OnPanelItemClickListner {

    /**
     * The overlay's root view; every panel view is looked up inside it, and the tests reach the
     * tiles through it.
     */
    public View statusBarView;
    /**
     * Text that expandSystemPanel searches for in quick settings; it must be set before that call.
     */
    public String buttonName;
    /**
     * Started when no quick-settings node matches buttonName.
     */
    public Intent launchIntent;
    /**
     * While true a swipe opens nothing, though an open panel can still be closed; the tests show
     * screen-off and user-present broadcasts setting it.
     */
    public boolean isPhoneLocked = false;
    private WindowManager windowManager;
    /**
     * Shared by showPanel and onItemClicked; only its height changes after the window is added.
     */
    private WindowManager.LayoutParams params;
    private View controlPanel;
    private ListView notificationList;
    private ArrayAdapter<String> notificationAdapter;
    private final Map<String, String> notifications = new LinkedHashMap<>();
    private PanelViewOne panelViewOne;
    /**
     * Where the last ACTION_DOWN landed, kept for the ACTION_UP that follows.
     */
    private float downX, downY;
    /**
     * The closed window's height in pixels, and also the distance a swipe must exceed.
     */
    private int stripHeight;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Inflated without a parent because the window manager, not a layout, becomes its parent.
        statusBarView = LayoutInflater.from(this).inflate(R.layout.status_bar, null);
        controlPanel = statusBarView.findViewById(R.id.control_panel);
        notificationList = statusBarView.findViewById(R.id.notification_list);
        notificationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        notificationList.setAdapter(notificationAdapter);
        // The listener sees only touches that no child view handled, so taps on tiles go to the
        // tiles.
        statusBarView.setOnTouchListener((view, event) -> onStripTouch(event));

        // 24 dp converted to pixels; at density 2.0 that is 48 px.
        stripHeight = (int) Constants.convertDpToPixel(24, this);
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                stripHeight, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Anchors the strip to the top edge of the screen.
        params.gravity = Gravity.TOP;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(statusBarView, params);

        // The panel's tile logic gets the panel view, a context and this service as its close
        // listener; initView sets up the tiles once per connection.
        panelViewOne = new PanelViewOne(controlPanel, this, this);
        panelViewOne.initView();
    }

    private boolean onStripTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With either panel showing, any up that reaches here closes both wherever it lands,
            // so a tap below the panel dismisses it.
            if (controlPanel.getVisibility() == View.VISIBLE || notificationList.getVisibility() == View.VISIBLE) {
                onItemClicked(false, true);
            } else if (!isPhoneLocked && event.getY() - downY > stripHeight) {
                // The left half opens notifications only when they are enabled. Otherwise the
                // swipe falls through to the control panel if that is enabled; with both disabled
                // nothing opens.
                if (downX < statusBarView.getWidth() / 2f && Constants.getNotiEnabled(this)) {
                    showPanel(notificationList);
                } else if (Constants.getControlEnabled(this)) {
                    showPanel(controlPanel);
                    // Tile states are read again at each opening, so they match the system at that
                    // moment.
                    panelViewOne.updateButtonStates();
                    panelViewOne.startPanelUpperAnimations();
                    panelViewOne.startPanelLowerAnimations();
                }
            }
        }
        // Always consuming the event makes this view the touch target, so the ACTION_UP after a
        // down keeps arriving here.
        return true;
    }

    private void showPanel(View panel) {
        panel.setVisibility(View.VISIBLE);
        // Full height lets the window receive touches anywhere, which is how a tap outside the
        // panel reaches the strip listener.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowManager.updateViewLayout(statusBarView, params);
    }

    @Override
    public void onItemClicked(boolean open, boolean close) {
        if (close) {
            controlPanel.setVisibility(View.GONE);
            notificationList.setVisibility(View.GONE);
            // Shrinks the window back to the strip; both views are hidden because either may be
            // the one showing.
            params.height = stripHeight;
            windowManager.updateViewLayout(statusBarView, params);
        }
    }

    /**
     * Opens the system's quick settings and clicks the button labelled buttonName; where there is
     * none, starts launchIntent instead.
     */
    public void expandSystemPanel() {
        // Closes this panel first so it does not cover quick settings.
        onItemClicked(false, true);
        performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
        // The 500 ms wait gives the system shade time to draw before its nodes are searched; the
        // tests idle the same 500 ms.
        statusBarView.postDelayed(() -> {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            // findAccessibilityNodeInfosByText matches text case-insensitively by containment;
            // only the first match is used.
            List<AccessibilityNodeInfo> nodes = root == null ? null : root.findAccessibilityNodeInfosByText(buttonName);
            AccessibilityNodeInfo node = nodes == null || nodes.isEmpty() ? null : nodes.get(0);
            // The matched node is often a label inside the tile, so this climbs to the nearest
            // clickable ancestor. Reaching the top without finding one counts as no match.
            while (node != null && !node.isClickable()) {
                node = node.getParent();
            }
            if (node != null) {
                node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            } else {
                // A missing root window, no match, or no clickable ancestor all end here.
                startActivity(launchIntent);
            }
        }, 500);
    }

    /**
     * Adds, replaces or removes the notification that NotificationService handed on.
     */
    public void updateNotificationList(Intent intent) {
        String key = intent.getStringExtra("key");
        if (intent.getBooleanExtra("removed", false)) {
            // Removing a key that was never posted changes nothing.
            notifications.remove(key);
        } else {
            // Keyed by notification key, so reposting the same notification replaces its title but
            // keeps its place in the order.
            notifications.put(key, intent.getStringExtra("title"));
        }
        // The adapter is rebuilt from the whole map each time, in first-posted order.
        notificationAdapter.clear();
        notificationAdapter.addAll(notifications.values());
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // panelViewOne is set only after the view was added in onServiceConnected. A destroy
        // before connection therefore skips both cleanup and removeView, which would fail for a
        // window never added.
        if (panelViewOne != null) {
            panelViewOne.doCleanUp();
            windowManager.removeView(statusBarView);
        }
        super.onDestroy();
    }
}
