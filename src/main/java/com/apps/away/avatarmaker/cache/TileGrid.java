package com.apps.away.avatarmaker.cache;

import android.graphics.Bitmap;

import com.apps.away.avatarmaker.core.BitmapSizes;

/**
 * A rows-by-columns grid of tile bitmaps that counts as one sized cache entry.
 */
public class TileGrid implements Sizeable {
    private int rows;
    private int columns;
    private int tileWidth;
    private String key;
    private Bitmap[][] tiles;


    public TileGrid(String key,int rows, int columns, final int tileWidth) {
        this.key =key;
        this.rows = rows;
        this.columns = columns;
        this.tileWidth = tileWidth;
        // Every tile starts as null until setTile fills it.
        tiles = new Bitmap[rows][columns];
    }

    @Override
    public int size() {
        int result = 0;

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Bytes are summed first and divided once, so small tiles are not each rounded
                // down to zero.
                result += BitmapSizes.getByteCount(tiles[row][column]);
            }
        }

        // Four 600-byte tiles give 2400 / 1024 = 2; dividing each tile first would give 0.
        return result / 1024;
    }

    /**
     * Returns the tile for the specified row and column.
     * @param row The row index, zero based.
     * @param column The column index, zero based.
     * @return The tile for the specified row and column.
     */
    public Bitmap getTile(final int row, final int column) {return tiles[row][column];}

    /**
     * Sets a new tile value for a specific row and column.
     * @param row The row index, zero based.
     * @param column The column index, zero based.
     * @param bitmap New bitmap value.
     */
    public void setTile(final int row, final int column, Bitmap bitmap) {this.tiles[row][column] = bitmap;}


    /**
     * Returns the number of rows.
     * @return  The number of rows in the grid.
     */
    public int getRows() {return rows;}
    /**
     * Returns the number of columns.
     * @return The number of columns in the grid.
     */
    public int getColumns() {return columns;}

    /**
     * Returns the edge of one tile on the canvas, in pixels.
     */
    public int getTileWidth() {
        return tileWidth;
    }
    public String getKey(){
        return key;
    }
}
