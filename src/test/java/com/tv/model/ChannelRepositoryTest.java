/*
 * Exercises ChannelRepository's list parsing against a stub tvlist.xml read from the stubs.dir
 * folder, in plain XML and in its encoded form. It checks the static state the loaders leave
 * behind: the categories, the selected category index, all channels and the per-category lists.
 * loadCategoryXml runs before loadChannelXml on the same file, and the DIY loaders run after both,
 * since the later calls read or extend what the earlier ones stored. FileDownloadThread is checked
 * for which of its two message codes it sends.
 */
package com.tv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tv.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChannelRepositoryTest extends AppTest {

	static byte[] stubList() throws Exception {
		// stubs.dir is a system property given to the test run.
		return Files.readAllBytes(Paths.get(System.getProperty("stubs.dir"), "data", "tvlist.xml"));
	}

	File write(String name, byte[] data) throws Exception {
		// Files go to the application's cache folder under a fixed name, replacing any earlier
		// copy.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** The list's encoded form: bytes 0..11, the size in four bytes, then the data XOR 0x6c. */
	static byte[] encode(byte[] plain) {
		byte[] coded = new byte[plain.length + 16];
		for (int i = 0; i < 12; i++) {
			coded[i] = (byte) i;
		}
		for (int i = 0; i < 4; i++) {
			// The size is big-endian: for a 300-byte list the four bytes are 0, 0, 1 and 44.
			coded[12 + i] = (byte) (plain.length >> (24 - 8 * i));
		}
		for (int i = 0; i < plain.length; i++) {
			coded[16 + i] = (byte) (plain[i] ^ 0x6c);
		}
		return coded;
	}

	static List<String> names(List<Channel> channels) {
		List<String> names = new ArrayList<String>();
		for (Channel channel : channels) {
			names.add(channel.getChannelName());
		}
		return names;
	}

	@Test
	public void plainAndEncodedListsReadTheSame() throws Exception {
		// Both forms must give identical results, so the same assertions run on each.
		for (byte[] data : new byte[][] { stubList(), encode(stubList()) }) {
			String path = write("list.dat", data).getPath();
			// The id "3" is asked for and ends up at index 3, with 全部频道 put first and the lookback
			// category left out.
			List<Category> categories = ChannelRepository.loadCategoryXml(path, "3");
			List<Channel> channels = ChannelRepository.loadChannelXml(path, 0);
			assertEquals("全部频道 first, lookback left out", 7, categories.size());
			assertEquals("全部频道", ChannelRepository.getCategories().get(0).getName());
			assertEquals("the category asked for is selected", 3, ChannelRepository.getSelectedCategoryIndex());
			assertEquals(15, channels.size());
			assertEquals("0015", channels.get(14).getChannelNum());
			// getChannels takes a category index, here the one selected above.
			List<String> mv = names(ChannelRepository.getChannels(3, RuntimeEnvironment.getApplication()));
			assertEquals("[CCTV-5 体育, MV 精选一, MV 精选二]", mv.toString());
		}
	}

	@Test
	public void channelsWithoutUrlOrCategoryDoNotEndTheParse() throws Exception {
		String path = write("list.dat", stubList()).getPath();
		ChannelRepository.loadCategoryXml(path, "");
		List<String> all = names(ChannelRepository.loadChannelXml(path, 0));
		assertFalse("no URL: left out", all.contains("无源频道"));
		assertTrue("no category: listed after it", all.contains("无分类频道"));
		// The index found in the names list is used in getAllChannels, since both come from the
		// same load.
		Channel sports = ChannelRepository.getAllChannels().get(all.indexOf("乐视体育"));
		// Under the test SDK the letv link is dropped, leaving one URL; asking for index 1 then
		// gives an empty string instead of throwing.
		assertEquals("letv links need SDK 17 or lower", 1, sports.getChannelUrls().size());
		assertEquals("", sports.getChannelUrlAt(1));
	}

	@Test
	public void listWithoutStatusOkGivesNoChannels() throws Exception {
		// Only the status is changed, so the channel data is still there but rejected.
		String path = write("list.dat", new String(stubList(), StandardCharsets.UTF_8)
				.replace("<status>ok</status>", "<status>error</status>").getBytes(StandardCharsets.UTF_8)).getPath();
		assertEquals(0, ChannelRepository.loadChannelXml(path, 0).size());
		assertEquals(15, ChannelRepository.getAllChannels().size());
		// A missing file gives null, not an empty list.
		assertNull("no file, no list", ChannelRepository.loadChannelXml(path + ".missing", 0));
	}

	@Test
	public void diyListsBecomeCategories() throws Exception {
		// The DIY folder is a fixed path, and the finally block deletes both files so later tests
		// do not pick them up.
		File folder = new File("/mnt/sdcard/Diytvlist");
		folder.mkdirs();
		File txt = new File(folder, "我的频道.txt");
		File xml = new File(folder, "tvlist1.xml");
		try {
			// Text lines are a name and URLs separated by a comma, with # between sources; the
			// line without a comma yields no channel.
			Files.write(txt.toPath(), "甲台,http://a.example/1.m3u8#http://a.example/2.m3u8\nbad line\n乙台,http://b.example/1.m3u8\n"
					.getBytes(StandardCharsets.UTF_8));
			Files.write(xml.toPath(), ("<tvlist label=\"自选\"><tv><name>丙台</name><url>http://c.example/1.m3u8</url></tv>"
					+ "</tvlist>").getBytes(StandardCharsets.UTF_8));
			String path = write("list.dat", stubList()).getPath();
			ChannelRepository.loadCategoryXml(path, "diy2");
			ChannelRepository.loadChannelXml(path, 0);
			// XML lists are added first (index 7) and text lists after them (index 8), named by
			// the label attribute or the file name; diy2 selects the text list.
			ChannelRepository.loadDiyTvLists("diy2");
			ChannelRepository.loadDiyLists("diy2");
			List<Category> categories = ChannelRepository.getCategories();
			assertEquals(9, categories.size());
			assertEquals("自选", categories.get(7).getName());
			assertEquals("我的频道", categories.get(8).getName());
			assertEquals(8, ChannelRepository.getSelectedCategoryIndex());
			List<Channel> mine = ChannelRepository.getChannels(8, RuntimeEnvironment.getApplication());
			assertEquals("[甲台, 乙台]", names(mine).toString());
			// Channels from DIY lists get ids numbered from 2001.
			assertEquals("2001", mine.get(0).getChannelId());
			assertEquals("http://a.example/2.m3u8", mine.get(0).getChannelUrlAt(1));
			assertEquals("[丙台]", names(ChannelRepository.getChannels(7, RuntimeEnvironment.getApplication())).toString());
		} finally {
			txt.delete();
			xml.delete();
		}
	}

	@Test
	public void downloadReportsSuccessOnlyForMoreThan100Bytes() throws Exception {
		List<Integer> results = new ArrayList<Integer>();
		// Collects message codes on the main looper; runUntil lets that looper deliver them.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		};
		String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d.dat").getPath();
		// Each thread has its own success and failure codes, so the set of codes shows how each
		// ended: the list succeeds with 1, and the other two fail with 4 and 6 because their
		// bodies are 100 bytes or less.
		new FileDownloadThread("http://tv.tvonline.example/list/?type=1", file, handler, 1, 2).start();
		new FileDownloadThread("http://tv.tvonline.example/nothing", file + "2", handler, 3, 4).start();
		new FileDownloadThread("http://ip.tvonline.example/", file + "3", handler, 5, 6).start();
		assertTrue(runUntil(() -> results.size() == 3, 5000));
		assertTrue(results.toString(), results.containsAll(java.util.Arrays.asList(1, 4, 6)));
	}
}
