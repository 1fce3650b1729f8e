/*
 * Drives the home screen once, end to end, against the stub server. Start-up data is written to
 * the first_login file as a serialized FirstBean. A newer version on the server raises an update
 * dialog, and its positive button downloads a package and launches an install view. Tile four
 * opens the news page, and back must be pressed twice to finish. All steps share one activity and
 * run in order, each waiting on the previous background result.
 */
package com.gartezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.gartezo.android.activity.MainActivity;
import com.gartezo.android.activity.R;
import com.gartezo.android.activity.XiaofeiActivity;
import com.gartezo.android.entity.FirstBean;

import java.io.File;
import java.io.ObjectInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startKeepsStartUpDataOffersNewVersionAndOpensTiles() throws Exception {
		// The server must be running before the activity is built, because its start-up requests
		// begin during setup.
		StubHost.start();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// 启动数据存入 first_login
		final File file = main.getFileStreamPath("first_login");
		// The file is written off the main thread, so it is read only once it exists and has
		// content; an empty file would make readObject fail.
		StubHost.waitFor(() -> file.exists() && file.length() > 0);
		ObjectInputStream in = new ObjectInputStream(main.openFileInput("first_login"));
		FirstBean bean = (FirstBean) in.readObject();
		in.close();
		assertFalse(bean.getDataqy().isEmpty());
		assertFalse(bean.getDatadq().isEmpty());
		assertFalse(bean.getDataqd().isEmpty());

		// 服务器上的新版本: 弹出更新对话框, 按钮下载安装包并打开安装
		StubHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubHost.waitFor(() -> {
			Intent next = shadowOf(main).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		// The peek above leaves the intent queued; this call removes it, so the tile check below
		// sees the tile's own launch.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		main.findViewById(R.id.RelativeLayout4).performClick();
		assertEquals(XiaofeiActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 再按一次退出
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press must leave the activity running, and the second one right after it
		// finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
