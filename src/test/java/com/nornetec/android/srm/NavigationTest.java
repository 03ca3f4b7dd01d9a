/*
 * Drives WebActivity's script bridge under Robolectric against a local backend. Document links
 * open the Excel and Word viewers, which render files the backend serves. Calls for loading,
 * reloading, history, closing and retry change the page or the screen that follows it. Each test
 * opens a WebActivity on the backend's main page and calls bridge methods with a JSON argument and
 * an empty callback name. It then checks the shadowed XWalkView, the activity's state or the next
 * started screen.
 */
package com.nornetec.android.srm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornetec.standin.AppBackendServer;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.XWalkView;

import java.io.ByteArrayOutputStream;

import static com.nornetec.android.srm.WebTestSupport.await;
import static com.nornetec.android.srm.WebTestSupport.backend;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.follow;
import static com.nornetec.android.srm.WebTestSupport.next;
import static com.nornetec.android.srm.WebTestSupport.open;
import static com.nornetec.android.srm.WebTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page navigation through the bridge (the Excel and Word viewers on documents the stand-in serves) and retry. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void excelAndWordLinksOpenViewersShowingTheServedDocuments() throws Exception {
        // Base URL of the local backend; relative page paths below are resolved against it.
        String base = backend();
        // Builds a one-sheet workbook in memory, so the viewer parses a real .xlsx whose sheet
        // Rooms holds Lake view in its first cell.
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            book.createSheet("Rooms").createRow(0).createCell(0).setCellValue("Lake view");
            book.write(xlsx);
        }
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("Check-in from noon");
            doc.write(docx);
        }
        WebActivity web = open(base + "/srm_hy/html/main.html");

        // The other: prefix with the served document's URL asks openWebView for a viewer, and the
        // .xlsx name is expected to lead to the Excel viewer.
        bridge(web).openWebView("{\"url\":\"other:" + AppBackendServer.addDocument("rooms.xlsx", xlsx.toByteArray()) + "\"}", "");
        ReadExcelActivity excel = follow(next(web));
        // text() ends each TextView's text with |, so the sheet name and the cell text together
        // read Rooms|Lake view.
        await("sheet shown", () -> text(excel.findViewById(R.id.llDocContent)).contains("Rooms|Lake view"));

        bridge(web).openWebView("{\"url\":\"other:" + AppBackendServer.addDocument("rules.docx", docx.toByteArray()) + "\"}", "");
        ReadWordActivity word = follow(next(web));
        await("text shown", () -> text(word.findViewById(R.id.llDocContent)).contains("Check-in from noon"));
    }

    @Test
    public void pageMovesThroughItsOwnHistoryAndBackToTheRoot() throws Exception {
        String base = backend();
        WebActivity web = open(base + "/srm_hy/html/main.html");
        XWalkView view = webView(web);

        // A path with no host is loaded against the current base, and web.getUrl() then reports
        // the full address.
        bridge(web).loadUrl("{\"url\":\"/srm_hy/html/login.html\"}", "");
        assertEquals(base + "/srm_hy/html/login.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(base + "/srm_hy/html/login.html", web.getUrl());

        // reload and refresh each reload the view once, so two invocations are expected.
        bridge(web).reload("{}", "");
        bridge(web).refresh("{}", "");
        await("two reloads", () -> shadowOf(view).getReloadInvocations() == 2);

        // onJsResult keeps the result field in the static callback object that is read here.
        bridge(web).onJsResult("{\"result\":\"saved\"}", "");
        assertEquals("saved", HyBird.mJavascriptCallback.getResult());

        // When the view has history, goBack steps back in it; when it has none, goBack finishes
        // the activity instead.
        shadowOf(view).setCanGoBack(true);
        bridge(web).goBack("{}", "");
        await("history back", () -> shadowOf(view).getGoBackInvocations() == 1);
        shadowOf(view).setCanGoBack(false);
        bridge(web).goBack("{}", "");
        await("page closed", web::isFinishing);

        WebActivity second = open(base + "/srm_hy/html/main.html");
        // backToRoot yes finishes this page and starts a new screen whose url extra is the login
        // page.
        bridge(second).closeWebView("{\"backToRoot\":\"yes\"}", "");
        assertTrue(second.isFinishing());
        assertEquals(base + "/srm_hy/html/login.html", next(second).getStringExtra("url"));
    }

    @Test
    public void retryOnTheFailureScreenReloadsThePage() throws Exception {
        WebActivity web = open(backend() + "/srm_hy/html/main.html");
        // Static fields carry over between tests in one run, so this flag is set explicitly before
        // the failure is reported.
        LoadingOrRetryActivity.isLive = false;
        bridge(web).loadFail("{}", "");
        LoadingOrRetryActivity retry = follow(next(web));

        // Retry finishes the failure screen and reloads the page it came from exactly once.
        retry.findViewById(R.id.btnRetry).performClick();

        assertTrue(retry.isFinishing());
        await("page reloaded", () -> shadowOf(webView(web)).getReloadInvocations() == 1);
    }

    /** The texts of a view tree, joined by "|". */
    static String text(View view) {
        // Any TextView, buttons included, contributes its text followed by |.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Children are visited in order, depth first. A view that is neither a TextView nor a
        // group adds nothing, so a tree without text gives an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
