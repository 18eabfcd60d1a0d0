/*
 * Shows a lock-screen incoming call screen for one call id and hands the user's choice back to the
 * app's launch activity. The call id and notification id come from the starting intent, and
 * isCallValid gates creation, new intents and responses on the same id format and unexpired
 * deadline in shared preferences that MainActivity checks. The layout is built in code and colored
 * from appearance preferences. Answer and Decline use CallActionListener with codes 0 and 1, and
 * respondToCall relaunches the app with call extras, cancels the notification and closes this
 * screen. A TimeoutRunnable is posted on creation and removed in onDestroy.
 */
package com.brileno.callalert;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import unnamed.CallActionListener;
import unnamed.RingtonePlayer;
import unnamed.TimeoutRunnable;

// Full-screen incoming call screen that can be shown over the lock screen.
public final class IncomingCallActivity extends Activity {
 /**
  * Same preference file MainActivity reads deadlines from, keyed by call id.
  */
 private static final String PREFS = "brileno_call_alerts";
 private static final String APPEARANCE_PREFS = "brileno_appearance";
 /**
  * callId and notificationId are replaced by each new intent; notificationId is -1 when the intent
  * has no such extra.
  */
 public String callId; public int notificationId; public final Handler handler = new Handler(Looper.getMainLooper());
 public final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this);

 @Override public void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);
 callId = getIntent().getStringExtra("id");
 notificationId = getIntent().getIntExtra("notificationId", -1);
 // An invalid or expired call closes the screen before any window flags or layout are applied, and
 // also removes the task from recents.
 if (!isCallValid()) { finishAndRemoveTask(); return; }
 // From O_MR1 the activity methods replace the deprecated window flags used in the else branch.
 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
 setShowWhenLocked(true); setTurnScreenOn(true);
 } else {
 getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
 }
 LinearLayout screen = new LinearLayout(this);
 screen.setOrientation(LinearLayout.VERTICAL);
 screen.setGravity(Gravity.CENTER_HORIZONTAL);
 screen.setPadding(dp(24), dp(48), dp(24), dp(40));
 screen.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.rgb(22, 63, 103), Color.rgb(7, 19, 34)}));
 SharedPreferences appearance = getSharedPreferences(APPEARANCE_PREFS, MODE_PRIVATE);
 String mode = appearance.getString("mode", "default");
 // Example: mode system with night mode off gives light true; any other mode uses the stored light
 // flag, which defaults to false.
 boolean light = mode.equals("system")
 ? (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
 != Configuration.UI_MODE_NIGHT_YES
 : appearance.getBoolean("light", false);
 int onSurface = light ? Color.rgb(16, 35, 58) : Color.WHITE;
 String accent = appearance.getString("accent", "cyan");
 // Unknown or missing accents fall back to a cyan color, darker on light backgrounds.
 int accentColor = accent.equals("blue")
 ? Color.rgb(35, 156, 244)
 : accent.equals("mint") ? Color.rgb(24, 169, 142)
 : accent.equals("violet") ? Color.rgb(145, 116, 232)
 : light ? Color.rgb(0, 126, 143) : Color.rgb(79, 231, 246);
 // In light mode a flat color replaces the dark gradient set above.
 if (light) screen.setBackgroundColor(Color.rgb(245, 248, 252));
 TextView label = label("BRILENO CALLS", 13, accentColor);
 label.setLetterSpacing(0.22f);
 screen.addView(label);
 Space upperSpace = new Space(this);
 // This spacer and the one below each take weight 1, splitting the spare height equally so the
 // logo and text sit mid-screen and the buttons sit at the bottom.
 screen.addView(upperSpace, new LinearLayout.LayoutParams(1, 0, 1));
 ImageView logo = new ImageView(this);
 int callLogo = getResources().getIdentifier("brileno_call_mark", "drawable", getPackageName());
 // getIdentifier returns 0 when the drawable is absent, so the app icon is shown instead.
 logo.setImageResource(callLogo == 0 ? getApplicationInfo().icon : callLogo);
 logo.setContentDescription("Brileno Calls");
 logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
 logo.setPadding(dp(10), dp(10), dp(10), dp(10));
 GradientDrawable logoBackground = new GradientDrawable();
 // A 35dp radius on the 112dp square view rounds its corners without making it a circle.
 logoBackground.setCornerRadius(dp(35));
 logoBackground.setColor(light ? Color.WHITE : Color.rgb(20, 41, 67));
 logoBackground.setStroke(dp(1), accentColor);
 logo.setBackground(logoBackground);
 screen.addView(logo, new LinearLayout.LayoutParams(dp(112), dp(112)));
 TextView title = label("Incoming call", 30, onSurface); title.setPadding(0, dp(24), 0, dp(8));
 screen.addView(title);
 screen.addView(label("Voice call · Brileno", 15,
 light ? Color.rgb(66, 90, 115) : Color.rgb(155, 176, 202)));
 Space spaceBetweenTextAndButtons = new Space(this);
 screen.addView(spaceBetweenTextAndButtons, new LinearLayout.LayoutParams(1, 0, 1));
 LinearLayout actions = new LinearLayout(this);
 actions.setGravity(Gravity.CENTER);
 Button answer = actionButton(Color.rgb(50, 201, 160), "Answer");
 answer.setOnClickListener(new CallActionListener(this, 0));
 Button decline = actionButton(Color.rgb(237, 80, 110), "Decline");
 decline.setOnClickListener(new CallActionListener(this, 1));
 LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(0, dp(64), 1);
 actionParams.setMargins(dp(8), 0, dp(8), 0);
 // Decline is added first, so it sits on the left; answer gets its own copy of the same zero
 // width, weight 1 and 8dp margins, so both share the row equally.
 actions.addView(decline, actionParams); actions.addView(answer, new LinearLayout.LayoutParams(actionParams));
 screen.addView(actions, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(72)));
 setContentView(screen);
 // Posted once here and removed in onDestroy if still queued, so it does not run after the screen
 // is gone.
 handler.post(timeoutRunnable);
 }
 public Button actionButton(int color, String label) { Button b = new Button(this); b.setText(label); b.setAllCaps(false); b.setTextSize(18); b.setTextColor(Color.WHITE); GradientDrawable background = new GradientDrawable(); background.setColor(color); background.setCornerRadius(dp(22)); b.setBackground(background); b.setContentDescription(label + " incoming call"); return b; }
 /**
  * Converts density-independent pixels with rounding; at density 2.75, dp(24) is 66 pixels.
  */
 public int dp(int d) { return Math.round(d * getResources().getDisplayMetrics().density); }
 public TextView label(String text, int size, int color) { TextView t = new TextView(this); t.setText(text); t.setTextSize(size); t.setTextColor(color); t.setGravity(Gravity.CENTER); t.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL)); return t; }
 /**
  * Same rules as MainActivity.getCallExtras minus the action check: 16 to 80 letters, digits,
  * underscores or hyphens, and a stored deadline later than now.
  */
 public boolean isCallValid() { return callId != null && callId.matches("[A-Za-z0-9_-]{16,80}") && getSharedPreferences(PREFS, MODE_PRIVATE).getLong(callId, 0) > System.currentTimeMillis(); }
 /**
  * Rechecks validity so a tap after expiry does nothing. The extra keys match the ones
  * MainActivity reads, and CLEAR_TOP with SINGLE_TOP reuses an existing launch activity instance
  * through onNewIntent. The notification is cancelled even when no launch intent exists.
  */
 public void respondToCall(String action) { if (!isCallValid()) return; RingtonePlayer.stopRingtone(); Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName()); if (launch != null) startActivity(launch.putExtra("brileno_call_id", callId).putExtra("brileno_call_action", action).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)); ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId); finishAndRemoveTask(); }
 /**
  * A new intent switches this screen to another call, and closes it if that call is invalid or
  * expired.
  */
 @Override public void onNewIntent(Intent intent) { super.onNewIntent(intent); setIntent(intent); callId = intent.getStringExtra("id"); notificationId = intent.getIntExtra("notificationId", -1); if (!isCallValid()) { finishAndRemoveTask(); } }
 @Override public void onDestroy() { handler.removeCallbacks(timeoutRunnable); super.onDestroy(); }
}
