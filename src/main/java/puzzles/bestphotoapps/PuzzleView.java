/*
 * Holds each piece's position in board pixels in x and y, a placed flag per piece, and a drawing
 * order that touch handling reorders. onSizeChanged fits the board into the view and, on the first
 * layout with no saved positions, scatters the pieces. onDraw and onTouchEvent then use the same
 * scale, left and top to map board pixels to the screen. Every scatter and every drop writes the
 * whole state to preferences, and the constructor reads it back only when both the puzzle number
 * and the side match.
 */
package puzzles.bestphotoapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the gray board scaled into the view and the pieces above it. A loose piece is dragged
 * with a finger and snaps to its place when dropped within a third of a cell of it. Piece
 * positions are in board pixels and are kept in the "puzzle_params" preferences as they change.
 */
public class PuzzleView extends View {

    private static final String PARAMS = "puzzle_params";

    private final Bitmap board;
    private final Bitmap[] pieces;
    private final int puzzleNumber, side;
    private final int cellWidth, cellHeight;
    /**
     * Top-left corner of each piece in board pixels; it can be negative or beyond the board,
     * because a loose piece may lie anywhere in the view.
     */
    private final float[] x, y;
    private final boolean[] placed;
    // Drawing order; the last piece is on top.
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * True once positions exist, either restored or scattered; it stops onSizeChanged from
     * scattering again on a later resize.
     */
    private boolean scattered;
    /**
     * Board-to-screen mapping set in onSizeChanged: screen x = left + board x * scale; all three
     * are zero until the first layout.
     */
    private float scale, left, top;
    /**
     * Index of the piece under the finger, or -1 when no drag is in progress.
     */
    private int dragged = -1;
    /**
     * Offset of the finger from the piece's top-left corner in screen pixels, so the piece keeps
     * its grip point instead of jumping its corner under the finger.
     */
    private float dragX, dragY;
    private Runnable onSolvedListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PuzzleView(Context context, Bitmap board, Bitmap[] pieces, int puzzleNumber, int side) {
        super(context);
        this.board = board;
        this.pieces = pieces;
        this.puzzleNumber = puzzleNumber;
        this.side = side;
        // Uses the same integer division as sliceImages, so piece k's home is the cell its image
        // was cut from.
        cellWidth = board.getWidth() / side;
        cellHeight = board.getHeight() / side;
        x = new float[pieces.length];
        y = new float[pieces.length];
        placed = new boolean[pieces.length];
        for (int k = 0; k < pieces.length; k++) {
            order.add(k);
        }
        // The params are taken up again only for the same puzzle and side.
        SharedPreferences prefs = context.getSharedPreferences(PARAMS, Context.MODE_PRIVATE);
        // The -1 defaults mean an empty file never matches; a file saved for another puzzle or
        // grid size is ignored, and the pieces are scattered instead.
        if (prefs.getInt("puzzleNumber", -1) == puzzleNumber && prefs.getInt("side", -1) == side) {
            for (int k = 0; k < pieces.length; k++) {
                x[k] = prefs.getFloat("x" + k, 0);
                y[k] = prefs.getFloat("y" + k, 0);
                placed[k] = prefs.getBoolean("placed" + k, false);
            }
            scattered = true;
        }
    }

    public static void clearParams(Context context) {
        // Removes every key, so the next PuzzleView finds no puzzleNumber and scatters the pieces
        // anew.
        context.getSharedPreferences(PARAMS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void setOnSolvedListener(Runnable onSolvedListener) {
        this.onSolvedListener = onSolvedListener;
    }

    /**
     * Writes every piece in one commit, together with the puzzle number and side that the
     * constructor checks.
     */
    private void saveParams() {
        SharedPreferences.Editor edit = getContext().getSharedPreferences(PARAMS, Context.MODE_PRIVATE).edit();
        edit.putInt("puzzleNumber", puzzleNumber);
        edit.putInt("side", side);
        for (int k = 0; k < pieces.length; k++) {
            edit.putFloat("x" + k, x[k]);
            edit.putFloat("y" + k, y[k]);
            edit.putBoolean("placed" + k, placed[k]);
        }
        edit.commit();
    }

    /**
     * An empty pieces array counts as solved.
     */
    private boolean isSolved() {
        for (boolean piecePlaced : placed) {
            if (!piecePlaced) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the board inside the view: a 400 x 400 board in a 480 x 800 view gets scale =
        // min(1.2, 2.0) = 1.2, fills 480 x 480, and top = (800 - 480) / 2 = 160.
        scale = Math.min((float) w / board.getWidth(), (float) h / board.getHeight());
        left = (w - board.getWidth() * scale) / 2;
        top = (h - board.getHeight() * scale) / 2;
        if (!scattered) {
            // Anywhere in the view, in board pixels, with the whole piece inside it.
            Random random = new Random();
            for (int k = 0; k < pieces.length; k++) {
                // Maps the whole view into board pixels, so the piece's far edge stays inside the
                // view: in the example above, x runs from 0 to 400 - cellWidth and y runs from
                // -133.3 to 666.7 - cellHeight.
                x[k] = -left / scale + random.nextFloat() * (w / scale - cellWidth);
                y[k] = -top / scale + random.nextFloat() * (h / scale - cellHeight);
            }
            scattered = true;
            // Saving right away means a recreated view restores this scatter instead of drawing a
            // new one.
            saveParams();
        }
    }

    private RectF pieceRect(int k) {
        // Both drawing and hit-testing use this rectangle, so a piece is picked exactly where it
        // is drawn.
        float pieceLeft = left + x[k] * scale;
        float pieceTop = top + y[k] * scale;
        return new RectF(pieceLeft, pieceTop, pieceLeft + cellWidth * scale, pieceTop + cellHeight * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The board is drawn first so the pieces cover it; a null source draws the whole bitmap
        // stretched into the target rectangle.
        canvas.drawBitmap(board, null, new RectF(left, top, left + board.getWidth() * scale,
                top + board.getHeight() * scale), paint);
        for (int k : order) {
            canvas.drawBitmap(pieces[k], null, pieceRect(k), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so actions of a second finger match no case and only
        // cause a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost loose piece under the finger is picked and brought to the top.
                for (int i = order.size() - 1; i >= 0; i--) {
                    int k = order.get(i);
                    RectF rect = pieceRect(k);
                    // Placed pieces are skipped, so a snapped piece can never be picked up again,
                    // and a touch on it reaches a loose piece beneath it.
                    if (!placed[k] && rect.contains(event.getX(), event.getY())) {
                        dragged = k;
                        dragX = event.getX() - rect.left;
                        dragY = event.getY() - rect.top;
                        // i is an int, so this remove takes an index, not the Integer value k.
                        order.remove(i);
                        order.add(k);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    // Reverses pieceRect: subtracts the grab offset and left, then divides by
                    // scale to get board pixels.
                    x[dragged] = (event.getX() - dragX - left) / scale;
                    y[dragged] = (event.getY() - dragY - top) / scale;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged >= 0) {
                    // Uses the same row-by-row layout as sliceImages with k = dragged + 1: with
                    // side 2, piece 3 goes home to (cellWidth, cellHeight).
                    int homeX = dragged % side * cellWidth;
                    int homeY = dragged / side * cellHeight;
                    // Both axes must be strictly within a third of a cell: with 200-pixel cells, a
                    // drop 66 board pixels off snaps and 67 does not.
                    if (Math.abs(x[dragged] - homeX) < cellWidth / 3f && Math.abs(y[dragged] - homeY) < cellHeight / 3f) {
                        x[dragged] = homeX;
                        y[dragged] = homeY;
                        placed[dragged] = true;
                    }
                    dragged = -1;
                    // Saved on every drop, snapped or not, so a loose move is kept as well.
                    saveParams();
                    // Checked after every drop, so the listener runs on the drop that places the
                    // last piece; once all pieces are placed none can be picked, so it does not
                    // run again.
                    if (isSolved() && onSolvedListener != null) {
                        onSolvedListener.run();
                    }
                }
                break;
        }
        // Always redraws and consumes the event; returning true on DOWN is what makes the view
        // receive the later MOVE and UP events of the gesture.
        invalidate();
        return true;
    }
}
