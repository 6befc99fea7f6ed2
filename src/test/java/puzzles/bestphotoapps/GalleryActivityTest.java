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
import android.os.SystemClock;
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

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private GalleryActivity start(boolean consentGiven) {
        if (consentGiven) {
            Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED);
        }
        return Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    private static int pointResource(GalleryActivity gallery, int page) {
        ViewGroup points = gallery.findViewById(R.id.containerPoints);
        return shadowOf(((ImageView) points.getChildAt(page)).getDrawable()).getCreatedFromResId();
    }

    private static View tile(GalleryActivity gallery, int page, int id) {
        return ((ViewPager) gallery.findViewById(R.id.proc_image_gallery)).getChildAt(page).findViewById(id);
    }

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
        for (int i = 0; i < 100 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.ic_load; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() > 64);
        assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void arrowsTurnPagesAndPromoTitleReplacesDotsOnLastPage() {
        GalleryActivity gallery = start(true);
        ViewPager pager = gallery.findViewById(R.id.proc_image_gallery);
        gallery.findViewById(R.id.ivRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.point_off, pointResource(gallery, 0));
        assertEquals(R.drawable.point_on, pointResource(gallery, 1));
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
        app.getSharedPreferences("puzzle_params", 0).edit().putInt("side", 3).commit();
        Intent intent = clickedIntent(gallery, tile(gallery, 1, R.id.image2));
        assertEquals(ChoosePuzzleCountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("puzzleNumber", 0));
        assertTrue(app.getSharedPreferences("puzzle_params", 0).getAll().isEmpty());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.ivLoading).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.ivShadow).getVisibility());
        shadowOf(gallery).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.ivLoading).getVisibility());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.ivShadow).getVisibility());
    }
}
