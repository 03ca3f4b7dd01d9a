/*
 * Extracts the plain text of a Word file with Apache POI and shows it in one selectable TextView.
 * The file name picks the reader: a lower-cased name ending in "docx" uses the XWPF extractor, and
 * any other name uses the binary WordExtractor.
 */
package com.nornetec.android.srm;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetec.android.srm.utils.QTools;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shows the text of a .doc or .docx file (tables as tab-separated lines).
 */
public class ReadWordActivity extends ReadDocumentActivity {

    @Override
    protected Object parse(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            // Only the name decides, so a .docx file under another extension goes to the binary
            // reader, and its exception ends up in the status line.
            if (file.getName().toLowerCase().endsWith("docx")) {
                XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(in));
                try {
                    return extractor.getText();
                } finally {
                    extractor.close();
                }
            }
            // Reached for every name that does not end in docx.
            WordExtractor extractor = new WordExtractor(in);
            try {
                return extractor.getText();
            } finally {
                extractor.close();
            }
        } finally {
            // The input stream is closed after the extractor in both branches, also when
            // extraction throws.
            in.close();
        }
    }

    @Override
    protected void show(Object document, LinearLayout content) {
        // 12 dp of padding on every side of the text.
        int padding = QTools.dip2px(this, 12);
        TextView text = new TextView(this);
        text.setTextColor(Color.BLACK);
        text.setPadding(padding, padding, padding, padding);
        text.setTextIsSelectable(true);
        text.setText((String) document);
        content.addView(text);
    }
}
