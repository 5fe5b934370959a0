/*
 * Hosts a single-screen reader that shows bundled HTML pages in a WebView. On first launch it
 * copies every top-level asset into a private folder, and all later pages load from that folder as
 * file URLs. The WebView client reads the page number from each loaded URL into currentpage and
 * shows or hides the page navigator. The next, previous and go buttons change currentpage and
 * reload the page. The back key switches between the contents page and exiting, using the inlist
 * flag.
 */
package lanbeto.joshan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class MainActivity extends Activity {
	/**
	 * Stays -1 until the WebView client parses a page number from a loaded book URL.
	 */
	public int currentpage = -1;
	public int bookid = 27961;
	public int minpage = 1;
	/**
	 * The next button and the go button keep currentpage within minpage..maxpage.
	 */
	public int maxpage = 100;
    /**
     * Sent as the t query value of each page URL: "n" for the next and go buttons, "p" for the
     * previous button.
     */
    public String param = "n";
	/**
	 * Every URL loaded through gotourl is pushed here; menu pages loaded directly are not.
	 */
	public Stack<String> urls = new Stack<String>();
	/**
	 * Set true by onBackPressed after it loads the contents page, and cleared whenever a book page
	 * starts loading. A second back press while still on the list therefore ends the activity.
	 */
	boolean inlist = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setDrawingCacheEnabled(false);
		File stat=new File(getFilesDir().getAbsolutePath()
				+ "/lanbeto/joshan/index.html");
		// The presence of index.html in the private folder marks a finished install, so the assets
		// are copied only when it is missing.
		boolean installed = stat.exists();
		
		final Button btnreadbook =(Button) findViewById(R.id.btnreadbook);

		if(!installed){
			Toast.makeText(this, "در حال نصب نرم افزار ...", Toast.LENGTH_LONG).show();			
			AssetManager assets = getAssets();

			try {
				// Lists only the root of the assets. Any IOException ends the copy loop silently,
				// leaving the install incomplete; the next launch retries while index.html is
				// still missing.
				List<String> items = Arrays.asList(assets.list(""));
			for (String s : items) {
				transferfile(s, getFilesDir().getAbsolutePath()
						+ "/lanbeto/joshan/");
				
			}
			} catch (IOException e) {
			}

		}

		btnreadbook.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v)
		    {
				gotourl("file://" + getFilesDir().getAbsolutePath()
						+ "/lanbeto/joshan/" + bookid + "-1.html");
		    }
		});
		btnreadbook.setVisibility(View.GONE);
		// پیدا کردن شماره صفحه جاری از روی +آدرس در نوار آدرس وب ویو
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LinearLayout paging = (LinearLayout) findViewById(R.id.navigator);
				// A URL without "27961-" is not a book page, so the navigator is hidden. The
				// read-book button is shown only for the contents page.
				if (!url.contains(bookid + "-")) {
					paging.setVisibility(View.GONE);
					Button btnreadbook =(Button) findViewById(R.id.btnreadbook);
					if (url.contains("contents")) {
						btnreadbook.setVisibility(View.VISIBLE);
					}
				} else {
					paging.setVisibility(View.VISIBLE);
					EditText text_page_num = (EditText) findViewById(R.id.text_page_num);
					// Takes the text between "27961-" and ".html" as the page number, so
					// ".../27961-12.html?t=n" gives 12. The query string after ".html" is ignored.
					currentpage = Integer
							.parseInt(url.substring(
									url.indexOf(bookid+ "-")+ (bookid+ "-").length(),
									url.indexOf(".html")));
					text_page_num.setText(Integer.toString(currentpage));
					Button btnreadbook =(Button) findViewById(R.id.btnreadbook);
					btnreadbook.setVisibility(View.GONE);
					// Any book page, even one reached by a link, resets the back-key state so that
					// back returns to the contents page.
					inlist = false;
					super.onPageStarted(view, url, favicon);
				}
			}
		});

		// تنظیم رفتار دکمه صفحه بعدی
		ImageButton button_next_page = (ImageButton) findViewById(R.id.button_next_page);
		button_next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				param = "n";
				// At maxpage the click does nothing. param is still set to "n".
				if (currentpage < maxpage) {
					currentpage++;
					gotocurrentpage();
				}
			}
		});

		// تنظیم رفتار دکمه صفحه قبلی
		ImageButton button_prev_page = (ImageButton) findViewById(R.id.button_prev_page);
		button_prev_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				param = "p";
				if (currentpage > minpage) {
					currentpage--;
					gotocurrentpage();
				}
			}
		});

//			تنظیم رفتار دکمه برو
		Button button_go = (Button)findViewById(R.id.button_go);
		button_go.setOnClickListener(new View.OnClickListener(){
				@Override
		    	public void onClick(View v) {
                		param = "n";
                    	EditText text_page_num = (EditText)findViewById(R.id.text_page_num);
                    	// Text that does not parse as an integer ends the handler without
                    	// navigating. Other values are clamped, so 150 becomes 100 and 0 becomes
                    	// 1.
                    	int page;
                    	try {
                    		page = Integer.parseInt(text_page_num.getText().toString());
                    	} catch (NumberFormatException e) {
                    		return;
                    	}
                    	if (page>maxpage){
                    		page =maxpage;
                    	}
                    	if (page<minpage){
                    		page =minpage;
                    	}
            			currentpage = page;
            			gotocurrentpage();
		    	}
		    	
		    });
		
		// Hides the start image and this button and shows the WebView on the contents page. The
		// image's click handler below does exactly the same.
		Button btnread = (Button)findViewById(R.id.btnread);
		btnread.setOnClickListener(new View.OnClickListener(){
				@Override
		    	public void onClick(View v) {
					gotourl("file://"	+ getFilesDir().getAbsolutePath()
							+ "/lanbeto/joshan/contents.html");
				    WebView webView = (WebView) findViewById(R.id.webview);
				    webView.setVisibility(View.VISIBLE);

				    ImageView imageview = (ImageView)findViewById(R.id.imageView1);
					imageview.setVisibility(View.GONE);

					Button btnread = (Button)findViewById(R.id.btnread);
					btnread.setVisibility(View.GONE);

					Button btnreadbook =(Button) findViewById(R.id.btnreadbook);
					btnreadbook.setVisibility(View.VISIBLE);

		    	}
		    	
		    });
		ImageView imageview = (ImageView)findViewById(R.id.imageView1);
		imageview.setOnClickListener(new View.OnClickListener(){
				@Override
		    	public void onClick(View v) {
					gotourl("file://"	+ getFilesDir().getAbsolutePath()
							+ "/lanbeto/joshan/contents.html");
				    WebView webView = (WebView) findViewById(R.id.webview);
				    webView.setVisibility(View.VISIBLE);

				    ImageView imageview = (ImageView)findViewById(R.id.imageView1);
					imageview.setVisibility(View.GONE);

					Button btnread = (Button)findViewById(R.id.btnread);
					btnread.setVisibility(View.GONE);

					Button btnreadbook =(Button) findViewById(R.id.btnreadbook);
					btnreadbook.setVisibility(View.VISIBLE);

		    	}
		    	
		    });

	}

	@Override
	public void onBackPressed() {
		// The first back press loads the contents page; a second press with no book page loaded in
		// between finishes the activity and ends the process.
		if (inlist){
			finish();
			System.exit(0);
		}
		else{
		gotourl("file://"	+ getFilesDir().getAbsolutePath()
				+ "/lanbeto/joshan/contents.html");
		inlist=true;
		}
	}

	private void gotocurrentpage() {
		// For example, currentpage 5 and param "p" give ".../lanbeto/joshan/27961-5.html?t=p".
		gotourl("file://"
				+ getFilesDir()
						.getAbsolutePath()
				+ "/lanbeto/joshan/"
				+ bookid+ "-" + currentpage+".html?t="+param);
	}
	private void gotourl(String url) {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(url);
		urls.push(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = true;
	    WebView webView = (WebView) findViewById(R.id.webview);
	    // The first four items load local pages straight into the WebView, bypassing gotourl and
	    // the urls stack. The last two hand a web address to an external viewer through
	    // ACTION_VIEW.
	    switch (item.getItemId()) {
	        case R.id.action_contents:
	        	webView.loadUrl("file://" + getFilesDir()
						.getAbsolutePath() + "/lanbeto/joshan/contents.html");
	            break;
	        case R.id.action_info:
	        	webView.loadUrl("file://" + getFilesDir()
						.getAbsolutePath() + "/lanbeto/joshan/bookinfo.html");
	        	break;
	        case R.id.action_about:
	        	webView.loadUrl("file://" + getFilesDir()
						.getAbsolutePath() + "/lanbeto/joshan/about.html");
	        	break;
	        case R.id.action_lanbeto:
	        	webView.loadUrl("file://" + getFilesDir()
						.getAbsolutePath() + "/lanbeto/joshan/lanbeto.html");
	        	break;
	        case R.id.action_hadithsoft:
	        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/"));
	        	startActivity(i);
	        	break;
	        case R.id.action_digital:
	        	i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/n144.html?ref=android-moraghebat"));
	        	startActivity(i);
	        	break;
	        default:
	            // Unknown items go to the superclass, whose result is returned.
	            ret = super.onOptionsItemSelected(item);
	        }
	    return ret;
	}
	
	/**
	 * Copies one asset file into todir under the same name. Any exception, such as for a name that
	 * is a folder, is swallowed, so that file is simply absent.
	 */
	private void transferfile (String fname, String todir){
		AssetManager assetManager = getAssets();
		try {
		    InputStream is = assetManager.open(fname);
		    // available() is taken as the whole asset length; read() may return fewer bytes than
		    // asked, so it is called until the buffer is full, and only the bytes read are written.
		    int size = is.available();
		    // Read the entire asset into a local byte buffer.
		    byte[] buffer = new byte[size];
		    int count = 0, n;
		    while (count < size && (n = is.read(buffer, count, size - count)) > 0) {
		    	count += n;
		    }
		    is.close();
		    // Write the entire asset to the app's private storage directory.
			File dir = new File(todir);
			// Creates the target folder and any missing parents before the file is opened for
			// writing.
			dir.mkdirs();
			File myFile = new File(dir,fname);
		    myFile.createNewFile();
		    FileOutputStream fOut = new FileOutputStream(myFile);
		    // Writes only the count bytes actually read, which may be fewer than size if the
		    // stream ended early.
		    fOut.write(buffer, 0, count);
		    fOut.close();
		
		} catch(Exception e) {
		}
	    }
		

}
