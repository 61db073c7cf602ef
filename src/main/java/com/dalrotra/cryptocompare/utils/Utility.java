/*
 * Static helpers for swapping fragments, device and package lookups, an app update dialog, an
 * adaptive banner, a single progress dialog, rounding, opening store links and date text. Shared
 * state lives in static fields. progressDialog holds at most one dialog at a time, and
 * showProgressDialog and hideProgressDialog must be paired through it.
 */
package com.dalrotra.cryptocompare.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrotra.cryptocompare.BuildConfig;
import com.dalrotra.cryptocompare.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {
    public static String APPID = BuildConfig.APPLICATION_ID;
    public static int interstitialAdsLoadCount = 3;
    public static int nativeAdsLoadCount = 5;
    public static int appOpenAdsLoadCount = 3;
    public static int deniedCount = 2;
    /**
     * Holds one progress dialog for the whole app, and through it the activity that showed it,
     * until hideProgressDialog runs.
     */
    private static ProgressDialog progressDialog;

    public static String getAPPID() {
        return APPID;
    }

    public static int getInterstitialAdsLoadCount() {
        return interstitialAdsLoadCount;
    }

    public static int getNativeAdsLoadCount() {
        return nativeAdsLoadCount;
    }

    public static void loadFragment(Fragment fragment, FragmentActivity activity, String tag) {
        // replace removes whatever fragment is in frame_layout and adds this one under tag.
        // Nothing is added to the back stack, so Back does not return to the previous fragment.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment, tag).commit();
    }

    public static String getAndroidDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is returned as "".
        return id == null ? "" : id;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null if the app's own package cannot be found, so callers must check.
            return null;
        }
    }

    public static void shoAppUpdateDialog(Activity activity, String updateText, String isForceUpdate) {
        // Only the exact text "1" forces the update; null or any other value leaves it optional.
        boolean force = "1".equals(isForceUpdate);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_app_layout);
        // When forced, back and outside taps cannot close the dialog. Cancel is hidden and Update
        // leaves the dialog open, so it is still there when the user returns.
        dialog.setCancelable(!force);
        TextView tvUpdateInfo = dialog.findViewById(R.id.tvUpdateInfo);
        tvUpdateInfo.setText(HtmlCompat.fromHtml(updateText == null ? "" : updateText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        dialog.findViewById(R.id.tvUpdate).setOnClickListener(v -> {
            navigateToAppPlayStore(activity, "https://play.google.com/store/apps/details?id=" + APPID);
            if (!force) dialog.dismiss();
        });
        View tvCancel = dialog.findViewById(R.id.tvCancel);
        if (force) tvCancel.setVisibility(View.GONE);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // Done after show, once the window exists, to make the dialog full width with height
        // fitted to its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static AdView setAdaptiveBannerAd(ViewGroup container, Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.bannerId));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Converts pixels to dp: 1080 px at density 2.75 is 392.7, truncated to 392 dp.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp));
        // The old contents are removed so the container holds only the new banner. The returned
        // AdView lets the caller manage its lifecycle.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void showProgressDialog(String message, Activity activity) {
        // The previous dialog is closed first, so a second show never leaves one on screen that
        // the field no longer reaches.
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, which drops its activity
        // reference.
        progressDialog = null;
    }

    public static double roundOffDecimal(double number) {
        // valueOf goes through the double's shortest decimal text, so 2.345 rounds to 2.35 rather
        // than via its binary value 2.34499… HALF_UP rounds away from zero, so -2.345 becomes
        // -2.35.
        return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static void navigateToAppPlayStore(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // If no app can open the link, the error is only logged and nothing else happens.
            e.printStackTrace();
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // Looks up the package with no flags; NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String convertParseDate(String date, String inFormat, String outFormat) {
        if (date == null) return null;
        try {
            // Locale.US keeps parsing independent of the device language. Both steps use the
            // default time zone, so the clock time is unchanged. parse reads only a leading match,
            // so text after the time is ignored.
            Date parsed = new SimpleDateFormat(inFormat, Locale.US).parse(date);
            return new SimpleDateFormat(outFormat, Locale.US).format(parsed);
        } catch (ParseException e) {
            // Unparseable input returns null, and callers fall back to the raw text.
            return null;
        }
    }

    public static CharSequence getTimesAgoDate(String date) {
        try {
            // The pattern must match convertParseDate's output, and it is read in the device time
            // zone. The result is relative to now, such as "5 minutes ago", with minutes as the
            // smallest unit.
            long time = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.US).parse(date).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        } catch (ParseException e) {
            // Unparseable input is returned unchanged.
            return date;
        }
    }
}
