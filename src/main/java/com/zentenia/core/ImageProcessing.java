/*
 * Cuts a decoded picture into a square grid of pieces whose transparency comes from matching
 * template images, and writes a grayscale copy of the whole picture. sliceImages decodes the
 * picture once and reuses two cell-sized int buffers for every cell. It hands each finished bitmap
 * to save, which writes it as a PNG.
 */
package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts a picture into puzzle pieces and makes the gray board that shows where they go.
 */
public class ImageProcessing {

	/**
	 * Cuts the picture into side x side equal cells, row by row. Piece k (from 1) is cell k with
	 * template k, scaled to the cell, as its alpha, written to slicePrefix + k + ".png". A gray copy
	 * of the whole picture is written to maskPath.
	 */
	public static void sliceImages(Context context, String imagePath, String templatePrefix,
			String slicePrefix, String maskPath, int side) {
		Bitmap picture = BitmapFactory.decodeFile(imagePath);
		// Integer division drops the remainder: a 400-pixel picture with side 3 gives 133-pixel
		// cells, so the last pixel column and row (399) are never part of any piece.
		int cellWidth = picture.getWidth() / side;
		int cellHeight = picture.getHeight() / side;
		int[] pixels = new int[cellWidth * cellHeight];
		int[] mask = new int[cellWidth * cellHeight];
		for (int k = 1; k <= side * side; k++) {
			// Cells count from 1, left to right and then down: with side 3, k = 5 gives column 1
			// and row 1, so x = cellWidth and y = cellHeight.
			int x = (k - 1) % side * cellWidth;
			int y = (k - 1) / side * cellHeight;
			picture.getPixels(pixels, 0, cellWidth, x, y, cellWidth, cellHeight);
			Bitmap template = Bitmap.createScaledBitmap(
					BitmapFactory.decodeFile(templatePrefix + k + ".png"), cellWidth, cellHeight, true);
			template.getPixels(mask, 0, cellWidth, 0, 0, cellWidth, cellHeight);
			for (int i = 0; i < pixels.length; i++) {
				// Keeps the picture's red, green and blue bytes and takes only the alpha byte from
				// the template, so a template pixel with alpha 0 makes the piece fully transparent
				// there whatever its colour.
				pixels[i] = (pixels[i] & 0x00FFFFFF) | (mask[i] & 0xFF000000);
			}
			Bitmap piece = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ARGB_8888);
			piece.setPixels(pixels, 0, cellWidth, 0, 0, cellWidth, cellHeight);
			save(piece, slicePrefix + k + ".png");
		}

		int[] board = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(board, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		for (int i = 0; i < board.length; i++) {
			int c = board[i];
			// Weights of 30, 59 and 11 per hundred sum to 100, so white stays 255; pure red gives
			// 255 * 30 / 100 = 76, rounded down by the integer division.
			int gray = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
			// The original alpha is kept, so transparent areas of the picture stay transparent on
			// the board.
			board[i] = Color.argb(Color.alpha(c), gray, gray, gray);
		}
		save(Bitmap.createBitmap(board, picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888), maskPath);
	}

	private static void save(Bitmap bitmap, String path) {
		// An IOException is only printed, so a failed write gives the caller no signal and the
		// remaining pieces are still written.
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
