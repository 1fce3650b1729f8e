/*
 * Follows the news tile from the home screen to one article. The fourth tile starts
 * XiaofeiActivity, whose list fills asynchronously with two rows from the stub server. Clicking
 * the first row starts XiaoFeiDetailActivity with the row's id extra, and that page puts the
 * article body into its WebView as data with a base URL.
 */
package com.gartezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.android.activity.MainActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.activity.XiaoFeiDetailActivity;
import com.gartezo.android.activity.XiaofeiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	// 消费动态: 列表, 点一行看正文
	@Test
	public void tileFourListsNewsAndOpensOne() throws Exception {
		StubHost.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.RelativeLayout4).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Robolectric records started activities without launching them, so the captured intent is
		// used to build the news page by hand.
		final XiaofeiActivity news = Robolectric.buildActivity(XiaofeiActivity.class, next).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.listview);
		StubHost.waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// The stub data holds exactly two news items; the first row shows the newest title and its
		// publish date.
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("网购退货须知：七日无理由退货", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2015-04-10", ((TextView) row.findViewById(R.id.pub_date)).getText().toString());

		// The position is also passed as the row id; the click handler turns the item into the
		// detail intent.
		list.performItemClick(row, 0, 0);
		next = shadowOf(news).getNextStartedActivity();
		assertEquals(XiaoFeiDetailActivity.class.getName(), next.getComponent().getClassName());
		// The first item carries id "2" in the stub data, passed as a string extra.
		assertEquals("2", next.getStringExtra("id"));
		XiaoFeiDetailActivity detail = Robolectric.buildActivity(XiaoFeiDetailActivity.class, next).setup().get();
		final WebView web = (WebView) detail.findViewById(R.id.webView);
		// The body arrives in the background, and the shadow reports null until
		// loadDataWithBaseURL has been called.
		StubHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("七日内退货"));
	}
}
