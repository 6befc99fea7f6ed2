/*
 * Tests slicing and play. choose runs the gallery so the asset files exist, presses a piece-count
 * button on the choose screen for picture 3, and returns the intent that starts the game. Other
 * tests call sliceImages on small bitmaps made in the cache folder. They also drive PuzzleView
 * with synthetic touches placed by the view's own scale and centring for a 400 x 400 board, then
 * read piece state back from the puzzle_params preferences the view writes on every drop.
 */
package puzzles.bestphotoapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.christmas.puzzle.kids.R;
import com.zentenia.core.ImageProcessing;
import com.zentenia.util.Consent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences params = app.getSharedPreferences("puzzle_params", 0);

    // The gallery copies the files; the choose screen slices picture 3 and starts the game.
    private Intent choose(int button) {
        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED);
        Robolectric.buildActivity(GalleryActivity.class).setup();
        Intent intent = new Intent(app, ChoosePuzzleCountActivity.class).putExtra("puzzleNumber", 3);
        ChoosePuzzleCountActivity choose = Robolectric.buildActivity(ChoosePuzzleCountActivity.class, intent).setup().get();
        choose.findViewById(button).performClick();
        // The choose screen finishes itself once it has started the game.
        assertTrue(choose.isFinishing());
        return shadowOf(choose).getNextStartedActivity();
    }

    private static Bitmap read(String name) {
        // Resolves the name against the external files folder, where the slices and gray.png are
        // written.
        return BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name).getPath());
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * The PuzzleView is the only child of the content frame, since the game passes it to
     * setContentView.
     */
    private static PuzzleView puzzleView(ActivityController<GamePuzzleActivity> game) {
        return (PuzzleView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    // Drags from the centre of one 200 x 200 cell of the 400 x 400 board to the centre of another,
    // moved by offset screen pixels.
    private static void drag(PuzzleView view, int fromCell, int toCell, float offset) {
        // Repeats the fit-and-centre math of PuzzleView.onSizeChanged for a 400 x 400 board, so
        // cell centres land on the right screen points.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 400f);
        float left = (view.getWidth() - 400 * scale) / 2, top = (view.getHeight() - 400 * scale) / 2;
        int[] cells = {fromCell, toCell};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 2; i++) {
            // Cell c's centre in board pixels is (c % 2 * 200 + 100, c / 2 * 200 + 100), so cell 3
            // is (300, 300); offset is added only to the drop point, where i is 1.
            float x = left + (cells[i] % 2 * 200 + 100) * scale + i * offset;
            float y = top + (cells[i] / 2 * 200 + 100) * scale + i * offset;
            long now = SystemClock.uptimeMillis();
            if (i == 1) {
                // The MOVE sets the dragged piece's position; an UP alone would test the snap at
                // the spot where the piece was grabbed.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x, y, 0));
        }
    }

    @Test
    public void ninePiecesSliceThePictureAndStartTheGame() {
        Intent game = choose(R.id.btnChoosePieces9);
        for (int k = 1; k <= 9; k++) {
            Bitmap piece = read("puzzle_1_" + k + ".png");
            // 400 / 3 = 133 by integer division, so each piece is 133 pixels square.
            assertEquals(133, piece.getWidth());
            assertEquals(133, piece.getHeight());
        }
        Bitmap board = read("gray.png");
        assertEquals(400, board.getWidth());
        // The board is gray when all three channels of a pixel agree.
        int pixel = board.getPixel(200, 250);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        assertEquals(GamePuzzleActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("puzzleNumber", 0));
        assertEquals(3, game.getIntExtra("cardsNumber", 0));
    }

    @Test
    public void sliceImagesCutsCellsThroughTemplatesAndGraysBoard() throws Exception {
        File dir = app.getCacheDir();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Each pixel's colour depends on its position, so a piece can only match if it
                // holds exactly its own cell: pixel (7, 3) is rgb(210, 90, 200).
                picture.setPixel(x, y, Color.rgb(x * 30, y * 30, 200));
            }
        }
        save(picture, new File(dir, "picture.png"));
        for (int k = 1; k <= 4; k++) {
            // Template k is opaque only in its first k columns.
            Bitmap template = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < k; x++) {
                for (int y = 0; y < 4; y++) {
                    template.setPixel(x, y, Color.WHITE);
                }
            }
            save(template, new File(dir, "t_" + k + ".png"));
        }
        // Side 2 on an 8 x 8 picture gives 4 x 4 cells, the same size as the templates, so scaling
        // leaves the templates unchanged.
        ImageProcessing.sliceImages(app, dir + "/picture.png", dir + "/t_", dir + "/s_", dir + "/gray.png", 2);
        for (int k = 1; k <= 4; k++) {
            Bitmap piece = BitmapFactory.decodeFile(dir + "/s_" + k + ".png");
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    int expected = picture.getPixel((k - 1) % 2 * 4 + x, (k - 1) / 2 * 4 + y);
                    // Inside the first k columns the piece pixel must equal the picture pixel
                    // exactly; elsewhere only its alpha is compared, and it must be 0.
                    assertEquals(x < k ? expected : 0, x < k ? piece.getPixel(x, y) : Color.alpha(piece.getPixel(x, y)));
                }
            }
        }
        Bitmap board = BitmapFactory.decodeFile(dir + "/gray.png");
        int pixel = board.getPixel(7, 3);
        assertEquals(8, board.getWidth());
        // The gray of (210, 90, 200) is (6300 + 5310 + 2200) / 100 = 138.
        assertEquals((210 * 30 + 90 * 59 + 200 * 11) / 100, Color.red(pixel));
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
    }

    @Test
    public void piecesSnapToTheirPlacesUntilSolvedAndFarDropStaysLoose() {
        Intent intent = choose(R.id.btnChoosePieces4);
        // Each piece starts loose on the cell across from its own.
        SharedPreferences.Editor edit = params.edit().putInt("puzzleNumber", 3).putInt("side", 2);
        for (int k = 0; k < 4; k++) {
            // Piece k starts on cell 3 - k: piece 0 at (200, 200) and piece 3 at (0, 0), so every
            // piece is a whole cell away from home on at least one axis.
            edit.putFloat("x" + k, (3 - k) % 2 * 200).putFloat("y" + k, (3 - k) / 2 * 200);
        }
        edit.commit();
        PuzzleView view = puzzleView(Robolectric.buildActivity(GamePuzzleActivity.class, intent).setup());
        // Moves piece 0 from cell 3 to cell 1, at (200, 0); that is 200 board pixels from its home
        // (0, 0) in x, so it stays loose and is saved there.
        drag(view, 3, 1, 0);
        assertFalse(params.getBoolean("placed0", true));
        assertEquals(200, params.getFloat("x0", 0), 0.5);
        assertEquals(0, params.getFloat("y0", -1), 0.5);
        // from[k] is the cell where piece k is then the topmost loose piece: piece 0 was just laid
        // over piece 2 on cell 1, and piece 3 is found beneath placed piece 0 because placed
        // pieces are skipped; the toast must appear only after the fourth drop.
        int[] from = {1, 2, 1, 0};
        for (int k = 0; k < 4; k++) {
            assertNull(ShadowToast.getTextOfLatestToast());
            drag(view, from[k], k, 20);
            assertTrue(params.getBoolean("placed" + k, false));
            assertEquals(k % 2 * 200, params.getFloat("x" + k, -1), 0);
        }
        assertEquals(app.getString(R.string.puzzle_solved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionsKeptAfterRecreateAndGoneAfterClearParams() {
        ActivityController<GamePuzzleActivity> game = Robolectric.buildActivity(GamePuzzleActivity.class,
                choose(R.id.btnChoosePieces16)).setup();
        // Sixteen pieces leave the keys x0 to x15.
        float x = params.getFloat("x5", -1);
        assertTrue(params.contains("x15"));
        // The recreated view finds a matching puzzleNumber and side in the file and restores its
        // positions, so x5 is unchanged.
        game.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(x, params.getFloat("x5", -1), 0);
        PuzzleView.clearParams(app);
        assertTrue(params.getAll().isEmpty());
        // After clearParams the new view scatters the pieces at random and saves again, so x5
        // changes.
        game.recreate();
        shadowOf(getMainLooper()).idle();
        assertNotEquals(x, params.getFloat("x5", -1), 0);
    }
}
