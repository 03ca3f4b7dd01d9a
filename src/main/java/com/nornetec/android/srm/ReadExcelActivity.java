/*
 * Reads a workbook with Apache POI into an ordered map from sheet name to rows of displayed cell
 * text. It then builds one bold title and one TableLayout per sheet, in workbook order. parse and
 * show must agree on the map's shape, Map<String, List<List<String>>>, because show casts to it.
 */
package com.nornetec.android.srm;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nornetec.android.srm.utils.QTools;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows each sheet of an .xls or .xlsx file as a table of its cells' displayed text.
 */
public class ReadExcelActivity extends ReadDocumentActivity {

    @Override
    protected Object parse(File file) throws Exception {
        Map<String, List<List<String>>> sheets = new LinkedHashMap<>();
        // Opens the file read-only with no password, and WorkbookFactory picks the .xls or .xlsx
        // reader from the file's content.
        Workbook workbook = WorkbookFactory.create(file, null, true);
        try {
            DataFormatter formatter = new DataFormatter();
            // The sheet iterator only yields rows that exist in the file, so gaps between rows
            // close up.
            for (Sheet sheet : workbook) {
                List<List<String>> rows = new ArrayList<>();
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    // getLastCellNum is one past the last cell index, or -1 for a row without
                    // cells, which gives an empty list. Cells missing in between come back null
                    // and format as an empty string, so columns stay aligned.
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        // DataFormatter gives the text the spreadsheet would display, e.g. 0.5 in
                        // a percent-formatted cell gives "50%".
                        cells.add(formatter.formatCellValue(row.getCell(i)));
                    }
                    rows.add(cells);
                }
                sheets.put(sheet.getSheetName(), rows);
            }
        } finally {
            // Closing in finally releases the file even when parsing fails partway.
            workbook.close();
        }
        return sheets;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void show(Object document, LinearLayout content) {
        // 6 dp in pixels, and sheet titles get twice this above them to separate the sheets.
        int padding = QTools.dip2px(this, 6);
        for (Map.Entry<String, List<List<String>>> sheet : ((Map<String, List<List<String>>>) document).entrySet()) {
            TextView name = new TextView(this);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setPadding(padding, padding * 2, padding, padding);
            name.setText(sheet.getKey());
            content.addView(name);

            TableLayout table = new TableLayout(this);
            // The grey table background shows through each white cell's 1 px top and left margins,
            // which draws the grid lines.
            table.setBackgroundColor(Color.LTGRAY);
            for (List<String> cells : sheet.getValue()) {
                TableRow row = new TableRow(this);
                for (String value : cells) {
                    TextView cell = new TextView(this);
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setTextColor(Color.BLACK);
                    cell.setPadding(padding, padding, padding, padding);
                    cell.setText(value);
                    TableRow.LayoutParams params = new TableRow.LayoutParams();
                    params.setMargins(1, 1, 0, 0);
                    row.addView(cell, params);
                }
                table.addView(row);
            }
            content.addView(table);
        }
    }
}
