/*
 * Runs an in-app overlay: a ball docked to the left or right screen edge, a menu opened beside it,
 * and two panels shown one at a time, all added as application windows through the activity's
 * WindowManager. show keeps a single controller, destroying the old one when the activity changes.
 * A touch on the ball either drags it, then animates it to the nearer edge, or counts as a click
 * that toggles the menu. Window positions pass through placeBeside and clampToScreen, the shown
 * flags gate most add, update and remove calls, and a decor-view layout listener reflows
 * everything when the screen size changes.
 */
package com.mirezo.internal;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class FloatingBallController {
    /**
     * The current controller; show replaces it, so only one set of overlay windows is created
     * through that entry point at a time.
     */
    public static FloatingBallController instance;
    /**
     * Corner radius handed to the speed panel when init builds it; a later change affects only
     * panels built after it.
     */
    public static float panelRadius = 10f;
    /**
     * Static, so the hidden state outlives a controller: one that show creates for another
     * activity starts with the ball hidden if it was hidden before.
     */
    public static boolean ballHidden = false;
    public Activity activity;
    public WindowManager windowManager;
    public ViewGroup decorView;
    public BallView ball;
    public LinearLayout menuContainer;
    public SpeedPanel speedPanel;
    public ScrollView speedScroll;
    public MarkerPanel actionPanel;
    public Button accelButton, pointerButton;
    public WindowManager.LayoutParams ballParams, menuParams, speedPanelParams, actionPanelParams;
    /**
     * Record whether each window is currently attached to the WindowManager; most show, hide and
     * resize paths read them before adding, updating or removing a window.
     */
    public boolean ballAttached, menuShown, speedPanelShown, actionPanelShown;
    /**
     * Screen size seen at the last reflow, compared on each decor-view layout pass to skip passes
     * that keep the same size.
     */
    public int lastScreenWidth, lastScreenHeight;
    /**
     * Raw screen coordinates of the finger and the ball's window position at ACTION_DOWN; drag
     * positions are computed from these, and dragging turns true once the finger passes the tap
     * threshold.
     */
    public float touchDownRawX, touchDownRawY; public int dragStartX, dragStartY; public boolean dragging;
    /**
     * Edge the ball docks to; updateBallLayout, placeBeside and the menu animations read it, and
     * only snapToEdge changes it.
     */
    public boolean ballOnRight = true;
    public ValueAnimator snapAnimator;
    /**
     * Generation counter bumped by each menu show and hide; a fade-out's end action removes the
     * menu only if no newer show or hide has happened since.
     */
    public int animToken;
    public View.OnLayoutChangeListener layoutListener;

    /**
     * Does nothing for a finishing or destroyed activity, or when the current controller already
     * belongs to this activity; otherwise the old controller's windows are removed before the new
     * controller adds its own.
     */
    public static void show(final Activity activity) { if (activity.isFinishing() || activity.isDestroyed()) return; if (instance != null && instance.activity == activity) return; if (instance != null) instance.destroy(); instance = new FloatingBallController(); instance.init(activity); }

    /**
     * Order matters: the ball is laid out and attached first, the menu buttons exist before any
     * show, and the last screen size is recorded before the layout listener is registered so the
     * first pass that keeps the size is skipped.
     */
    public void init(Activity act) {
        activity = act; windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE); decorView = (ViewGroup) act.getWindow().getDecorView();
        ball = new BallView(act);
        // The window is 56dp square; y starts at half the screen height, so the ball's top edge
        // sits at the middle, and updateBallLayout sets x to the right edge because ballOnRight
        // starts true.
        ballParams = new WindowManager.LayoutParams(DimenUtil.dp(56f, activity), DimenUtil.dp(56f, activity), WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT); ballParams.gravity = Gravity.TOP | Gravity.START; ballParams.y = screenHeight() / 2; updateBallLayout(); ballAttached = addViewSafe(ball, ballParams); bindBallListeners();
        buildMenu();
        speedPanel = new SpeedPanel(panelRadius, act);
        speedPanel.setOnCloseListener(() -> onSpeedPanelClose());
        // The speed panel scrolls inside its window, since measureSpeedPanel caps the window
        // height at the screen height minus 16dp.
        speedScroll = new ScrollView(act); speedScroll.setFillViewport(false); speedScroll.setClipToPadding(false); speedScroll.addView(speedPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        speedPanelParams = new WindowManager.LayoutParams(DimenUtil.dp(248f, activity), DimenUtil.dp(300f, activity), WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT); speedPanelParams.gravity = Gravity.TOP | Gravity.START;
        // The marker panel gets the screen size before its width and height are read into its
        // window params, and its tap interval comes from the default config's speedStep.
        actionPanel = new MarkerPanel(act); actionPanel.screenWidth = screenWidth(); actionPanel.screenHeight = screenHeight(); actionPanel.setTapInterval(SpeedPanelConfig.DEFAULT.speedStep); actionPanel.setOverlayContainer(decorView); actionPanelParams = new WindowManager.LayoutParams(actionPanel.getPanelWidth(), actionPanel.getPanelHeight(), WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT); actionPanelParams.gravity = Gravity.TOP | Gravity.START;
        // Move requests from the panel are clamped to the screen and stored in the params; the
        // window itself is updated only while attached.
        actionPanel.setOnRequestMove((x, y) -> { actionPanelParams.x = x; actionPanelParams.y = y; clampToScreen(actionPanelParams); if (actionPanelShown) updateViewSafe(actionPanel, actionPanelParams); });
        actionPanel.setOnSizeChangedListener(() -> { actionPanelParams.width = actionPanel.getPanelWidth(); actionPanelParams.height = actionPanel.getPanelHeight(); clampToScreen(actionPanelParams); if (actionPanelShown) updateViewSafe(actionPanel, actionPanelParams); });
        actionPanel.setOnCloseListener(() -> { removeViewSafe(actionPanel); actionPanelShown = false; });
        // Back closes the panel if it is open and then opens the menu again.
        actionPanel.setOnBackListener(() -> { if (actionPanelShown) { removeViewSafe(actionPanel); actionPanelShown = false; } showMenu(); });
        layoutListener = this::onScreenSizeChanged;
        lastScreenWidth = screenWidth();
        lastScreenHeight = screenHeight();
        decorView.addOnLayoutChangeListener(layoutListener);
    }
    /**
     * Builds the container and its three buttons in display order; the window starts at a vertical
     * 68 by 188dp, which updateMenuLayout recomputes before each show.
     */
    public void buildMenu() {
        menuContainer = new LinearLayout(activity); menuContainer.setOrientation(LinearLayout.VERTICAL); menuContainer.setPadding(DimenUtil.dp(4f, activity), DimenUtil.dp(4f, activity), DimenUtil.dp(4f, activity), DimenUtil.dp(4f, activity)); menuContainer.setBackground(DimenUtil.createPanelBackground(activity));
        accelButton = createMenuButton("加速器", "rocket", this::toggleAccelerator);
        pointerButton = createMenuButton("连点器", "pointer", this::togglePointer);
        createMenuButton("隐藏", "eye-off", this::hideAll);
        menuParams = new WindowManager.LayoutParams(DimenUtil.dp(68f, activity), DimenUtil.dp(188f, activity), WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT); menuParams.gravity = Gravity.TOP | Gravity.START;
    }
    /**
     * Gives the button a pressed-state background and an icon above the text, colors the icon with
     * the accent only for the first menu label, runs action on click and appends the button to
     * menuContainer, so the container must already exist and buttons appear in call order. The
     * button is returned so showMenu can hide it by config.
     */
    public Button createMenuButton(String text, String icon, final Runnable action) { Button b = DimenUtil.createButton(activity, text, false); b.setTextSize(11); b.setSingleLine(true); b.setPadding(DimenUtil.dp(4f, activity), DimenUtil.dp(5f, activity), DimenUtil.dp(4f, activity), DimenUtil.dp(5f, activity)); b.setGravity(Gravity.CENTER); StateListDrawable bg = new StateListDrawable(); bg.addState(new int[]{android.R.attr.state_pressed}, DimenUtil.buttonBackground(activity, false, false, 0xBBFFE9AC)); bg.addState(new int[0], DimenUtil.buttonBackground(activity, false, false, 0)); b.setBackground(bg); int iconColor = "加速器".equals(text) ? DimenUtil.ACCENT : DimenUtil.TEXT; IconButtons ib = new IconButtons(b.getContext(), icon, iconColor, 26); ib.setBounds(0,0,ib.size,ib.size); b.setCompoundDrawables(null, ib, null, null); b.setCompoundDrawablePadding(DimenUtil.dp(2f, activity)); b.setOnClickListener(v -> action.run()); menuContainer.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp(60f, activity))); return b; }
    /**
     * Cancels the snap and menu animations and the layout listener before the windows go, clears
     * the marker panel, removes the attached windows, then resets the flags and drops the activity
     * references; afterwards addViewSafe returns false because activity is null.
     */
    public void destroy() { if (snapAnimator != null) snapAnimator.cancel(); if (decorView != null && layoutListener != null) decorView.removeOnLayoutChangeListener(layoutListener); if (actionPanel != null) actionPanel.clearAll(); if (menuContainer != null) menuContainer.animate().cancel(); removeViewSafe(ball); if (menuContainer != null && menuContainer.getParent() != null) removeViewSafe(menuContainer); if (speedPanelShown) removeViewSafe(speedScroll); if (actionPanelShown) removeViewSafe(actionPanel); actionPanelShown = false; speedPanelShown = false; menuShown = false; ballAttached = false; windowManager = null; decorView = null; activity = null; }
    // Keeps the ball at the same relative height and re-lays out open windows when the screen size changes.
    private void onScreenSizeChanged(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) { if (screenWidth() == lastScreenWidth && screenHeight() == lastScreenHeight) return; float ratio = lastScreenHeight > 0 ? (ballParams.y + ballParams.height / 2f) / lastScreenHeight : 0.5f; lastScreenWidth = screenWidth(); lastScreenHeight = screenHeight(); ballParams.y = Math.round(ratio * lastScreenHeight - ballParams.height / 2f); updateBallLayout(); if (ballAttached) updateViewSafe(ball, ballParams); if (menuShown) { updateMenuLayout(); placeBeside(menuParams); updateViewSafe(menuContainer, menuParams); } if (speedPanelShown) { measureSpeedPanel(); placeBeside(speedPanelParams); updateViewSafe(speedScroll, speedPanelParams); } actionPanel.screenWidth = screenWidth(); actionPanel.screenHeight = screenHeight(); if (actionPanelShown) { actionPanelParams.width = actionPanel.getPanelWidth(); actionPanelParams.height = actionPanel.getPanelHeight(); clampToScreen(actionPanelParams); updateViewSafe(actionPanel, actionPanelParams); } }
    /**
     * A click on a hidden ball restores it: clears the static flag, lays the ball out again, shows
     * the marker overlay and opens the menu. A click on a visible ball toggles the menu through
     * showMenu.
     */
    public void bindBallListeners() { ball.setOnClickListener(v -> { if (ballHidden) { ballHidden = false; updateBallLayout(); updateViewSafe(ball, ballParams); actionPanel.setOverlayHidden(false); showMenu(); ball.notifyInteraction(); } else { showMenu(); } }); ball.setOnTouchListener(this::onBallTouch); }
    /**
     * Movement under 6dp counts as a tap. Once past it, the menu closes and the ball follows the
     * total delta from the down point, so rounding doesn't accumulate. ACTION_DOWN cancels any
     * running snap so it can't fight the finger; a tap then puts the ball at its edge at once.
     */
    private boolean onBallTouch(View v, MotionEvent e) { switch(e.getActionMasked()){case MotionEvent.ACTION_DOWN: if(snapAnimator!=null)snapAnimator.cancel();touchDownRawX=e.getRawX();touchDownRawY=e.getRawY();dragStartX=ballParams.x;dragStartY=ballParams.y;dragging=false; return true; case MotionEvent.ACTION_MOVE: float dx=e.getRawX()-touchDownRawX, dy=e.getRawY()-touchDownRawY; if(!dragging && Math.hypot(dx,dy)>DimenUtil.dp(6f, activity)){dragging=true;animateMenuOut();} if(dragging){ballParams.x=dragStartX+Math.round(dx);ballParams.y=dragStartY+Math.round(dy);clampToScreen(ballParams);updateViewSafe(ball,ballParams);} return true; case MotionEvent.ACTION_UP: if(!dragging){updateBallLayout();updateViewSafe(ball,ballParams);v.performClick();} else snapToEdge(); return true; case MotionEvent.ACTION_CANCEL: snapToEdge(); return true; default:return false; } }
    // Animates the ball from its dropped position to the nearer screen edge.
    public void snapToEdge() { if (snapAnimator != null) snapAnimator.cancel(); int sx = ballParams.x; ballOnRight = sx + ballParams.width / 2 >= screenWidth() / 2; updateBallLayout(); int ex = ballParams.x; ballParams.x = sx; snapAnimator = ValueAnimator.ofInt(sx, ex); snapAnimator.setDuration(220); snapAnimator.setInterpolator(new DecelerateInterpolator()); snapAnimator.addUpdateListener(animation -> { ballParams.x = (Integer) animation.getAnimatedValue(); if (ballAttached) updateViewSafe(ball, ballParams); }); snapAnimator.start(); }
    /**
     * Resets the ball to 56dp square, pushes edge and hidden state into the view and moves x flush
     * to the chosen edge; on a 1080px-wide screen at 3x density the width is 168px and x becomes
     * 912 on the right. y is kept but clamped.
     */
    public void updateBallLayout() { ballParams.width = DimenUtil.dp(56f, activity); ballParams.height = DimenUtil.dp(56f, activity); ball.setRightEdge(ballOnRight); ball.setHiddenState(ballHidden); ballParams.x = ballOnRight ? screenWidth() - ballParams.width : 0; clampToScreen(ballParams); }
    /**
     * Lays the buttons in a row when the screen is wider than tall, otherwise in a column, and
     * sizes the window from the visible count plus 8dp padding: with one button gone in portrait,
     * vis is 2 and the window is 68 by 128dp. Gone buttons still get fresh layout params so they
     * fit if shown later.
     */
    public void updateMenuLayout() { boolean h = screenWidth() > screenHeight(); menuContainer.setOrientation(h ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL); int vis = 0; for (int i = 0; i < menuContainer.getChildCount(); i++) { View c = menuContainer.getChildAt(i); if (c.getVisibility() != View.GONE) vis++; c.setLayoutParams(new LinearLayout.LayoutParams(h ? DimenUtil.dp(60f, activity) : ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp(60f, activity))); } menuParams.width = DimenUtil.dp(h ? vis * 60 + 8 : 68f, activity); menuParams.height = DimenUtil.dp(h ? 68f : vis * 60 + 8, activity); }
    /**
     * Caps the width at 248dp or the screen width minus 16dp, measures the panel at that exact
     * width with unbounded height to get its natural height, then caps the height at the screen
     * height minus 16dp. At 2x density on a 600px-wide screen the width is min(496, 568) = 496px.
     */
    public void measureSpeedPanel() { speedPanelParams.width = Math.min(DimenUtil.dp(248f, activity), screenWidth() - DimenUtil.dp(16f, activity)); speedPanel.measure(View.MeasureSpec.makeMeasureSpec(speedPanelParams.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); speedPanelParams.height = Math.min(speedPanel.getMeasuredHeight(), screenHeight() - DimenUtil.dp(16f, activity)); }
    /**
     * Puts p 6dp to the left of a right-docked ball, or 6dp to its right otherwise, vertically
     * centered on the ball, then clamps it to the screen.
     */
    public void placeBeside(WindowManager.LayoutParams p) { p.x = ballOnRight ? ballParams.x - p.width - DimenUtil.dp(6f, activity) : ballParams.x + ballParams.width + DimenUtil.dp(6f, activity); p.y = ballParams.y + (ballParams.height - p.height) / 2; clampToScreen(p); }
    /**
     * Keeps x between 0 and screen width minus p.width, and y inside a 4dp top and bottom margin;
     * a window larger than the screen is pinned to 0 or 4dp by the inner max. Example: width 1080,
     * p.width 200, p.x 1000 gives x 880.
     */
    public void clampToScreen(WindowManager.LayoutParams p) { p.x = Math.max(0, Math.min(p.x, Math.max(0, screenWidth() - p.width))); p.y = Math.max(DimenUtil.dp(4f, activity), Math.min(p.y, Math.max(DimenUtil.dp(4f, activity), screenHeight() - p.height - DimenUtil.dp(4f, activity)))); }
    /**
     * When the menu is shown this animates it out. Otherwise it closes both panels, hides buttons
     * the default config disables, bumps animToken so a pending fade-out can't remove the new
     * menu, and removes a menu still attached from that fade-out, since the WindowManager refuses
     * to add a view twice. The menu then grows from the ball side while each button fades in 35ms
     * after the one before.
     */
    public void showMenu() { if (menuShown) { animateMenuOut(); return; } if (speedPanelShown) removeViewSafe(speedScroll); speedPanelShown = false; if (actionPanelShown) { removeViewSafe(actionPanel); actionPanelShown = false; } SpeedPanelConfig cfg = SpeedPanelConfig.DEFAULT; accelButton.setVisibility(cfg.showOverlay ? View.VISIBLE : View.GONE); pointerButton.setVisibility(cfg.showBadge ? View.VISIBLE : View.GONE); animToken++; menuContainer.animate().cancel(); if (menuContainer.getParent() != null) removeViewSafe(menuContainer); updateMenuLayout(); placeBeside(menuParams); menuShown = addViewSafe(menuContainer, menuParams); if (menuShown) { menuContainer.setPivotX(ballOnRight ? menuParams.width : 0f); menuContainer.setAlpha(0f); menuContainer.setScaleX(0.72f); menuContainer.setTranslationX(ballOnRight ? DimenUtil.dp(10f, activity) : -DimenUtil.dp(10f, activity)); menuContainer.animate().alpha(1f).scaleX(1f).translationX(0f).setDuration(240).setInterpolator(new DecelerateInterpolator()).start(); for (int i = 0; i < menuContainer.getChildCount(); i++) { View c = menuContainer.getChildAt(i); c.animate().cancel(); c.setAlpha(0f); c.setTranslationY(DimenUtil.dp(4f, activity)); c.animate().alpha(1f).translationY(0f).setStartDelay(i * 35L).setDuration(140).start(); } ball.notifyInteraction(); } }
    /**
     * Clears menuShown at once so other calls see the menu as closed, then fades and shrinks it
     * toward the ball; the end action removes the window only if the captured token still matches
     * and the view is still attached.
     */
    public void animateMenuOut() { if (!menuShown) return; menuShown = false; final int token = ++animToken; menuContainer.animate().cancel(); menuContainer.animate().alpha(0f).scaleX(0.72f).translationX(ballOnRight ? DimenUtil.dp(10f, activity) : -DimenUtil.dp(10f, activity)).setDuration(180).withEndAction(() -> { if (token == animToken && menuContainer.getParent() != null) removeViewSafe(menuContainer); }).start(); }
    /**
     * Closes the menu, then toggles the speed panel: a second press removes it; otherwise the
     * marker panel is closed and the speed panel is measured, placed beside the ball, added and
     * animated in. If the config disables it, only the menu closes.
     */
    public void toggleAccelerator() { animateMenuOut(); SpeedPanelConfig cfg = SpeedPanelConfig.DEFAULT; if (!cfg.showOverlay) return; if (speedPanelShown) { removeViewSafe(speedScroll); speedPanelShown = false; return; } if (actionPanelShown) { removeViewSafe(actionPanel); actionPanelShown = false; } measureSpeedPanel(); placeBeside(speedPanelParams); speedPanelShown = addViewSafe(speedScroll, speedPanelParams); if (speedPanelShown) animateIn(speedScroll); }
    /**
     * Toggles the marker panel the same way but always closes the speed panel first; before
     * placing it, the panel's overlay is shown again and it gets the current screen size, so the
     * size it reports is current.
     */
    public void togglePointer() { animateMenuOut(); SpeedPanelConfig cfg = SpeedPanelConfig.DEFAULT; if (!cfg.showBadge) return; if (speedPanelShown) removeViewSafe(speedScroll); speedPanelShown = false; if (actionPanelShown) { removeViewSafe(actionPanel); actionPanelShown = false; return; } actionPanel.setOverlayHidden(false); actionPanel.screenWidth = screenWidth(); actionPanel.screenHeight = screenHeight(); actionPanelParams.width = actionPanel.getPanelWidth(); actionPanelParams.height = actionPanel.getPanelHeight(); placeBeside(actionPanelParams); actionPanelShown = addViewSafe(actionPanel, actionPanelParams); if (actionPanelShown) animateIn(actionPanel); }
    /**
     * Fades the view in from 96% scale and 8dp lower over 220ms.
     */
    public void animateIn(ViewGroup v) { v.animate().cancel(); v.setAlpha(0f); v.setScaleX(0.96f); v.setScaleY(0.96f); v.setTranslationY(DimenUtil.dp(8f, activity)); v.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f).setDuration(220).setInterpolator(new DecelerateInterpolator()).start(); }
    /**
     * Closes the menu and both panels, hides the marker overlay and switches the ball to its
     * hidden state; a later click on the ball reverses this.
     */
    private void hideAll() { animateMenuOut(); if (speedPanelShown) removeViewSafe(speedScroll); speedPanelShown = false; if (actionPanelShown) { removeViewSafe(actionPanel); actionPanelShown = false; } actionPanel.setOverlayHidden(true); ballHidden = true; updateBallLayout(); updateViewSafe(ball, ballParams); ball.notifyInteraction(); }
    /**
     * Returns whether the window was added, so a shown flag stays false when the activity is going
     * away or the WindowManager throws; failures are logged.
     */
    public boolean addViewSafe(View v, WindowManager.LayoutParams p) { if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false; try { windowManager.addView(v, p); return true; } catch (RuntimeException ex) {                 ToolkitLog.logWarnWithError("FloatingBall", "add window failed", ex); return false; } }
    /**
     * Removes synchronously and ignores runtime errors, such as for a view that is not attached.
     */
    public void removeViewSafe(View v) { if (v != null && windowManager != null) try { windowManager.removeViewImmediate(v); } catch (RuntimeException ignored) {} }
    /**
     * Runtime errors from the update, such as for a view that is not attached, are ignored.
     */
    public void updateViewSafe(View v, WindowManager.LayoutParams p) { try { windowManager.updateViewLayout(v, p); } catch (RuntimeException ignored) {} }
    /**
     * Closing the speed panel from its own control returns to the menu.
     */
    private void onSpeedPanelClose() { if (speedPanelShown) removeViewSafe(speedScroll); speedPanelShown = false; showMenu(); }
    /**
     * Uses the decor view's size once it has been laid out, falling back to the display metrics
     * while it still reports 0.
     */
    public int screenWidth() { return decorView.getWidth() > 0 ? decorView.getWidth() : activity.getResources().getDisplayMetrics().widthPixels; }
    public int screenHeight() { return decorView.getHeight() > 0 ? decorView.getHeight() : activity.getResources().getDisplayMetrics().heightPixels; }
}
