/*
 * Tests UpdateManager's version check and download. The product name set through ShadowBuild gives
 * a different outcome of the check for each test, and starting the activity runs the check, which
 * may show a dialog. The download helper calls startDownload directly with a chosen md5. It then
 * waits for progressDialog to be cleared, which marks the end of the download whether or not it
 * succeeded.
 */
package com.tv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.tv.AppTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class UpdateManagerTest extends AppTest {

	static File apk() {
		// The package is written as online.apk in external storage, and the tests look for it
		// there.
		return new File(Environment.getExternalStorageDirectory(), "online.apk");
	}

	AlertDialog updateDialog(String pid) {
		ShadowBuild.setProduct(pid);
		start("Hi3716C");
		// Waits up to 3 s; null comes back when no dialog appears.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void noDialogWhenServedVersionIsNotNewer() {
		assertNull(updateDialog("current"));
	}

	@Test
	public void action1AsksThenDownloadsAndInstallsOnConfirm() {
		AlertDialog ask = updateDialog("ask");
		assertTrue(shadowOf(ask).getMessage().toString().contains("发现新版本:2.0\n新增回看频道\n是否更新"));
		assertEquals("暂不更新", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Confirming downloads the package and then asks a second question before installing.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask, 5000));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否安装新的应用", shadowOf(done).getMessage().toString());
		assertTrue(apk().exists());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		// The install intent views the file with the package-archive MIME type, and the activity
		// finishes after sending it.
		Intent install = shadowOf(tv).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getPath(), install.getData().getPath());
		assertFalse(done.isShowing());
		assertTrue(tv.isFinishing());
	}

	@Test
	public void action2InstallsWithoutAsking() {
		AlertDialog force = updateDialog("force");
		// The forced dialog hides its negative button; once it is confirmed the install starts
		// with no second question, and the progress dialog stays the latest one.
		assertEquals("no way to say no", View.GONE, force.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> shadowOf(tv).peekNextStartedActivity() != null, 5000));
		assertEquals(apk().getPath(), shadowOf(tv).getNextStartedActivity().getData().getPath());
		assertTrue("no install question", ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	UpdateManager download(String md5) {
		UpdateManager updater = new UpdateManager(tv, "com.noname.livetv", "http://uapk.tvonline.example", "online.apk", "ver.json");
		// apkMd5 is set before startDownload so that it is compared against this download.
		updater.apkMd5 = md5;
		// A fresh progressDialog is supplied, so its reset to null can signal the end.
		updater.progressDialog = new ProgressDialog(tv);
		updater.startDownload("http://uapk.tvonline.example/online.apk");
		assertTrue("the progress ends", runUntil(() -> updater.progressDialog == null, 5000));
		return updater;
	}

	@Test
	public void failedDownloadsEndTheProgressWithoutInstalling() {
		start("Hi3716C");
		// A checksum that does not match the downloaded file leaves no package behind.
		download("0123456789abcdef0123456789abcdef");
		assertFalse("another md5 is discarded", apk().exists());
		// A directory at the target path makes writing fail, so no install intent is ever sent.
		assertTrue(apk().mkdirs());
		download("");
		assertTrue("a package that cannot be written", apk().isDirectory());
		assertNull(shadowOf(tv).getNextStartedActivity());
	}
}
