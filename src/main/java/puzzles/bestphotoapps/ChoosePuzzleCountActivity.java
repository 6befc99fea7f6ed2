/*
 * Lets the player pick a grid size for a chosen picture, prepares the puzzle pieces, and hands off
 * to GamePuzzleActivity. Each size button passes its grid side to startNextActivity, which builds
 * file paths under the app's external files directory, calls ImageProcessing.sliceImages, then
 * starts the game and closes this screen. The back button sets a "show_interstitial_on_back"
 * setting. onResume clears that setting and starts a one-second polling loop that shows a Unity
 * "video" ad once it is ready, and the loop stops once onPause clears the static active flag.
 */
package puzzles.bestphotoapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.christmas.puzzle.kids.R;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;
import com.zentenia.core.ImageProcessing;

import java.io.File;
import java.util.Random;

import puzzles.bestphotoapps.utils.MarketingHelper;
import puzzles.bestphotoapps.utils.Settings;

public class ChoosePuzzleCountActivity extends AppCompatActivity {

	private static final int REQUEST_CODE_PUZZLE = 100;

	private View btnChoosePieces4;
	private View btnChoosePieces100;
	private View btnChoosePieces25;
	private View btnChoosePieces36;
	private View btnChoosePieces16;
	private View btnChoosePieces9;
	private View btnChoosePieces64;
	private View btnChoosePieces81;

	private View btnBack;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_puzzle_count);
		
		btnChoosePieces4 = findViewById(R.id.btnChoosePieces4);
		btnChoosePieces9 = findViewById(R.id.btnChoosePieces9);
		btnChoosePieces16 = findViewById(R.id.btnChoosePieces16);
		btnChoosePieces25 = findViewById(R.id.btnChoosePieces25);
		btnChoosePieces36 = findViewById(R.id.btnChoosePieces36);
		btnChoosePieces64 = findViewById(R.id.btnChoosePieces64);
		btnChoosePieces81 = findViewById(R.id.btnChoosePieces81);
		btnChoosePieces100 = findViewById(R.id.btnChoosePieces100);

		btnBack = findViewById(R.id.btnBack);

		// Defaults to picture 1 when the launching intent carries no number.
		final int puzzleNumber = getIntent().getIntExtra("puzzleNumber", 1);
		btnChoosePieces4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The second argument is the grid side, not the piece count: this 4-piece button
				// passes 2, giving a 2x2 grid, and the 100-piece button below passes 10.
				startNextActivity(puzzleNumber, 2);
			}
		});
		btnChoosePieces9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startNextActivity(puzzleNumber, 3);
			}
		});
		btnChoosePieces16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startNextActivity(puzzleNumber, 4);
			}
		});
		btnChoosePieces25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startNextActivity(puzzleNumber, 5);
			}
		});
		btnChoosePieces36.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startNextActivity(puzzleNumber, 6);
			}
		});
		btnChoosePieces64.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startNextActivity(puzzleNumber, 8);
			}
		});
		btnChoosePieces81.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startNextActivity(puzzleNumber, 9);
			}
		});

		btnChoosePieces100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startNextActivity(puzzleNumber, 10);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored before leaving; onResume of this class consumes the setting and starts
				// the ad poll.
				Settings.setBoolean(self(), "show_interstitial_on_back", true);
				onBackPressed();
			}
		});
		// Initialized on each onCreate; the game id and test mode come from resources, so test ads
		// are switched through R.bool.test_unity_ads rather than in code.
		UnityMonetization.initialize(self(), self().getString(R.string.adUnityGameId), null,
				self().getResources().getBoolean(R.bool.test_unity_ads));

	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private boolean isFullVersion() {
		return getPackageName().contains("full");
	}

	@Override
	public void onStart() {
		super.onStart();
		
		MarketingHelper.reportRetantion(self(), null);
	}

	@Override
	public void onResume() {
		// Set before the setting is checked, so a poll scheduled just below already sees the
		// activity as active.
		active = true;
		if (Settings.getBoolean(self(), "show_interstitial_on_back", false)) {
			// Clearing the setting first makes the ad attempt happen once per back press instead
			// of on every resume.
			Settings.setBoolean(self(), "show_interstitial_on_back", false);
			loadUnityInterstitial();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		active = false;
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void startNextActivity(int puzzleNumber, int cardsNumber) {
		// Example: puzzleNumber 3 reads <files>/assets/sd/pictures/3.jpg, falling back to 3.png
		// when no JPEG exists; the PNG path is not checked for existence.
		String imagePath = getExternalFilesDir(null).toString()
				+ "/assets/sd/pictures/" + puzzleNumber + ".jpg";
		File image = new File(imagePath);
		if (!image.exists()) {
			imagePath = getExternalFilesDir(null).toString() + "/assets/sd/pictures/"
					+ puzzleNumber + ".png";
		}
		// nextInt(2) yields 0 or 1, so one of two template sets, 1 or 2, is picked at random for
		// each game.
		int templateNumber = 1 + new Random().nextInt(2);
		String cardsNumberString = cardsNumber + "x" + cardsNumber;
		// For cardsNumber 5 and template 2 this becomes
		// <files>/assets/sd/templates/5x5/2/puzzle_5x5_, a file-name prefix passed to sliceImages.
		String templateFolder = getExternalFilesDir(null).toString() + "/assets/sd/templates/"
				+ cardsNumberString + "/" + templateNumber + "/puzzle_" + cardsNumberString + "_";
		String sliceFolder = getExternalFilesDir(null).toString()
				+ "/puzzle_1_";
		String mask = getExternalFilesDir(null).toString()
				+ "/gray.png";
		// Called before the game activity is started; GamePuzzleActivity receives only the two
		// numbers, while the slice prefix puzzle_1_ and the gray.png mask are fixed names under
		// the external files directory.
		ImageProcessing.sliceImages(self(), imagePath, templateFolder,
				sliceFolder, mask, cardsNumber);
		Intent activityIntent = new Intent(self(), GamePuzzleActivity.class);
		activityIntent.putExtra("puzzleNumber", puzzleNumber);
		activityIntent.putExtra("cardsNumber", cardsNumber);
		startActivityForResult(activityIntent, REQUEST_CODE_PUZZLE);
		// Removes this screen from the back stack once the game has been launched.
		finish();
	}

	private void loadUnityInterstitial() {
		// Each attempt waits 1000 ms; if the "video" ad is not ready it reschedules itself, so
		// polling continues every second until the ad shows or active turns false.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (active) {
					if (UnityAds.isReady("video")) {
						Log.d("unityads", "unity interstitial ready, show");
						showUnityInterstitial(self(), false, "video");
					} else {
						Log.d("unityads", "interstitial attempt later");
						loadUnityInterstitial();
					}
				}
			}
		}, 1000);
	}

	/**
	 * Shows the ad only when the placement is ready and its content type is SHOW_AD; any other
	 * case returns without a retry.
	 */
	private void showUnityInterstitial(Context context, final boolean startShare, String placementName) {
		if (UnityMonetization.isReady(placementName)) {
			final PlacementContent placementContent = UnityMonetization.getPlacementContent(placementName);
			if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
				((ShowAdPlacementContent) placementContent).show(self(), new IShowAdListener() {
					@Override
					public void onAdStarted(final String placementId) {

					}

					@Override
					public void onAdFinished(final String placementId, final UnityAds.FinishState finishState) {
						// The finish callback is moved onto the UI thread before startShare is
						// checked.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (startShare) {

								} 
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Static, so it is shared by every instance; onResume sets it, onPause clears it, and the
	 * delayed poll reads it to decide whether to stop.
	 */
	public static boolean active = false;

	/**
	 * Returns this activity, used inside anonymous listeners where this would refer to the
	 * listener instead.
	 */
	public Activity self() {
		return this;
	}

}
