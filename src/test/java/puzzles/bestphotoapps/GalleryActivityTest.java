/*
 * Drives GalleryActivity, the app's launcher screen, through its real layout. The tests cover the
 * two-page pager with its dot indicators, the tiles that start other activities, and the consent
 * and withdraw dialogs. They also cover the rate dialog after repeated starts, the trial that
 * hides ads, and copying asset files. start builds the activity from the launcher intent,
 * optionally after storing accepted consent. The helpers read the intent a click started, a dot's
 * drawable resource, or a view inside a pager page.
 */
package puzzles.bestphotoapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.christmas.puzzle.kids.R;
import com.zentenia.util.Consent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import puzzles.bestphotoapps.utils.MarketingHelper;

/**
 * Runs on the JVM with Robolectric, so activities, dialogs, preferences and the package manager
 * are simulated in the same process.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without consentGiven nothing is stored, and the tests then expect the consent dialog; the
     * assert checks that the launcher intent really targets GalleryActivity before it is used.
     */
    private GalleryActivity start(boolean consentGiven) {
        if (consentGiven) {
            Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GalleryActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryActivity.class, launcher).setup().get();
    }

    /**
     * Moves the stored first start back by one trial period plus a second, so isTrialPeriod turns
     * false without touching the clock; if first_start was never written, the default 0 gives a
     * time even further in the past.
     */
    private void endTrial() {
        long firstStart = app.getSharedPreferences("marketing", 0).getLong("first_start", 0);
        app.getSharedPreferences("marketing", 0).edit()
                .putLong("first_start", firstStart - MarketingHelper.TRIAL_PERIOD - 1000).commit();
    }

    /**
     * Reads the drawable resource the dot image at position page was created from, through its
     * Robolectric shadow.
     */
    private static int pointResource(GalleryActivity gallery, int page) {
        ViewGroup points = gallery.findViewById(R.id.containerPoints);
        return shadowOf(((ImageView) points.getChildAt(page)).getDrawable()).getCreatedFromResId();
    }

    private static View tile(GalleryActivity gallery, int page, int id) {
        return ((ViewPager) gallery.findViewById(R.id.proc_image_gallery)).getChildAt(page).findViewById(id);
    }

    /**
     * Clicks the view and returns the next intent the activity started, or null if the click
     * started none.
     */
    private static Intent clickedIntent(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTwoPagesWithDotsAndThumbnailsFromAssets() throws Exception {
        GalleryActivity gallery = start(true);
        ViewGroup points = gallery.findViewById(R.id.containerPoints);
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.proc_image_gallery)).getAdapter().getCount());
        assertEquals(2, points.getChildCount());
        assertEquals(R.drawable.point_on, pointResource(gallery, 0));
        assertEquals(R.drawable.point_off, pointResource(gallery, 1));
        ImageView thumbnail = (ImageView) tile(gallery, 0, R.id.image1);
        // Waits up to 100 rounds of 20 ms, about two seconds, idling the main looper each round,
        // for as long as the image still shows the ic_load placeholder.
        for (int i = 0; i < 100 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.ic_load; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Wider than the 64-pixel placeholders: the picture itself.
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() > 64);
    }

    @Test
    public void arrowsTurnPagesAndPromoTitleReplacesDotsOnLastPage() {
        GalleryActivity gallery = start(true);
        ViewPager pager = gallery.findViewById(R.id.proc_image_gallery);
        // ivRight and ivLeft each move the pager one page; the dots then swap which one shows
        // point_on.
        gallery.findViewById(R.id.ivRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.point_off, pointResource(gallery, 0));
        assertEquals(R.drawable.point_on, pointResource(gallery, 1));
        // On the last page the dots are hidden and promoTitle shows; going back to the first page
        // swaps them again.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.containerPoints).getVisibility());
        assertEquals(View.VISIBLE, gallery.promoTitle.getVisibility());
        gallery.findViewById(R.id.ivLeft).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.point_on, pointResource(gallery, 0));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.containerPoints).getVisibility());
        assertEquals(View.INVISIBLE, gallery.promoTitle.getVisibility());
    }

    @Test
    public void promoTilesOpenStorePageRatePageAndShareChooser() {
        GalleryActivity gallery = start(true);
        // The share text must contain this link to the app's own package, while the rate tile uses
        // the rateUrlPrefix string resource instead.
        String store = "https://play.google.com/store/apps/details?id=";
        Intent promo = clickedIntent(gallery, tile(gallery, 1, R.id.image7));
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals(store + gallery.getString(R.string.promo_app_packagename), promo.getDataString());
        Intent rate = clickedIntent(gallery, tile(gallery, 1, R.id.image5));
        assertEquals(gallery.getString(R.string.rateUrlPrefix) + "com.christmas.puzzle.kids", rate.getDataString());
        Intent share = clickedIntent(gallery, tile(gallery, 1, R.id.image6));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(store + "com.christmas.puzzle.kids"));
        // The image8 tile on the second page starts no activity.
        assertNull(clickedIntent(gallery, tile(gallery, 1, R.id.image8)));
    }

    @Test
    public void privacyPolicyButtonOpensPolicy() {
        GalleryActivity gallery = start(true);
        Intent intent = clickedIntent(gallery, gallery.findViewById(R.id.btnPrivacyPolicy));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(gallery.getString(R.string.privacy_policy_url), intent.getDataString());
    }

    @Test
    public void pictureTileClearsPuzzleAndOpensChooseScreenBehindOverlay() {
        GalleryActivity gallery = start(true);
        // A single key in puzzle_params is enough to check that the tile click clears the whole
        // file.
        app.getSharedPreferences("puzzle_params", 0).edit().putInt("side", 3).commit();
        Intent intent = clickedIntent(gallery, tile(gallery, 1, R.id.image2));
        assertEquals(ChoosePuzzleCountActivity.class.getName(), intent.getComponent().getClassName());
        // The image2 tile on the second page opens picture number 10.
        assertEquals(10, intent.getIntExtra("puzzleNumber", 0));
        assertTrue(app.getSharedPreferences("puzzle_params", 0).getAll().isEmpty());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.ivLoading).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.ivShadow).getVisibility());
        // A cancelled result from the choose screen hides the loading and shadow overlays again.
        shadowOf(gallery).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.ivLoading).getVisibility());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.ivShadow).getVisibility());
    }

    @Test
    public void consentYesAndNoStoreChoiceAndAskPermissionThenNoDialog() {
        // Yes stores CONSENT_TYPE_ACCEPTED and No stores CONSENT_TYPE_ACCEPTED_ONLY_NPA; both
        // close the dialog and are followed by a request for the storage write permission.
        int[] choices = {R.id.btnConsentYes, R.id.tvConsentNo};
        int[] stored = {Consent.CONSENT_TYPE_ACCEPTED, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA};
        for (int i = 0; i < choices.length; i++) {
            Consent.setConsentType(app, Consent.CONSENT_TYPE_NOT_ACCEPTED);
            GalleryActivity gallery = start(false);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(choices[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(stored[i], Consent.getConsentType(app));
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        }
        // With a choice stored, a fresh start shows no dialog; the reset drops the dialogs from
        // earlier rounds, so assertNull sees only this start.
        ShadowDialog.reset();
        start(false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentBackFinishesAndLinkOpensPolicy() {
        GalleryActivity gallery = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent link = clickedIntent(gallery, dialog.findViewById(R.id.tvConsent));
        assertEquals(gallery.getString(R.string.privacy_policy_url), link.getDataString());
        // Accepted consent is stored just before back is pressed, to show that backing out of the
        // dialog overwrites it with not accepted and finishes the gallery.
        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED);
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(app));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void withdrawConsentNoClosesYesResetsAndRestartsGallery() {
        GalleryActivity gallery = start(true);
        gallery.findViewById(R.id.btnWithdrawConsent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only closes the dialog and keeps the consent; Yes resets it, finishes the gallery and
        // starts a new one, which is then built to show that the consent dialog returns.
        dialog.findViewById(R.id.buttonNo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(app));
        gallery.findViewById(R.id.btnWithdrawConsent).performClick();
        Intent intent = clickedIntent(gallery, ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes));
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(app));
        assertTrue(gallery.isFinishing());
        Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnConsentYes) != null);
    }

    @Test
    public void rateDialogShowsOnTenthStartAndOpensStorePage() {
        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        // setup is start 1, and each pause-stop-restart-resume cycle is one more start; no dialog
        // may show before the cycle that makes start 10.
        for (int start = 2; start <= 10; start++) {
            assertNull(ShadowDialog.getLatestDialog());
            controller.pause().stop().restart().resume();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rateTitle), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.rateUrlPrefix) + "com.christmas.puzzle.kids",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void trialHidesAdsOnFirstDayOnly() {
        GalleryActivity gallery = start(true);
        assertTrue(MarketingHelper.isTrialPeriod(app));
        // The same activity is expected to switch IsAdsHidden after endTrial, without being
        // restarted.
        assertTrue(gallery.IsAdsHidden());
        endTrial();
        assertFalse(MarketingHelper.isTrialPeriod(app));
        assertFalse(gallery.IsAdsHidden());
    }

    @Test
    public void backFromChooseScreenShowsOneInterstitialOnlyWhenAdsShown() {
        // Three rounds: round 0 is still in the trial and expects no ad log; round 1 is past the
        // trial and expects exactly one log line under the counted tag; round 2 is also past the
        // trial, with the promo app present, and expects none.
        for (int run = 0; run < 3; run++) {
            ShadowLog.clear();
            ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
            if (run > 0) {
                endTrial();
            }
            if (run == 2) {
                // Registers a main launcher activity for the promo package, so the package manager
                // reports the promo app as installed and launchable.
                ComponentName promo = new ComponentName(app.getString(R.string.promo_app_packagename), "Main");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(promo);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(promo, filter);
            }
            Intent intent = clickedIntent(gallery.get(), tile(gallery.get(), 0, R.id.image1));
            gallery.pause();
            ActivityController<ChoosePuzzleCountActivity> choose = Robolectric.buildActivity(ChoosePuzzleCountActivity.class, intent).setup();
            choose.get().findViewById(R.id.btnBack).performClick();
            assertTrue(choose.get().isFinishing());
            choose.pause();
            gallery.resume();
            // Runs the main looper over five simulated seconds, so delayed work after returning to
            // the gallery happens before the logs are counted.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(run == 1 ? 1 : 0, ShadowLog.getLogsForTag("UnityAds").size());
        }
    }

    @Test
    public void consentStorageKeepsChoicesWithDefaults() {
        // With nothing stored the defaults are not accepted and EEA true; each setter then changes
        // only its own value.
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(app));
        assertTrue(Consent.isConsentEEA(app));
        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
        Consent.setConsentEEA(app, false);
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(app));
        assertFalse(Consent.isConsentEEA(app));
    }

    @Test
    public void filesCopiedOnNewVersionAndAfterFailedCopy() {
        GalleryActivity gallery = start(true);
        // Starting the gallery copies pictures and templates into assets/sd under the external
        // files folder.
        File picture = new File(app.getExternalFilesDir(null), "assets/sd/pictures/12.png");
        assertTrue(picture.exists());
        assertTrue(new File(app.getExternalFilesDir(null), "assets/sd/templates/10x10/2/puzzle_10x10_100.png").exists());
        assertTrue(gallery.getCopyFilesResult());
        // After a successful copy, a deleted file is not restored on the next start; once
        // setCopyFilesResult(false) is set, the next start copies again and the flag turns true.
        picture.delete();
        start(true);
        assertFalse(picture.exists());
        gallery.setCopyFilesResult(false);
        start(true);
        assertTrue(picture.exists());
        assertTrue(gallery.getCopyFilesResult());
    }
}
