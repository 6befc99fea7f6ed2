/*
 * Shows the puzzle pictures bundled in the app's assets as a paged grid of eight tiles per page,
 * and opens the puzzle-count screen for the chosen picture. onCreate copies the "sd" asset tree to
 * external storage when needed, fills pathes with sorted asset URIs, and only then builds the page
 * dots and the pager, because getPagesCount and the adapter both read pathes. Tiles whose path
 * marks them as promo, rate or share get their own click actions instead of starting a puzzle.
 * Consent and the storage permission are requested at the end of onCreate. On resume, a stored
 * flag can trigger a polled interstitial ad, unless resources, package name, trial period or an
 * installed promo app hide ads.
 */
package puzzles.bestphotoapps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.christmas.puzzle.kids.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;
import com.zentenia.util.Consent;
import com.zentenia.util.SettingsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import puzzles.bestphotoapps.utils.ExceptionHandler;
import puzzles.bestphotoapps.utils.MarketingHelper;
import puzzles.bestphotoapps.utils.Settings;
import puzzles.bestphotoapps.utils.TypefaceManager;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Process-wide loader singleton; it is usable only after initImageLoader has run in onCreate.
     */
    private ImageLoader imageLoader;
    /**
     * Built in onCreate: decodes at a quarter of the size, in RGB_565, with memory caching and
     * placeholder drawables for loading, empty and failed images.
     */
    private DisplayImageOptions optionsPictures;
    private PicturesPagerAdapter picturesPagerAdapter;
    private ViewPager pagerPictures;

    /**
     * Shown instead of the page dots, but only while the last page is selected.
     */
    public ViewGroup promoTitle;
    public TextView tvPromoTitle1, tvPromoTitle2;

    /**
     * Holds one dot view per page, so child i stands for pager page i.
     */
    private ViewGroup containerPoints;

    private View ivLeft;
    private View ivRight;
    /**
     * Overlay shown when a puzzle screen is launched and hidden again when its REQUEST_CODE_PUZZLE
     * result comes back.
     */
    private View ivLoading, ivShadow;
    private View btnPrivacyPolicy;
    /**
     * True between onResume and onPause. The delayed ad poll checks it and stops retrying once it
     * is false. It is static, so every instance shares it.
     */
    public static boolean active;

    private static final int REQUEST_CODE_PUZZLE = 100;
    private static final int REQUEST_CODE_PERMISSION = 101;

    public List<String> pathes;

    /**
     * Static and replaced on each onCreate. rate and onCreateDialog check it for null before use.
     */
    private static MarketingHelper marketingHelper;
    public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";


    static {
        try {
            // Runs once, when the class is initialized. A load failure is an Error, such as
            // UnsatisfiedLinkError, and is caught and printed so the activity class still loads.
            System.loadLibrary("processing");
        } catch (Error t) {
            t.printStackTrace();
        }
    }

    // Each page shows a grid of 8 pictures
    private int getPagesCount() {
        // Rounds up, so a partly filled last page still counts: 20 paths give 20 / 8 = 2 with
        // remainder 4, so 3 pages. 16 paths give exactly 2 pages, and an empty list gives 0.
        int count = pathes.size() / 8;
        if ((pathes.size() % 8) != 0) {
            count++;
        }
        return count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        marketingHelper = new MarketingHelper(this);

        // A failed copy is tried again on the next start, even on the same version.
        if (isNewVersion() || !getCopyFilesResult()) {
            // isNewVersion already stores the new version name before the copy runs, so copy
            // success has to be saved on its own. When isNewVersion returns true, the stored
            // result is not read at all.
            setCopyFilesResult(copyAssets("sd"));
        }

        // Must come before any displayImage call, which happens once the adapter below creates
        // pages.
        initImageLoader(getApplicationContext());

        imageLoader = ImageLoader.getInstance();

        // picturesPagerAdapter is still null here, so formImageUrls skips its notify step. The dot
        // count below depends on this list already being filled.
        formImageUrls();

        containerPoints = findViewById(R.id.containerPoints);
        promoTitle = findViewById(R.id.promoTitle);
        tvPromoTitle1 = findViewById(R.id.ivPromoTitle1);
        tvPromoTitle2 = findViewById(R.id.ivPromoTitle2);

        Typeface typeFace = TypefaceManager.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
        tvPromoTitle1.setTypeface(typeFace, Typeface.BOLD);
        tvPromoTitle2.setTypeface(typeFace, Typeface.BOLD);

        int pagesCount = getPagesCount();

        for (int i = 0; i < pagesCount; i++) {
            View point = getLayoutInflater().inflate(R.layout.point, containerPoints, false);
            // Only the first dot starts lit, matching the pager's initial page 0.
            if (i == 0) {
                ((ImageView) point).setImageResource(R.drawable.point_on);
            }
            containerPoints.addView(point);
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inSampleSize 4, a 1200x1600 image decodes to 300x400, which is enough for grid
        // thumbnails.
        opt.inSampleSize = 4;

        optionsPictures = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).decodingOptions(opt).cacheInMemory(true).showImageOnLoading(R.drawable.ic_load).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

        picturesPagerAdapter = new PicturesPagerAdapter();
        pagerPictures = findViewById(R.id.proc_image_gallery);
        pagerPictures.setAdapter(picturesPagerAdapter);
        pagerPictures.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every dot except the selected one is switched off, then the selected one is lit.
                // With 3 pages, selecting position 2 also hides the dots and shows promoTitle.
                int pagesCount = getPagesCount();
                for (int i = 0; i < pagesCount; i++) {
                    if (i != position) {
                        ImageView point = containerPoints.getChildAt(i).findViewById(R.id.ivPoint);
                        point.setImageResource(R.drawable.point_off);
                    }
                }
                ImageView point = containerPoints.getChildAt(position).findViewById(R.id.ivPoint);
                point.setImageResource(R.drawable.point_on);

                if (position == pagesCount - 1) {
                    containerPoints.setVisibility(View.INVISIBLE);
                    promoTitle.setVisibility(View.VISIBLE);
                } else {
                    containerPoints.setVisibility(View.VISIBLE);
                    promoTitle.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the requested item to its page range, so pressing left on page
                // 0, or right on the last page, leaves the page unchanged.
                pagerPictures.setCurrentItem(pagerPictures.getCurrentItem() - 1, true);
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerPictures.setCurrentItem(pagerPictures.getCurrentItem() + 1, true);
            }
        });
        ivLoading = findViewById(R.id.ivLoading);
        ivShadow = findViewById(R.id.ivShadow);

        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(intent);
            }
        });

        findViewById(R.id.btnWithdrawConsent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consent.showWithdrawConsentDialog(self());
            }
        });

        // Passes no listener. Test mode comes from the test_unity_ads resource flag, so builds can
        // switch it without a code change.
        UnityMonetization.initialize(this, getString(R.string.adUnityGameId), null, getResources().getBoolean(R.bool.test_unity_ads));

        // The permission request is not made directly. It is handed to the consent dialog as a
        // runnable.
        Runnable askPermissionRunnable = new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(self(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            }
        };
        Consent.showConsentDialog(self(), askPermissionRunnable);
    }

    /**
     * Copies an asset file, or a folder with all that it holds, to the same path under
     * getExternalFilesDir(null) + "/assets/". Returns false when anything failed.
     */
    private boolean copyAssets(String path) {
        try {
            // AssetManager.list returns an empty array for a plain file, which is what ends the
            // recursion. For example, "sd" leads to "sd/pictures" and then to "sd/pictures/1.jpg",
            // which is written to <external files>/assets/sd/pictures/1.jpg.
            String[] files = getAssets().list(path);
            if (files.length == 0) {
                File file = new File(getExternalFilesDir(null), "assets/" + path);
                // Creates the missing folders under the external files directory before the output
                // stream is opened.
                file.getParentFile().mkdirs();
                InputStream in = getAssets().open(path);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, and the loop stops there.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                return true;
            }
            boolean result = true;
            for (String file : files) {
                // Uses &= instead of a short-circuit test, so the remaining entries are still
                // copied after one fails, and the overall result is false if any entry failed.
                result &= copyAssets(path + "/" + file);
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isNewVersion() {
        // Has a side effect: a changed version is written back at once, so only the first call
        // after an update returns true. On first install the default "" never equals a real
        // version name, so it returns true.
        String lastVersion = SettingsHelper.getString(this, "last_version", "");
        String currentVersion = "";
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (lastVersion.equals(currentVersion)) {
                return false;
            } else {
                SettingsHelper.setString(this, "last_version", currentVersion);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The lookup failed, so nothing is stored and every later call reports a new version
            // as well.
            return true;
        }
    }

    public boolean getCopyFilesResult() {
        SharedPreferences prefs = getSharedPreferences("copy_files", Context.MODE_PRIVATE);
        // Defaults to true, so on a fresh install the copy is triggered by isNewVersion, not by
        // this flag.
        return prefs.getBoolean("copy_files_result", true);
    }

    public void setCopyFilesResult(boolean result) {
        SharedPreferences prefs = getSharedPreferences("copy_files", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("copy_files_result", result);
        // commit writes synchronously, so the flag is on disk before onCreate carries on.
        edit.commit();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public static void initImageLoader(Context context) {
        // Uses lower-priority worker threads and LIFO ordering, so the most recently requested
        // images, those on the page just shown, load first. Disk-cache file names are MD5 hashes,
        // and only one decoded size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).writeDebugLogs().tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }


    private boolean isFullVersion() {
        // A package name containing "full" counts as the paid build, which hides ads.
        return getPackageName().contains("full");
    }

    public void onStart() {
        super.onStart();

        // Reports retention first, then checks the rate prompt on every start, not only on the
        // first create.
        MarketingHelper.reportRetantion(this, null);
        rate();
    }

    public void onResume() {
        active = true;

        // The flag is cleared before loading, so each time it is set it triggers only one
        // interstitial attempt, and none while ads are hidden.
        if (Settings.getBoolean(this, "show_interstitial_on_back", false)) {
            Settings.setBoolean(this, "show_interstitial_on_back", false);
            if (!IsAdsHidden()) {
                loadUnityInterstitial();
            }
        }

        // super.onResume runs after active is set, so a poll queued here already sees the activity
        // as active.
        super.onResume();
    }

    public void onPause() {
        active = false;

        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }


    public boolean IsAdsHidden() {
        boolean adsShow = getResources().getBoolean(R.bool.show_ads);
        // The show_ads resource switches ads off outright. Otherwise ads are hidden for the full
        // build, during the trial period, or once the promo app has been found installed.
        if (!adsShow)
            return true;
        return isFullVersion() || MarketingHelper.isTrialPeriod(this) || isPromoAppInstalled();
    }

    private void rate() {
        try {
            if (marketingHelper != null) {
                // Updates the rate conditions before asking showRate(10) whether to prompt. Any
                // throwable is printed and passed to ExceptionHandler, so a failure here cannot
                // break onStart.
                marketingHelper.updateRateCondition();
                if (marketingHelper.showRate(10)) {
                    // showDialog creates the dialog through onCreateDialog with this id the first
                    // time it is shown.
                    showDialog(Dialogs.RATE);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            new ExceptionHandler(t, "ShowRate");
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case Dialogs.RATE: {
                // Returns null for any other id or when no helper exists, and Android then shows
                // no dialog.
                dialog = marketingHelper != null ? marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName()) : null;
                break;
            }
            default:
                dialog = null;
        }
        return dialog;
    }

    public boolean isPromoAppInstalled() {
        // Only a positive result is stored, so once the app has been seen the answer stays true,
        // while a negative result is checked again on every call.
        if (isPromoAppAlreadyChecked()) {
            return true;
        }
        String promoPackageName = "promo_app_packagename";
        // The resource is looked up by name, so a build without promo_app_packagename gets id 0
        // and counts as not installed.
        int id = getResources().getIdentifier(promoPackageName, "string", getPackageName());
        if (id == 0) {
            return false;
        } else {
            promoPackageName = getResources().getString(id);
        }

        if (promoPackageName != null && !promoPackageName.equals("")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(promoPackageName);
            // A non-null launch intent means the package is installed and has a launchable
            // activity.
            boolean result = launchIntent != null;

            if (result) {
                SharedPreferences prefs = getSharedPreferences("promo_app", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("promo_app_installed", true);
                editor.commit();
            }

            return result;
        } else {
            return false;
        }
    }

    public boolean isPromoAppAlreadyChecked() {
        SharedPreferences prefs = getSharedPreferences("promo_app", Context.MODE_PRIVATE);
        return prefs.getBoolean("promo_app_installed", false);
    }

    private void formImageUrls() {
        try {
            pathes = new ArrayList<String>();

            String[] files = getAssets().list("sd/pictures");

            for (int i = 0; i < files.length; i++) {
                // Only .jpg and .png files become puzzle pictures. Other files in the folder are
                // skipped.
                if (files[i].endsWith(".jpg") || files[i].endsWith(".png")) {
                    pathes.add("assets://sd/pictures/" + files[i]);
                }
            }

            Collections.sort(pathes, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // Compares the numeric file stems, so "2.jpg" sorts before "10.jpg", whereas
                    // plain string order would put "10" first.
                    int left = Integer.parseInt(lhs.replace("assets://sd/pictures/", "").replace(".jpg", "").replace(".png", ""));
                    int right = Integer.parseInt(rhs.replace("assets://sd/pictures/", "").replace(".jpg", "").replace(".png", ""));
                    return left - right;
                }
            });

            files = getAssets().list("sd/promo");
            List<String> promoList = new ArrayList<String>();

            for (int i = 0; i < files.length; i++) {
                promoList.add(files[i]);
            }

            // Promo files are named "<order>_<package>.png"
            Collections.sort(promoList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // The order is the number before the first underscore, so "3_x.png" sorts as
                    // 3.
                    int left = Integer.parseInt(lhs.split("_")[0]);
                    int right = Integer.parseInt(rhs.split("_")[0]);
                    return left - right;
                }
            });

            for (int i = 0; i < promoList.size(); i++) {
                // Promo entries come after every picture, so they fill the last page or pages.
                pathes.add("assets://sd/promo/" + promoList.get(i));
            }

        } catch (IOException e) {
            // On an I/O error the list keeps whatever was added before the failure, possibly
            // nothing.
            e.printStackTrace();
        }

        // Tells an already attached pager that the page count may have changed.
        if (picturesPagerAdapter != null) {
            picturesPagerAdapter.notifyDataSetChanged();
        }
    }

    private void startNextActivity(int puzzleNumber) {
        Intent intent = new Intent(self(), ChoosePuzzleCountActivity.class);
        // puzzleNumber is 1-based, one more than the picture's index in pathes.
        intent.putExtra("puzzleNumber", puzzleNumber);
        ivShadow.setVisibility(View.VISIBLE);
        // The loading overlay stays up until onActivityResult receives REQUEST_CODE_PUZZLE.
        ivLoading.setVisibility(View.VISIBLE);
        startActivityForResult(intent, REQUEST_CODE_PUZZLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PUZZLE) {
            // Hides the overlay whatever the result code, including when the puzzle screen is
            // cancelled.
            ivLoading.setVisibility(View.INVISIBLE);
            ivShadow.setVisibility(View.INVISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class PicturesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Shares the same rounded-up count as the page dots, so the dot indexes match the
            // pages.
            return getPagesCount();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int page) {
            LayoutInflater inflater = getLayoutInflater();
            // Each page is a fresh grid with eight image slots and eight shadow overlays, paired
            // by position.
            View gridView = inflater.inflate(R.layout.item_grid, view, false);
            ViewHolder holder = new ViewHolder();
            holder.imageView1 = gridView.findViewById(R.id.image1);
            holder.imageView2 = gridView.findViewById(R.id.image2);
            holder.imageView3 = gridView.findViewById(R.id.image3);
            holder.imageView4 = gridView.findViewById(R.id.image4);
            holder.imageView5 = gridView.findViewById(R.id.image5);
            holder.imageView6 = gridView.findViewById(R.id.image6);
            holder.imageView7 = gridView.findViewById(R.id.image7);
            holder.imageView8 = gridView.findViewById(R.id.image8);

            holder.image1Shadow = gridView.findViewById(R.id.image1Shadow);
            holder.image2Shadow = gridView.findViewById(R.id.image2Shadow);
            holder.image3Shadow = gridView.findViewById(R.id.image3Shadow);
            holder.image4Shadow = gridView.findViewById(R.id.image4Shadow);
            holder.image5Shadow = gridView.findViewById(R.id.image5Shadow);
            holder.image6Shadow = gridView.findViewById(R.id.image6Shadow);
            holder.image7Shadow = gridView.findViewById(R.id.image7Shadow);
            holder.image8Shadow = gridView.findViewById(R.id.image8Shadow);

            gridView.setTag(holder);

            ImageView[] images = new ImageView[]{holder.imageView1, holder.imageView2, holder.imageView3, holder.imageView4, holder.imageView5, holder.imageView6, holder.imageView7, holder.imageView8};
            ImageView[] shadows = new ImageView[]{holder.image1Shadow, holder.image2Shadow, holder.image3Shadow, holder.image4Shadow, holder.image5Shadow, holder.image6Shadow, holder.image7Shadow, holder.image8Shadow};
            for (int i = 0; i < images.length; i++) {
                // Slot i of a page maps to list index page * 8 + i. For example, page 1, slot 2 is
                // index 10.
                int index = page * 8 + i;
                // Checks run in order on substrings of the whole path, so a path matching an
                // earlier word never reaches a later branch. Promo tiles match because their
                // folder is "sd/promo".
                if (pathes.get(index).contains("null")) {
                    actionForNullPicture(images[i], shadows[i], pathes.get(index), page, i);
                } else if (pathes.get(index).contains("rateus")) {
                    actionForRateUs(images[i], shadows[i], pathes.get(index), page, i);
                } else if (pathes.get(index).contains("share")) {
                    actionForShare(images[i], shadows[i], pathes.get(index), page, i);
                } else if (pathes.get(index).contains("promo")) {
                    actionForPromoApp(images[i], shadows[i], pathes.get(index), page, i);
                } else {
                    actionForPicture(images[i], shadows[i], pathes.get(index), page, i);
                }
            }

            view.addView(gridView);
            return gridView;
        }

        private void actionForNullPicture(ImageView imageView, ImageView shadow, String path, final int page, final int i) {
            // The tile only displays its image and has no click action.
            shadow.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(path, imageView, optionsPictures, null);
            imageView.setOnClickListener(null);
            imageView.setOnLongClickListener(null);
        }

        private void actionForPicture(ImageView imageView, ImageView shadow, final String path, final int page, final int i) {
            shadow.setVisibility(View.VISIBLE);
            shadow.setImageResource(R.drawable.preview_shadow);
            imageLoader.displayImage(path, imageView, optionsPictures, null);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: page 1, slot 2 opens puzzle number 11. startActivityForResult only
                    // queues the launch, so clearParams runs before the puzzle screen is created.
                    startNextActivity(page * 8 + i + 1);
                    PuzzleView.clearParams(GalleryActivity.this);
                }
            });
        }

        private void actionForPromoApp(ImageView imageView, ImageView shadow, final String path, final int page, final int i) {
            shadow.setVisibility(View.VISIBLE);
            shadow.setImageResource(R.drawable.shadow_icon);

            imageLoader.displayImage(path, imageView, optionsPictures, null);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = path.split("_")[1].replace(".png", "");
                    String uri = "https://play.google.com/store/apps/details?id=" + packageName;
                    Intent myintent = new Intent(Intent.ACTION_VIEW);
                    myintent.setData(Uri.parse(uri));
                    startActivity(myintent);
                }
            });
        }

        private void actionForRateUs(ImageView imageView, ImageView shadow, final String path, final int page, final int i) {
            shadow.setVisibility(View.INVISIBLE);

            imageLoader.displayImage(path, imageView, optionsPictures, null);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (path.contains("rateus")) {
                        Intent myintent = new Intent(android.content.Intent.ACTION_VIEW);
                        // Builds the store address from the rateUrlPrefix resource plus this app's
                        // own package name.
                        myintent.setData(Uri.parse(getString(R.string.rateUrlPrefix) + getPackageName()));
                        startActivity(myintent);
                    }
                }
            });
        }

        private void actionForShare(ImageView imageView, ImageView shadow, final String path, final int page, final int i) {
            shadow.setVisibility(View.INVISIBLE);

            imageLoader.displayImage(path, imageView, optionsPictures, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (path.contains("share")) {
                        try {
                            String bodyText = "\nLet me recommend you this application\n\n";
                            bodyText = bodyText + "https://play.google.com/store/apps/details?id=" + "com.christmas.puzzle.kids" + "\n\n";
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                            // Any exception while building or starting the chooser is ignored, so
                            // the tap then does nothing.
                            startActivity(Intent.createChooser(sendIntent, "choose one"));
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of item_grid to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return object == view;
        }

        /**
         * Kept as the grid view's tag. Its fields are filled and read only inside instantiateItem.
         */
        class ViewHolder {

            ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6,
                    imageView7, imageView8;
            ImageView image1Shadow, image2Shadow, image3Shadow, image4Shadow, image5Shadow, image6Shadow, image7Shadow, image8Shadow;
        }
    }

    /**
     * Holds the dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final class Dialogs {
        private static final int RATE = 1;
    }

    private void loadUnityInterstitial() {
        // The Handler is created on the main thread from onResume, so the check runs on the UI
        // thread every second. It keeps rescheduling itself until the placement is ready or active
        // turns false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    if (UnityAds.isReady("video")) {
                        Log.d("unityads", "unity interstitial ready, show");
                        showUnityInterstitial(GalleryActivity.this, false, "video");
                    } else {
                        Log.d("unityads", "interstitial attempt later");
                        loadUnityInterstitial();
                    }
                }
            }
        }, 1000);
    }

    private void showUnityInterstitial(final Context context, final boolean startShare, String id) {

        // Shows an ad only when the placement is ready and its content type is SHOW_AD. Otherwise
        // nothing happens, and there is no further retry.
        if (UnityMonetization.isReady(id)) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent(id);
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                ((ShowAdPlacementContent) placementContent).show(this, new IShowAdListener() {
                    @Override
                    public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onAdStarted(String placementId) {

                    }
                });
            }
        }
    }

    /**
     * Returns the activity for use inside anonymous classes, where "this" refers to the inner
     * object.
     */
    public Activity self() {
        return this;
    }
}
