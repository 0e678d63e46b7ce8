/*
 * Wraps the support FileProvider's query so every result also has a "_data" column. query reads
 * the parent's cursor, builds a MatrixCursor with the original columns plus "_data" when missing,
 * and copies each row's values as strings. The added column gets no value, so it reads as null,
 * and the caller's projection is replaced by the parent's real column names.
 */
package com.talrarel.coloringforadults.android;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

// Adds a "_data" column to the results of the support FileProvider
public class FileProvider extends androidx.core.content.FileProvider {

  /**
   * Returns the same array when "_data" is already present, so the column is never duplicated.
   */
  private String[] addDataColumn(String[] columns) {
    for (String column : columns) {
      if ("_data".equals(column)) {
        return columns;
      }
    }
    columns = Arrays.copyOf(columns, columns.length + 1);
    columns[columns.length - 1] = "_data";
    return columns;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
    String[] columnNames = cursor.getColumnNames();
    projection = addDataColumn(columnNames);
    MatrixCursor matrixCursor = new MatrixCursor(projection, cursor.getCount());
    // Moves before the first row, so the loop reads every row even if the parent cursor's position
    // had moved.
    cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
      for (int i = 0; i < columnNames.length; ++i) {
        rowBuilder.add(cursor.getString(i));
      }
    }
    cursor.close();
    return matrixCursor;
  }

}
