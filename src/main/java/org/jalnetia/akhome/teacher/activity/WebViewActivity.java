/*
 * Hosts a web page named by the "menuItem" extra, titled first with the menu title and then with
 * the loaded page's title. Links containing "/msg?uid=" are intercepted to open ChatActivity for
 * that uid. Other links load in the same WebView. finish is overridden so both the back key and
 * the top-left image step back through page history, unless the "Directback" extra asks to close
 * at once.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.bean.MenuItem;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.UserService;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class WebViewActivity extends MyActivity {

	private WebView webView;
	private View topLeft;
	private TextView title;
	private Intent backintent;
	private MenuItem menuItem;
	private UserService userService;
	private boolean directBack = false;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		userService = new UserService(this);
		
		topLeft = findViewById(R.id.topbar_left_img);
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.web);
		menuItem = (MenuItem) this.getIntent().getExtras()
				.getSerializable("menuItem");
		directBack = this.getIntent().getExtras()
				.getBoolean("Directback", false);

		topLeft.setBackgroundResource(R.drawable.goback);
		title.setText(menuItem.getTitle());
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);

		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean rt = true;
				if (url.contains("/msg?uid=")) {
					try {
						// Takes the uid value up to the next "&". For example,
						// ".../msg?uid=abc&x=1" gives "uid=abc&x=1", then "uid=abc", then "abc". A
						// malformed value throws, the exception is caught, no chat opens, and true
						// is still returned, so the page stays put.
						String uid = url.substring(url.indexOf("uid=")).split(
								"&")[0].split("=")[1];
						User user = userService.find(uid);
						// If the uid is unknown locally, a placeholder user is created whose name
						// is the uid itself.
						if (user == null) {
							user = new User();
							user.setUid(uid);
							user.setName(uid);
						}
						Intent intent = new Intent();
						intent.setClass(WebViewActivity.this, ChatActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Non-chat links are loaded inside this WebView rather than handed to another
					// app.
					view.loadUrl(url);
					rt = false;
				}
				return rt;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The "发现" page keeps a fixed title. Other pages show the loaded document's title.
				if (menuItem.getTitle().equals("发现")) {
					title.setText("发现");
				} else {
					title.setText(view.getTitle());
				}
				if (webView.canGoBack()) {
					topLeft.setBackgroundResource(R.drawable.goback); // 显示返回箭头
				}
			}
		});

		webView.setBackgroundColor(Color.TRANSPARENT); // 设置网页的背景颜色
		// 透明
		webView.loadUrl(menuItem.getOnlineurl());// 嵌套网页

	}
	
	@Override
	public void finish() {
		// Goes one page back while history exists. Only with Directback set, or on the first page,
		// does the activity actually close.
		if (webView.canGoBack() && !directBack) {
			webView.goBack();
		} else {
			super.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through finish. Other keys return false, so they are not
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}


}
