/*
 * Static helpers shared by the app's screens and by HttpRequester: string settings kept in two
 * private SharedPreferences files, language switching built on one of those settings, switchable
 * logging, a network check, notifications, a progress dialog, ad banners, action bar styling,
 * number formatting and Base64 encoding. Shared static state is the logging switch read by
 * logDebug, logInfo and logError, and the locale last applied by setLanguage. initLanguage runs
 * loadSetting, setLanguage and saveSetting in that order. getLastLocation reads coordinates that
 * must have been written with saveGlucosePref under the same keys.
 */
package dvms.glucosemeter.http;

import ads.lib.AdsSmall;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.MainActivity;
import dvms.glucosemeter.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AppUtils {

    /**
     * Read by logDebug, logInfo and logError; while it is false they print nothing, which also
     * silences the tracing in the glucose preference helpers, setLanguage, dismissDialog and
     * HttpRequester.
     */
    private static boolean loggingEnabled;
    public static boolean debugEnabled;
    private static boolean enabled = true;
    /**
     * Locale last applied by setLanguage; it stays null until that method runs with a non-empty
     * code.
     */
    private static Locale currentLocale;
    /**
     * The long quotient is cut to an int by integer division; for example 1999 ms gives 1 and 2500
     * ms gives 2.
     */
    public static int toSeconds(long timeInMilliseconds) {
        int timeInSeconds = -1;
        try {
            timeInSeconds = (int) (timeInMilliseconds / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInSeconds;
    }


    /**
     * Chuyển 1 view(marker google map) sang bitmap
     */
    public static Bitmap captureView(Context context, View view) {
        // The context must be an Activity, since the cast needs its window manager; the screen
        // size found here is used for both measuring and layout.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // A view inflated without a parent has no layout params, so it is given wrap-content
        // params before it is measured.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts are passed as measure specs whose mode bits are zero (UNSPECIFIED),
        // so the view picks its own size, and that size becomes the bitmap size below.
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap matches the measured size, not the screen size, so a small marker layout
        // gives a small bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * creates a marker bitmap that displays the vehicle plate info
     */
    public static Bitmap createMarkerBitmap(Context context, String text, Bitmap icon) {
        // Inflated with no parent, so captureView gives the view its only layout params.
        View v = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_custom_marker_layout, null);
        TextView tvPlate = (TextView) v.findViewById(R.id.custom_marker_tv_vehicle);
        ImageView imClassify = (ImageView) v.findViewById(R.id.custom_marker_tv_icon);
        tvPlate.setText(text);
        imClassify.setImageBitmap(icon);
        // Uses captureView, so this context must also be an Activity.
        return AppUtils.captureView(context, v);
    }

    /**
     * Fills a new DisplayMetrics from the activity's default display, the same query captureView
     * makes.
     */
    public static DisplayMetrics getDisplayMetrics2(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * @param viewForTransPosition: view needs to trans while ads showing
     */
    public static AdView setupAdView(final Activity activity,final View parentLayout,final View viewForTransPosition) {
        // parentLayout must contain a view with the id adView; the returned view starts loading at
        // once and reports through the listener set below.
        final AdView adView = (AdView) parentLayout.findViewById(R.id.adView);

        // Requests are marked as coming from test devices, the emulator and one fixed device id,
        // so those devices are served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("F472D1F92625BFBB2849FD611A80EBFE").build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // add listener
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the shifted view is set flush with the bottom again. This works only
                // when its parent is a RelativeLayout; otherwise the cast throws and the exception
                // is ignored.
                if (viewForTransPosition != null) {
                    try {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewForTransPosition.getLayoutParams();
                        lp.bottomMargin = 0;
                    } catch (Exception e) {
                    }

                }

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                // ads effect
                Animation animSlide = AnimationUtils.loadAnimation(activity,
                        R.anim.translate_ads_left_to_right);
                // Slides the whole ad container in once an ad has loaded.
                parentLayout.startAnimation(animSlide);
                parentLayout.invalidate();

                if (viewForTransPosition != null) {
                    try {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewForTransPosition.getLayoutParams();
                        // Lifts the view by the banner's measured height; a 150 px banner gives a
                        // 150 px bottom margin.
                        lp.bottomMargin = adView.getMeasuredHeight();
                    } catch (Exception e) {
                    }

                }

            }

            @Override
            public void onAdOpened() {

            }
        });

        return adView;

    }

    /**
     * Builds a language-region tag from the default locale: en gives en-GB, vi gives vi-VN, and
     * any other language such as fr gives fr- with an empty region.
     */
    public static String getLocaleCode() {
        Locale curLocale = Locale.getDefault();
        String countryCode = "";
        String localCode = curLocale.getLanguage();
        if (curLocale.getLanguage().equals("en")) {
            countryCode = "GB";
        } else if (curLocale.getLanguage().equals("vi")) {
            countryCode = "VN";
        }
        return localCode + "-" + countryCode;
    }

    /**
     * format number
     */
    public static String formatNumber(double number) {
        // Fixed separators give the same output under any default locale: 1234567.891 becomes
        // 1,234,567.89, and 5 becomes 5 because optional # digits after the point are dropped when
        // they are zero.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(".".charAt(0));
        symbols.setGroupingSeparator(",".charAt(0));
        DecimalFormat dF = new DecimalFormat("#,##0.##", symbols);

        return dF.format(number);
    }

    public static String loadSetting(Context context, String key) {
        // Reads the SendDevice preferences file. A missing key returns the string 0, which
        // initLanguage treats as no saved language.
        SharedPreferences pref = context.getSharedPreferences("SendDevice", Context.MODE_PRIVATE);
        String result = pref.getString(key, "0");
        System.out.println("load shared preferences");
        System.out.println("key = " + key + " ------- result = " + result);
        return result;
    }

    public static void showSmallAds(final Context context, final AdsSmall ads, final Button button) {
        // The language tag comes from getLocaleCode, so it follows any default locale set earlier
        // by setLanguage.
        ads.setLang(AppUtils.getLocaleCode());
        ads.loadAd();
        // The button keeps the state the caller gave it until an ad arrives. Then it is shown, and
        // a tap hides it and slides the ad view out.
        ads.setAdsLoaded(new AdsSmall.AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // v is the button itself, so it disappears at once while the ad animates
                        // away.
                        v.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_out);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The ad is hidden only when the animation ends, so the slide-out
                                // is seen before the view disappears.
                                ads.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        ads.startAnimation(anim);
                    }
                });
            }
        });
    }

    /**
     * Shows an up arrow with a white back icon, sets the top bar background and wraps the title in
     * a white font tag that Html.fromHtml parses; titleID must be a string resource id.
     */
    public static void setupActionBar(Context context, ActionBar actionBar, int titleID) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        Drawable colorDrawable = context.getResources().getDrawable(R.drawable.bg_top_bar);
        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setTitle(Html.fromHtml("<font color=\"white\">" + context.getString(titleID) + "</font>"));
        actionBar.setHomeAsUpIndicator(R.drawable.ic_go_back_white);
    }

    /**
     * Writes to the same SendDevice file that loadSetting reads. apply writes to disk in the
     * background, but a following loadSetting sees the new value at once.
     */
    public static void saveSetting(Context context, String key, String value) {

        SharedPreferences pref = context.getSharedPreferences("SendDevice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value);
        editor.apply();
        System.out.println("luu sharedpreferences ");
        System.out.println("key = " + key + " ------ value = " + value);
    }

    /**
     * A null dialog or one not showing is ignored; an exception thrown by dismiss is only logged.
     */
    public static void dismissDialog(AppCompatDialog dialog) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppUtils.logError(e.getMessage());
        }

    }

    public static void logDebug(String messsage) {
        if (loggingEnabled) {
            Log.d("TAG D", messsage);
        }
    }

    /**
     * Returns true if any network whose type name is WIFI or MOBILE, in any letter case, reports
     * connected. Other types are ignored, and an empty list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean wifiAvai = false;
        boolean mobileAvai = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifiAvai = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobileAvai = true;
        }

        return wifiAvai || mobileAvai;
    }

    /**
     * Uses a second preferences file, separate from SendDevice; defValue is returned when the key
     * was never saved.
     */
    public static String loadGlucosePref(Context context, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences("kungfu_glucose", Context.MODE_PRIVATE);
        String result = pref.getString(key, defValue);
        logInfo("====load======= key = " + key + " ------- result = " + result);
        return result;
    }

    public static void initLanguage(Context context){
        String langPref = loadSetting(context, "language");
        // Read at call time, so if setLanguage ran earlier this is the language it set, not the
        // device's.
        String langLocale = Locale.getDefault().getLanguage();
        AppUtils.logError("langLocale = ["+langLocale+"]");
        // A stored en or vi is applied and saved again. 0, meaning never saved, applies the
        // current default language and saves it. Any other stored value, such as fr saved by the 0
        // branch on an earlier launch, changes nothing.
        if (langPref.equals("en")) {
            setLanguage(context,langPref);
            saveSetting(context,"language",langPref);
        } else if (langPref.equals("vi")) {
            setLanguage(context, "vi");
            saveSetting(context, "language", "vi");
        } else if (langPref.equals("0")) {
            setLanguage(context,langLocale);
            saveSetting(context,"language", langLocale);
        }
    }

    public static void setLanguage(Context mContext, String language) {
        // An empty code changes nothing. Otherwise both the JVM default locale and this context's
        // resources switch, so strings loaded later through this context use the new language.
        if (language.equalsIgnoreCase("")) {
            return;
        }
        currentLocale = new Locale(language);
        Locale.setDefault(currentLocale);

        Configuration config = new Configuration();
        config.locale = currentLocale;

        mContext.getResources().updateConfiguration(config, mContext
                .getResources().getDisplayMetrics());

        AppUtils.logError("Da~ change language " + language);

    }

    public static void logInfo(String message) {
        if (loggingEnabled) {
            Log.i("TAG I", message);
        }
    }

    public static Location getLastLocation(Context context) {
        // Coordinates are stored as strings under currlat and currlng, with -1 meaning missing. A
        // stored value of exactly -1 therefore also gives null, and text that is not a number
        // makes parseDouble throw NumberFormatException.
        double lat = Double.parseDouble(loadGlucosePref(context, "currlat", "-1"));
        if (lat == -1) return null;

        double lng = Double.parseDouble(loadGlucosePref(context, "currlng", "-1"));
        if (lng == -1) return null;

        // The provider name is only a label; the location has no time or accuracy set.
        Location loc = new Location("provider");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        return loc;
    }

    public static void showNotification(Context context,String message){
        logError("Push notification to device");
        String title = context.getString(R.string.app_name);
        // The notification is titled with the app name, opens MainActivity with its parent stack,
        // plays the default sound, vibrates and is removed when tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_app)
                        .setContentTitle(title)
                        .setContentText(message);

        Intent resultIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the stack instead
        // of starting another.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(soundUri);
        // The pattern alternates off and on times in ms: wait 0, buzz 100, pause 200, buzz 300.
        long[] pattern = {0, 100, 200, 300};
        mBuilder.setVibrate(pattern);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each call replace the previous notification instead of adding a new
        // one.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Counterpart of loadGlucosePref; getLastLocation expects currlat and currlng to be written
     * here as decimal strings.
     */
    public static void saveGlucosePref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("kungfu_glucose", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
        logInfo("====save===== key = " + key + " ------ value = " + value + " ==========");
    }

    public static void logError(String message) {
        if (loggingEnabled) {
            Log.e("TAG E", message);
        }
    }

    /**
     * The dialog is already showing when it is returned, and the caller closes it with
     * dismissDialog. The back key can cancel it, but a touch outside cannot.
     */
    public static AppCompatDialog showProgressDialog(Context context){
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.AlertDialogCustomProgress);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Window features must be requested before setContentView, so this order is required.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_appcompat_progress);
        dialog.show();
        if(dialog.getSupportActionBar()!=null)dialog.getSupportActionBar().hide();
        return dialog;
    }
    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which breaks lines every 76 output characters
     * and adds a trailing newline; for example, hi gives aGk= followed by a newline.
     */
    public static String encodeBase64(String data){
        String base64 = "";
        try {
            byte[] byData = data.getBytes("UTF-8");
            base64 = Base64.encodeToString(byData, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64;
    }
}
