/*
 * Drives MainActivity under Robolectric through each report screen and checks the lists, the PDF
 * viewer and the downloads against a backend served at API.BASE_URL. The signed-in tests set up an
 * account before launch. Each test then opens a list with reportsTab and waits for its rows with
 * rows, and taps a row. assertViewer reads the URL the viewer's WebView was asked to load and
 * fetches it for real. assertDownloaded waits for the app's download toast, then compares the
 * saved file byte for byte with a fresh fetch of the same backend URL. The screens load
 * asynchronously, so every check after a tap polls with await rather than asserting at once.
 */
package com.synolor.youngplus;

import static com.synolor.youngplus.AppDriver.await;
import static com.synolor.youngplus.AppDriver.awaitScreen;
import static com.synolor.youngplus.AppDriver.click;
import static com.synolor.youngplus.AppDriver.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.BaseFragment;
import com.synolor.youngplus.fragment.COVID19ReportFragment;
import com.synolor.youngplus.fragment.DrugReportFragment;
import com.synolor.youngplus.fragment.GetCOVID19ReportStep1Fragment;
import com.synolor.youngplus.fragment.GetCOVID19ReportStep2Fragment;
import com.synolor.youngplus.fragment.InbodyImageFragment;
import com.synolor.youngplus.fragment.InbodyReportFragment;
import com.synolor.youngplus.fragment.PDFViewerFragment;
import com.synolor.youngplus.fragment.ReportsFragment;
import com.synolor.youngplus.fragment.TestReportFragment;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

/**
 * The report jobs through MainActivity against the replacement backend and its seeded reports:
 * InBody images, drug and test report PDFs, with and without signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void inbodyReportOpensAndDownloadsItsImage() throws Exception {
        // Signing in comes before launch so the activity starts with that session; the same order
        // holds in every signed-in test here.
        AppDriver.signedIn();
        MainActivity main = AppDriver.launch();
        reportsTab(main, R.id.report_inbody);
        RecyclerView list = rows(awaitScreen(main, InbodyReportFragment.class), 2);
        // Expected titles are dates counted back from today, so the seeded reports must be dated
        // relative to the run; the newer report (30 days back) is listed above the older one (90
        // days back).
        assertRow(list.getChildAt(0), R.id.report_title, LocalDate.now().minusDays(30).toString());
        assertRow(list.getChildAt(1), R.id.report_title, LocalDate.now().minusDays(90).toString());

        list.getChildAt(0).performClick();
        final View image = awaitScreen(main, InbodyImageFragment.class).getView();
        // The image loads asynchronously; waiting for the PhotoView's drawable keeps the download
        // tap from racing the first load.
        await("the report image", () -> ((PhotoView) image.findViewById(R.id.photoView)).getDrawable() != null);
        // The top bar's right text starts the download; for InBody the saved file keeps the
        // server's file name.
        click(image, R.id.right_text);
        assertDownloaded(API.BASE_URL + "files/inbody_1.png", "inbody_1.png");
    }

    @Test
    public void drugReportOpensInTheViewerAndDownloadsItsPdf() throws Exception {
        AppDriver.signedIn();
        MainActivity main = AppDriver.launch();
        reportsTab(main, R.id.report_medicine);
        RecyclerView list = rows(awaitScreen(main, DrugReportFragment.class), 2);
        assertRow(list.getChildAt(0), R.id.report_title, "藥物基因報告");
        // Row 0 is the newer drug report, dated 14 days back.
        assertRow(list.getChildAt(0), R.id.report_date, LocalDate.now().minusDays(14).toString());
        assertRow(list.getChildAt(1), R.id.report_title, "藥物敏感報告");

        list.getChildAt(0).performClick();
        // Tapping a PDF row pushes the viewer rather than opening the file directly.
        View viewer = assertViewer(main, "drug_1.pdf");
        click(viewer, R.id.right_text);
        assertDownloaded(API.BASE_URL + "files/drug_1.pdf", "drug_1.pdf");
    }

    @Test
    public void testReportsOfTheSignedInUser() throws Exception {
        // A fresh account has none: the backend's refusal is shown and the screen left.
        AppDriver.signedIn();
        MainActivity fresh = AppDriver.launch();
        reportsTab(fresh, R.id.report_covid_19);
        // The list screen is pushed first, and only after the backend answers with no records is
        // it removed; that is why the await below checks both the toast and the top screen.
        awaitScreen(fresh, COVID19ReportFragment.class);
        await("the refusal", () -> "查無紀錄".equals(ShadowToast.getTextOfLatestToast())
                && !(AppDriver.top(fresh) instanceof COVID19ReportFragment));

        // The seeded user has two, each opening the viewer; its download is named by title and date.
        JSONObject login = AppDriver.post(API.API_LOGIN, "username", "demo@young.example", "userpass", "123456", "token", "");
        // Stores the seeded user's ID from the login response's data.ID, so the next launch runs
        // as that user instead of the fresh account.
        new User(RuntimeEnvironment.getApplication()).setUserId(login.getJSONObject("data").getString("ID"));
        MainActivity main = AppDriver.launch();
        reportsTab(main, R.id.report_covid_19);
        RecyclerView list = rows(awaitScreen(main, COVID19ReportFragment.class), 2);
        // Computed once so the row check and the expected download name use the same day, two days
        // back.
        String date = LocalDate.now().minusDays(2).toString();
        assertRow(list.getChildAt(0), R.id.report_title, "COVID-19 檢測報告");
        assertRow(list.getChildAt(0), R.id.report_date, date);
        list.getChildAt(0).performClick();
        View viewer = assertViewer(main, "covid_1.pdf");
        click(viewer, R.id.right_text);
        // Unlike the drug and InBody downloads, this one is named "<title> <date>.pdf", e.g.
        // "COVID-19 檢測報告 " followed by the date above and ".pdf", and not by the server's
        // covid_1.pdf.
        assertDownloaded(API.BASE_URL + "files/covid_1.pdf", "COVID-19 檢測報告 " + date + ".pdf");
    }

    @Test
    public void testReportsWithoutSigningIn() throws Exception {
        // No signedIn call here: this path needs only a phone number and the first four characters
        // of an ID card.
        MainActivity main = AppDriver.launch();
        click(main.getWindow().getDecorView(), R.id.test_report);
        View step1 = awaitScreen(main, GetCOVID19ReportStep1Fragment.class).getView();

        // A short phone or an empty ID is refused on the screen.
        type(step1, R.id.register_phone, "912345");
        // The ID part is valid here, so only the 6-digit phone can cause the refusal.
        type(step1, R.id.register_code, "A123");
        click(step1, R.id.register_next);
        assertEquals("手機號碼不正確", ShadowToast.getTextOfLatestToast());
        // Eight digits pass the phone check; the empty ID is now the only fault.
        type(step1, R.id.register_phone, "91234567");
        type(step1, R.id.register_code, "");
        click(step1, R.id.register_next);
        assertEquals("身份證前4位不能為空", ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves step 1.
        assertTrue(AppDriver.top(main) instanceof GetCOVID19ReportStep1Fragment);

        // The phone and the ID card's first four characters give the report sources.
        type(step1, R.id.register_code, "A123");
        click(step1, R.id.register_next);
        // Exactly one source is expected for this phone and ID.
        RecyclerView sources = rows(awaitScreen(main, GetCOVID19ReportStep2Fragment.class), 1);
        assertRow(sources.getChildAt(0), R.id.title, "COVID-19 檢測報告");

        // A source lists its reports through its api, each opening the viewer.
        sources.getChildAt(0).performClick();
        BaseFragment reports = awaitScreen(main, ReportsFragment.class);
        RecyclerView list = rows(reports, 2);
        // The list screen's top bar carries the source's title.
        assertRow(reports.getView().findViewById(R.id.simpleTopBar), R.id.title, "COVID-19 檢測報告");
        // The second row is the older report, 40 days back, and it maps to covid_2.pdf.
        assertRow(list.getChildAt(1), R.id.report_date, LocalDate.now().minusDays(40).toString());
        list.getChildAt(1).performClick();
        assertViewer(main, "covid_2.pdf");
    }

    @Test
    public void testReportsByAccountOpenInTheViewer() throws Exception {
        MainActivity main = AppDriver.launch();
        // Opens the test report list straight from the account string, without signing in.
        main.toTestReport("85291234567");
        RecyclerView list = rows(awaitScreen(main, TestReportFragment.class), 1);
        assertRow(list.getChildAt(0), R.id.report_title, "血液檢測報告");
        list.getChildAt(0).performClick();
        assertViewer(main, "test_1.pdf");
    }

    /** Opens home's reports tab and taps the report type. */
    private static void reportsTab(MainActivity main, int type) {
        View root = main.getWindow().getDecorView();
        // The home layout may not be inflated right after launch, so the tab is looked up until it
        // exists.
        await("home", () -> root.findViewById(R.id.tab_2) != null);
        click(root, R.id.tab_2);
        // The report type buttons are in the layout before the tab is shown; isShown waits for the
        // reports tab to be visible.
        await("the reports tab", () -> root.findViewById(type).isShown());
        click(root, type);
    }

    /** Waits for the screen's list to show that many rows, each with its thumbnail. */
    private static RecyclerView rows(BaseFragment screen, int count) {
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        await(count + " rows", () -> {
            // The adapter's count and the laid-out child count must both equal count; an adapter
            // can report its items before the RecyclerView has created their views.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() != count || list.getChildCount() != count) return false;
            for (int i = 0; i < count; i++) {
                ImageView icon = list.getChildAt(i).findViewById(R.id.report_icon);
                // Rows without a report_icon view pass; rows with one wait until its thumbnail
                // drawable has been set.
                if (icon != null && icon.getDrawable() == null) return false;
            }
            return true;
        });
        return list;
    }

    private static void assertRow(View row, int id, String text) {
        // The view found by id is cast to TextView; an id missing from the row fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(text, ((TextView) row.findViewById(id)).getText().toString());
    }

    /** Checks the viewer asks its WebView for the report's page, and that the backend serves it. */
    private static View assertViewer(MainActivity main, String pdf) throws Exception {
        View viewer = awaitScreen(main, PDFViewerFragment.class).getView();
        // Robolectric's WebView shadow renders nothing and only records the URL passed to it, so
        // the viewer is checked through that URL.
        String url = shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(API.BASE_URL + "viewer/" + pdf, url);
        // The viewer page is fetched for real and must reference the PDF under /files/, which ties
        // the viewer URL to the file that exists.
        assertTrue(new String(fetch(url), "UTF-8").contains("/files/" + pdf));
        return viewer;
    }

    /** Waits for the download under that name, holding the bytes the backend serves at url. */
    private static void assertDownloaded(String url, String name) throws Exception {
        // The app saves into its own external Downloads directory, so the file is located there by
        // the given name.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // The download counts as finished when the latest toast names this exact absolute path; a
        // toast for another file keeps the wait going.
        await("the download", () -> ("已下載至 " + file.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        // Compares against a fresh fetch of the same URL, so the test holds whatever bytes the
        // backend seeds.
        assertArrayEquals(fetch(url), Files.readAllBytes(file.toPath()));
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        }
    }
}
