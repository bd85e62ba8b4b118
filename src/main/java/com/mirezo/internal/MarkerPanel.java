/*
 * Builds the clicker panel as a vertical LinearLayout. Its add buttons append gestures to the
 * shared TouchDispatcher's action list and place draggable markers in a full-screen overlay, which
 * is attached to the container passed to setOverlayContainer. Dragging a marker writes straight
 * into its gesture's PointF, so the dispatcher always reads the current points. start takes the
 * container and any Unity player view inside it as targets, locks the markers and runs the loop;
 * stop and clearAll reverse that. Window moves and size changes are left to the owner, through the
 * move and size listeners.
 */
package com.mirezo.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 连点器面板：添加点位、开始 / 停止连点、清空。点位标记放在游戏界面上的一层全屏覆盖层里。
 */
public final class MarkerPanel extends LinearLayout {
    /**
     * Receives the window x and y the panel should move to; applying the move is the listener's
     * job.
     */
    public interface OnRequestMove { void onRequestMove(int x, int y); }

    /**
     * The screen size, set by the owner; it bounds the panel's width and height and gives the
     * fallback spot for new points.
     */
    public int screenWidth, screenHeight;
    public final TouchDispatcher dispatcher = TouchDispatcher.getInstance();
    /**
     * Each marker holds the index of its action in dispatcher.actions; a swipe has two markers
     * with the same index, the second one flagged as the endpoint.
     */
    public final ArrayList<PointMarker> markers = new ArrayList<>();
    public final FrameLayout overlay;
    public ViewGroup container;
    public TextView intervalText, statusText;
    public Button runButton;
    public OnRequestMove moveListener;
    public Runnable sizeListener, closeListener, backListener;
    /**
     * Stays 0 until getPanelHeight first runs; refresh compares heights only after that.
     */
    public int lastPanelHeight;
    /**
     * The raw screen position of the finger and the window position at ACTION_DOWN, used to turn
     * each move into an absolute window position.
     */
    public float downRawX, downRawY; public int dragStartX, dragStartY;

    public MarkerPanel(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setPadding(dp(12f), dp(6f), dp(12f), dp(10f));
        setBackground(DimenUtil.createPanelBackground(activity));
        // The player's own touches hold the loop back; the layer consumes nothing itself.
        overlay = new FrameLayout(activity) {
            @Override public boolean dispatchTouchEvent(MotionEvent e) {
                dispatcher.recordTouch(e);
                return super.dispatchTouchEvent(e);
            }
        };
        // This replaces any listener already set on the shared dispatcher, so the panel built most
        // recently gets the callbacks. It compares points by reference, so a marker pops only when
        // the reported PointF is its own gesture's start point object.
        dispatcher.listener = point -> {
            for (PointMarker m : markers) {
                // The size check keeps a marker whose index is past the end of the action list
                // from causing an out-of-range get.
                if (!m.endpoint && m.index < dispatcher.actions.size() && dispatcher.actions.get(m.index).startPoint == point) m.playPopAnimation();
            }
        };
        buildUi(activity);
    }

    private int dp(float dp) {
        return DimenUtil.dp(dp, getContext());
    }

    private void buildUi(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        IconButtons.IconButton backBtn = new IconButtons.IconButton(context, "left", "返回工具菜单");
        // The null check makes a click do nothing until the owner has set a listener.
        backBtn.setOnClickListener(v -> { if (backListener != null) backListener.run(); });
        TextView title = DimenUtil.createLabel(context, "连点器", 15f);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        IconButtons.IconButton closeBtn = new IconButtons.IconButton(context, "close", "关闭连点器");
        closeBtn.setOnClickListener(v -> { if (closeListener != null) closeListener.run(); });
        header.addView(backBtn, new LayoutParams(dp(32f), dp(32f)));
        header.addView(title, new LayoutParams(0, dp(38f), 1f));
        header.addView(closeBtn, new LayoutParams(dp(32f), dp(32f)));
        // The child buttons are clickable and take their own touches, so only touches on the title
        // area reach this drag handler.
        header.setOnTouchListener(this::onHeaderTouch);
        addView(header);
        DimenUtil.addDivider(this);

        LinearLayout addRow = new LinearLayout(context);
        String[] labels = {"单击", "双击", "长按", "滑动"};
        SpeedPanelConfig cfg = SpeedPanelConfig.DEFAULT;
        int[] colors = {cfg.accentBlue, cfg.accentGreen, cfg.accentOrange, cfg.accentPink};
        // Labels and colours are looked up by ordinal, so they must list the GestureType values in
        // declaration order, one entry each.
        for (GestureType type : GestureType.values()) {
            Button b = DimenUtil.createButton(context, labels[type.ordinal()], true);
            b.setTextSize(12f);
            b.setTextColor(0xFFFFFFFF);
            b.setPadding(0, 0, 0, 0);
            b.setBackground(DimenUtil.buttonBackground(context, false, false, colors[type.ordinal()]));
            b.setContentDescription("添加" + labels[type.ordinal()] + "点位");
            b.setOnClickListener(v -> addPoint(type));
            LayoutParams lp = new LayoutParams(0, dp(36f), 1f);
            lp.setMargins(dp(2f), dp(8f), dp(2f), 0);
            addRow.addView(b, lp);
        }
        addView(addRow);

        intervalText = DimenUtil.createLabel(context, "", 13f);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LayoutParams ip = new LayoutParams(-1, -2);
        ip.topMargin = dp(8f);
        addView(intervalText, ip);

        runButton = DimenUtil.createButton(context, "", false);
        // One button toggles the loop, choosing by the dispatcher's running flag.
        runButton.setOnClickListener(v -> { if (dispatcher.running) stop(); else start(); });
        LayoutParams rp = new LayoutParams(-1, dp(42f));
        rp.topMargin = dp(8f);
        addView(runButton, rp);

        Button clearButton = DimenUtil.createButton(context, "清空点位", false);
        clearButton.setBackground(DimenUtil.buttonBackground(context, true, false, 0));
        clearButton.setOnClickListener(v -> clearAll());
        LayoutParams cp = new LayoutParams(-1, dp(38f));
        cp.topMargin = dp(6f);
        addView(clearButton, cp);

        statusText = DimenUtil.createLabel(context, "", 12f);
        LayoutParams sp = new LayoutParams(-1, -2);
        sp.topMargin = dp(6f);
        addView(statusText, sp);
        // lastPanelHeight is still 0 here, so this first refresh only fills in the texts and fires
        // no size callback.
        refresh();
    }

    /** Moves by the total delta from the down point, as the ball does. */
    private boolean onHeaderTouch(View v, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = e.getRawX(); downRawY = e.getRawY();
            // When the panel is not in a window, the drag starts from 0,0.
            WindowManager.LayoutParams lp = getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) getLayoutParams() : null;
            dragStartX = lp != null ? lp.x : 0; dragStartY = lp != null ? lp.y : 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && moveListener != null) {
            // Moving by the total delta rather than per-event steps keeps rounding from adding up.
            // For example, a down at raw 100,200 with the window at 40,60, then a move to 130,180,
            // asks for 70,40.
            moveListener.onRequestMove(dragStartX + Math.round(e.getRawX() - downRawX), dragStartY + Math.round(e.getRawY() - downRawY));
        }
        // Returning true for ACTION_DOWN is what keeps the MOVE events of the same gesture coming
        // here.
        return true;
    }

    public void addPoint(GestureType type) {
        // The centre of the overlay, or half the screen size if the overlay has not been laid out
        // yet. On a 1080×2400 screen that is 540,1200.
        float cx = overlay.getWidth() > 0 ? overlay.getWidth() / 2f : screenWidth / 2f;
        float cy = overlay.getHeight() > 0 ? overlay.getHeight() / 2f : screenHeight / 2f;
        TouchGesture gesture = new TouchGesture(type, cx, cy);
        dispatcher.actions.add(gesture);
        // The new gesture is last in the list, so its index is size minus one; its markers keep
        // that index to find it again.
        int index = dispatcher.actions.size() - 1;
        addMarker(new PointMarker(getContext(), index, type), gesture.startPoint);
        // A swipe gets a second marker for its end point.
        if (type == GestureType.SWIPE) {
            PointMarker end = new PointMarker(getContext(), index, type);
            end.setEndpoint(true);
            addMarker(end, gesture.endPoint);
        }
        refresh();
    }

    private void addMarker(PointMarker marker, PointF point) {
        // measure(0, 0) measures with UNSPECIFIED in both directions, giving the marker's natural
        // size so it can be centred on the point before layout.
        marker.measure(0, 0);
        marker.setX(point.x - marker.getMeasuredWidth() / 2f);
        marker.setY(point.y - marker.getMeasuredHeight() / 2f);
        // point::set writes the dragged position into the gesture's own PointF, so the dispatcher
        // sees it without any copy.
        marker.setOnMovedListener(point::set);
        // A marker added while the loop runs starts out locked, like the others.
        marker.setTouchEnabled(!dispatcher.running);
        overlay.addView(marker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        marker.playPopAnimation();
    }

    public void start() {
        // With no actions, start does nothing, not even a refresh.
        if (dispatcher.actions.isEmpty()) return;
        dispatcher.primaryView = container;
        // With no container, or no Unity player found in it, the inject target and the inject
        // method both stay null.
        View unity = container != null ? TouchDispatcher.findUnityPlayer(container) : null;
        dispatcher.injectTarget = unity;
        dispatcher.injectMethod = unity != null ? TouchDispatcher.findInjectMethod(unity.getClass()) : null;
        // Markers are locked so their points cannot move while the loop is reading them.
        for (PointMarker m : markers) m.setTouchEnabled(false);
        dispatcher.running = true;
        dispatcher.paused = false;
        dispatcher.start();
        refresh();
    }

    public void stop() {
        dispatcher.running = false;
        // The running flag is cleared first, then the pending tick is removed, so no further tap
        // gets scheduled; the tick runnable can be null before the first start.
        if (dispatcher.tickRunnable != null) dispatcher.handler.removeCallbacks(dispatcher.tickRunnable);
        for (PointMarker m : markers) m.setTouchEnabled(true);
        refresh();
    }

    public void clearAll() {
        // Markers leave the overlay before the actions are cleared; stop then unlocks the empty
        // list and refresh shows the no-points status.
        for (PointMarker m : markers) overlay.removeView(m);
        markers.clear();
        dispatcher.actions.clear();
        stop();
    }

    public void setOverlayHidden(boolean hidden) {
        // Only the markers are hidden; the overlay stays attached and keeps recording the player's
        // touches.
        for (PointMarker m : markers) m.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setTapInterval(float seconds) {
        // The value goes to the dispatcher as it is given, and is shown with two decimals.
        dispatcher.intervalSeconds = seconds;
        refresh();
    }

    public void setOverlayContainer(ViewGroup c) {
        container = c;
        // A view that still has a parent cannot be added to another one, so the overlay is
        // detached from its old container first.
        if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
        c.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** At most 248dp wide, leaving 16dp of screen, like the speed panel. */
    public int getPanelWidth() {
        // At density 3 on a 1080px screen this is min(744, 1032) = 744. On a 700px screen it is
        // min(744, 652) = 652.
        return Math.min(dp(248f), screenWidth - dp(16f));
    }

    public int getPanelHeight() {
        // The panel is measured at its exact width with unbounded height; max(0) keeps the width
        // spec from going negative on a screen narrower than 16dp.
        measure(MeasureSpec.makeMeasureSpec(Math.max(0, getPanelWidth()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The height is capped at the screen height minus 16dp and stored, which is what refresh
        // compares against.
        lastPanelHeight = Math.min(getMeasuredHeight(), screenHeight - dp(16f));
        return lastPanelHeight;
    }

    private void refresh() {
        boolean running = dispatcher.running;
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        intervalText.setText(String.format(Locale.US, "间隔  %.2f 秒", dispatcher.intervalSeconds));
        runButton.setText(running ? "停止连点" : "开始连点");
        runButton.setTextColor(running ? DimenUtil.RUNNING : DimenUtil.TEXT);
        runButton.setBackground(DimenUtil.createToggleBackground(running, getContext()));
        DimenUtil.setButtonIcon(runButton, running ? "stop" : "play", running ? DimenUtil.RUNNING : DimenUtil.TEXT);
        int count = dispatcher.actions.size();
        statusText.setText(running ? "●  连点中 · " + count + " 个点位" : count == 0 ? "未添加点位" : "已停止 · " + count + " 个点位");
        // Once the owner has measured the panel, any change in height, such as after a status text
        // change, is re-measured here and reported through sizeListener.
        if (sizeListener != null && lastPanelHeight > 0) {
            int before = lastPanelHeight;
            if (getPanelHeight() != before) sizeListener.run();
        }
    }

    public void setOnRequestMove(OnRequestMove listener) { moveListener = listener; }
    public void setOnSizeChangedListener(Runnable listener) { sizeListener = listener; }
    public void setOnCloseListener(Runnable listener) { closeListener = listener; }
    public void setOnBackListener(Runnable listener) { backListener = listener; }
}
