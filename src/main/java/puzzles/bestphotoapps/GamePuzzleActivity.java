/*
 * Builds the game screen from intent extras: the side count decides how many piece files are
 * decoded from the app's external files folder. These pieces and the gray board go into a
 * PuzzleView that becomes the whole content view, and a long toast is shown when the view reports
 * every piece placed.
 */
package puzzles.bestphotoapps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.christmas.puzzle.kids.R;

/**
 * Plays the pieces and the gray board that ChoosePuzzleCountActivity wrote for the picture.
 */
public class GamePuzzleActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int puzzleNumber = getIntent().getIntExtra("puzzleNumber", 1);
        // cardsNumber is the grid side, not the piece count: the default 2 decodes four files,
        // puzzle_1_1 to puzzle_1_4.
        int cardsNumber = getIntent().getIntExtra("cardsNumber", 2);
        String folder = getExternalFilesDir(null).toString();
        Bitmap[] pieces = new Bitmap[cardsNumber * cardsNumber];
        for (int k = 0; k < pieces.length; k++) {
            // File names count from 1, as sliceImages writes them, while the array counts from 0,
            // so pieces[k] is file k + 1.
            pieces[k] = BitmapFactory.decodeFile(folder + "/puzzle_1_" + (k + 1) + ".png");
        }
        PuzzleView puzzleView = new PuzzleView(self(), BitmapFactory.decodeFile(folder + "/gray.png"),
                pieces, puzzleNumber, cardsNumber);
        puzzleView.setBackgroundColor(0xFF1B5E20);
        puzzleView.setOnSolvedListener(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(self(), R.string.puzzle_solved, Toast.LENGTH_LONG).show();
            }
        });
        setContentView(puzzleView);
    }

    /**
     * Lets the anonymous Runnable reach the activity, since this inside run() would be the
     * Runnable.
     */
    public Activity self() {
        return this;
    }
}
