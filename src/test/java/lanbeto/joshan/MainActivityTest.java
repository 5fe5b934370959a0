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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String book(MainActivity activity) {
		return "file://" + activity.getFilesDir().getAbsolutePath() + "/lanbeto/joshan/";
	}

	private String lastUrl(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Fires the page-start event as the WebView does when it begins loading url. */
	private void pageStarted(MainActivity activity, String url) {
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
	}

	private void assertShown(MainActivity activity, int id, boolean shown) {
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

		assertTrue(new File(dir, "about.html").delete());
		start();
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(new File(dir, "about.html").exists());
	}
}
