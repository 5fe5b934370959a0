/*
 * Robolectric tests that drive MainActivity through its real views and check the outcome on the
 * shadow WebView, Toast and Activity. Each test builds a fresh activity, then clicks buttons,
 * calls menu and back handlers, or fires WebView page-start events by hand, since nothing really
 * loads. URLs are checked against a base built from the app's files directory, where the first
 * start copies the book's HTML pages. Some assertions read or set the activity's fields inlist,
 * currentpage and urls directly.
 */
package lanbeto.joshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		// setup() runs the activity from onCreate through resume, so the first-start copy and the
		// initial view states are in place before a test looks.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String book(MainActivity activity) {
		// The trailing slash lets page names be appended directly, as in book(a) +
		// "contents.html".
		return "file://" + activity.getFilesDir().getAbsolutePath() + "/lanbeto/joshan/";
	}

	private String lastUrl(MainActivity activity) {
		// Nothing actually loads under Robolectric, so the shadow records the URL last passed to
		// the WebView as the only trace of navigation.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Fires the page-start event as the WebView does when it begins loading url. */
	private void pageStarted(MainActivity activity, String url) {
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// Calls the client the activity registered on its WebView, so the activity reacts as if
		// that URL began loading; the favicon is null.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
	}

	private void assertShown(MainActivity activity, int id, boolean shown) {
		// Hidden means GONE, so a view left INVISIBLE fails this check.
		assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
	}

	private void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void firstStartCopiesTheBookAndShowsTheCover() {
		MainActivity activity = start();
		assertEquals("در حال نصب نرم افزار ...", ShadowToast.getTextOfLatestToast());
		File dir = new File(activity.getFilesDir(), "lanbeto/joshan");
		for (String name : new String[] {"index.html", "contents.html", "27961-100.html"}) {
			assertTrue(name, new File(dir, name).isFile());
		}
		assertShown(activity, R.id.imageView1, true);
		assertShown(activity, R.id.btnread, true);
		assertShown(activity, R.id.webview, false);
		assertShown(activity, R.id.navigator, false);
		assertShown(activity, R.id.btnreadbook, false);

		// Removing a copied file and starting again shows whether a second start reinstalls: the
		// toast count stays 1 and the file stays missing.
		assertTrue(new File(dir, "about.html").delete());
		start();
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(new File(dir, "about.html").exists());
	}

	@Test
	public void readOpensTheContentsFromTheCoverOrTheButton() {
		// The install button and the cover image must both open the contents page.
		for (int id : new int[] {R.id.btnread, R.id.imageView1}) {
			MainActivity activity = start();
			click(activity, id);
			assertEquals(book(activity) + "contents.html", lastUrl(activity));
			assertShown(activity, R.id.webview, true);
			assertShown(activity, R.id.imageView1, false);
			assertShown(activity, R.id.btnread, false);
			assertShown(activity, R.id.btnreadbook, true);
		}
	}

	@Test
	public void readBookLoadsTheFirstPage() {
		MainActivity activity = start();
		click(activity, R.id.btnread);
		click(activity, R.id.btnreadbook);
		assertEquals(book(activity) + "27961-1.html", lastUrl(activity));
	}

	@Test
	public void pageStartFollowsThePageShown() {
		MainActivity activity = start();
		pageStarted(activity, book(activity) + "contents.html");
		assertShown(activity, R.id.btnreadbook, true);
		assertShown(activity, R.id.navigator, false);

		// Set beforehand so the test can see a book page clear it.
		activity.inlist = true;
		// The number between "27961-" and ".html" becomes the current page (12 here); the "?t=n"
		// query does not affect it.
		pageStarted(activity, book(activity) + "27961-12.html?t=n");
		assertShown(activity, R.id.navigator, true);
		assertShown(activity, R.id.btnreadbook, false);
		assertEquals(12, activity.currentpage);
		assertEquals("12", ((EditText) activity.findViewById(R.id.text_page_num)).getText().toString());
		assertFalse(activity.inlist);

		// A page outside the book hides both controls but keeps the last page number.
		pageStarted(activity, book(activity) + "about.html");
		assertShown(activity, R.id.navigator, false);
		assertShown(activity, R.id.btnreadbook, false);
		assertEquals(12, activity.currentpage);
	}

	@Test
	public void nextAndPreviousStopAtTheEndsOfTheBook() {
		MainActivity activity = start();
		pageStarted(activity, book(activity) + "27961-12.html?t=n");
		// No page start is fired between the clicks, so the clicks themselves move the counter: 12
		// goes to 13, then back to 12 with "t=p".
		click(activity, R.id.button_next_page);
		assertEquals(book(activity) + "27961-13.html?t=n", lastUrl(activity));
		click(activity, R.id.button_prev_page);
		assertEquals(book(activity) + "27961-12.html?t=p", lastUrl(activity));

		// Page 100 is the last page: next there loads nothing, and prev on page 1 loads nothing,
		// so the last URL is still the one from the earlier prev click.
		pageStarted(activity, book(activity) + "27961-100.html?t=n");
		click(activity, R.id.button_next_page);
		pageStarted(activity, book(activity) + "27961-1.html");
		click(activity, R.id.button_prev_page);
		assertEquals(book(activity) + "27961-12.html?t=p", lastUrl(activity));
	}

	@Test
	public void goLoadsTheTypedPageWithinTheBook() {
		MainActivity activity = start();
		pageStarted(activity, book(activity) + "27961-100.html?t=n");
		EditText field = (EditText) activity.findViewById(R.id.text_page_num);
		// Typed value and expected page: in range loads as is, 250 clamps to 100, 0 to 1, and
		// non-numeric text falls back to 1.
		String[][] cases = {{"3", "3"}, {"250", "100"}, {"0", "1"}, {"x", "1"}};
		for (String[] typed : cases) {
			field.setText(typed[0]);
			click(activity, R.id.button_go);
			assertEquals(typed[0], book(activity) + "27961-" + typed[1] + ".html?t=n", lastUrl(activity));
		}
	}

	@Test
	public void backShowsTheContentsThenExits() {
		MainActivity activity = start();
		// From the cover, the first back press opens the contents page and marks the list as
		// shown.
		activity.onBackPressed();
		assertEquals(book(activity) + "contents.html", lastUrl(activity));
		assertTrue(activity.inlist);

		SecurityManager before = System.getSecurityManager();
		// The second back press is expected to call System.exit(0); this manager turns that into
		// an exception so the test JVM survives, while allowing every other permission check.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The activity must also have called finish.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuLoadsTheBookPagesAndOpensTheWebSites() {
		MainActivity activity = start();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(6, menu.size());
		int[] ids = {R.id.action_contents, R.id.action_info, R.id.action_about, R.id.action_lanbeto};
		String[] pages = {"contents.html", "bookinfo.html", "about.html", "lanbeto.html"};
		for (int i = 0; i < ids.length; i++) {
			assertTrue(activity.onOptionsItemSelected(menu.findItem(ids[i])));
			assertEquals(book(activity) + pages[i], lastUrl(activity));
		}
		// Loading the four local pages adds nothing to urls.
		assertTrue(activity.urls.isEmpty());

		int[] web = {R.id.action_hadithsoft, R.id.action_digital};
		String[] sites = {"http://www.publisher.example/",
				"http://www.library.example/n144.html?ref=android-moraghebat"};
		for (int i = 0; i < web.length; i++) {
			// The two web items hand their URL to an ACTION_VIEW intent instead of the WebView.
			activity.onOptionsItemSelected(menu.findItem(web[i]));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(sites[i], started.getDataString());
		}
		// Each web item starts exactly one intent, with none left over.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
