/*
 * Static methods work only on the stored first start time, while an instance bound to an activity
 * counts starts and builds the rating dialog. updateRateCondition adds one per call, and showRate
 * compares the count with a threshold. The dialog's buttons either set the rated flag for good or
 * reset the count to zero. isTrialPeriod and reportRetantion both read first_start, which only
 * reportRetantion writes.
 */
package puzzles.bestphotoapps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.christmas.puzzle.kids.R;

/**
 * Keeps the first start (retention and trial) and the start count that decides when to ask for a
 * rating, in the "marketing" preferences file.
 */
public class MarketingHelper {

    /**
     * Milliseconds in a day: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    public static final long TRIAL_PERIOD = DAY;

    private final Activity activity;

    public MarketingHelper(Activity activity) {
        this.activity = activity;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("marketing", Context.MODE_PRIVATE);
    }

    /**
     * The first call stores the time of the first start. After that the retention day, the number
     * of whole days since the first start, is logged once a day.
     */
    public static void reportRetantion(Context context, String source) {
        SharedPreferences sp = prefs(context);
        long now = System.currentTimeMillis();
        if (!sp.contains("first_start")) {
            // Written only when missing, so later calls keep the first value.
            sp.edit().putLong("first_start", now).commit();
        }
        // Whole days come from integer division: 36 hours after the first start gives day 1.
        long day = (now - sp.getLong("first_start", now)) / DAY;
        // Logs only when the day differs from the stored one, so there is at most one log line per
        // day; the -1 default makes the very first call log day 0.
        if (sp.getLong("retention_day", -1) != day) {
            sp.edit().putLong("retention_day", day).commit();
            Log.i("retention", "retention day " + day + (source != null ? " " + source : ""));
        }
    }

    /**
     * True while no start is recorded yet and during TRIAL_PERIOD after the first start.
     */
    public static boolean isTrialPeriod(Context context) {
        SharedPreferences sp = prefs(context);
        // While first_start is missing this is true; once it is stored, a first start 23 hours ago
        // is inside the trial and one 25 hours ago is outside.
        return !sp.contains("first_start")
                || System.currentTimeMillis() - sp.getLong("first_start", 0) < TRIAL_PERIOD;
    }

    public void updateRateCondition() {
        SharedPreferences sp = prefs(activity);
        sp.edit().putInt("rate_starts", sp.getInt("rate_starts", 0) + 1).commit();
    }

    public boolean showRate(int starts) {
        SharedPreferences sp = prefs(activity);
        // Once rated is true this stays false whatever the count.
        return !sp.getBoolean("rated", false) && sp.getInt("rate_starts", 0) >= starts;
    }

    /**
     * Rating opens the store page and stops the asking; "Later" counts the starts from zero again.
     */
    public Dialog createRateDialog(String title, final String packageName) {
        return new AlertDialog.Builder(activity).setTitle(title)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putBoolean("rated", true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(activity.getString(R.string.rateUrlPrefix) + packageName)));
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the count back at 0, showRate is false again until as many further
                        // starts as its threshold have been counted.
                        prefs(activity).edit().putInt("rate_starts", 0).commit();
                    }
                }).create();
    }
}
