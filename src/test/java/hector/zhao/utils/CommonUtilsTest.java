/*
 * Checks the static helpers directly on a test folder of mixed entries. It covers listing order
 * and filters, the path-keyed set and sort, byte-range trimming into the Converted folder, and
 * reads of bits and frame headers.
 */
package hector.zhao.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hector.zhao.SdCard;
import hector.zhao.data.FileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	private File dir;
	/**
	 * This is read when the test object is built, so removeFolder deletes the Converted folder
	 * only when a test created it.
	 */
	private final boolean converted = new File(Constants.CONVERT_PATH).exists();

	@Before
	public void makeFolder() throws Exception {
		dir = SdCard.folder("mp3trimmer-utils-test");
		new File(dir, "b folder").mkdir();
		new File(dir, "A folder").mkdir();
		new File(dir, ".hidden").mkdir();
		SdCard.mp3(dir, "tune.mp3", null, null, null);
		SdCard.mp3(dir, "Loud.mp3", null, null, null);
		SdCard.mp3(dir, ".secret.mp3", null, null, null);
		SdCard.mp3(dir, "notes.txt", null, null, null);
		// A directory named like an mp3 shows that the folder check comes before the extension
		// check.
		new File(dir, "x.mp3").mkdir();
	}

	@After
	public void removeFolder() {
		SdCard.remove(dir);
		new File(Constants.CONVERT_PATH, "mp3trimmer-test.mp3").delete();
		if (!converted)
			new File(Constants.CONVERT_PATH).delete();
	}

	private static String names(Iterable<FileBean> list) {
		String names = "";
		for (FileBean bean : list)
			names += bean.getName() + (bean.isFile() ? "" : "/") + " ";
		return names.trim();
	}

	@Test
	public void listsFoldersFirstThenMp3FilesWithTheParentRow() {
		ArrayList<FileBean> list = CommonUtils.getFileList(dir.getPath() + "/");
		// Hidden entries and notes.txt are dropped. Folders come first in case-insensitive order,
		// with x.mp3 among them, then the mp3 files, so index 5 is tune.mp3.
		assertEquals("../ A folder/ b folder/ x.mp3/ Loud.mp3 tune.mp3", names(list));
		// The parent row's path is the folder's parent, without a trailing slash.
		assertEquals("/sdcard", list.get(0).getPath());
		assertEquals(dir.getPath() + "/tune.mp3", list.get(5).getPath());
		assertEquals(128000, list.get(5).getBitRate());
	}

	@Test
	public void theSdCardRootHasNoParentRowAndAMissingFolderNoRows() {
		ArrayList<FileBean> root = CommonUtils.getFileList(Constants.SDCARD_PATH);
		assertFalse(names(root).startsWith("../"));
		// contains works with a bare bean because FileBean equality compares paths only.
		assertTrue(root.contains(bean(dir.getPath())));
		assertEquals(0, CommonUtils.getFileList(dir.getPath() + "/missing/").size());
	}

	private static FileBean bean(String path) {
		FileBean bean = new FileBean();
		bean.setPath(path);
		return bean;
	}

	@Test
	public void fileSetHoldsFoldersAndMp3NamesOnceEach() {
		HashSet<FileBean> set = CommonUtils.getFileSet(dir.getPath());
		// Unlike getFileList, the set keeps hidden entries such as .secret.mp3, but it still
		// leaves out notes.txt.
		assertEquals(8, set.size());
		assertTrue(set.contains(bean(dir.getPath() + "/x.mp3")));
		assertTrue(set.contains(bean(dir.getPath() + "/.secret.mp3")));
		assertFalse(set.contains(bean(dir.getPath() + "/notes.txt")));
	}

	@Test
	public void sortListDropsEntriesOfTheSamePath() {
		ArrayList<FileBean> list = new ArrayList<FileBean>(Arrays.asList(bean("/a"), bean("/b"), bean("/a")));
		assertEquals(2, CommonUtils.sortList(list).size());
	}

	@Test
	public void trimmerWritesTheBytesBetweenThePercents() throws Exception {
		byte[] source = new byte[1000000];
		for (int i = 0; i < source.length; i++)
			source[i] = (byte) (i % 251);
		File file = new File(dir, "long.mp3");
		Files.write(file.toPath(), source);
		CommonUtils.mp3Trimmer(file.getPath(), "mp3trimmer-test", 20, 50);
		byte[] trimmed = Files.readAllBytes(new File(Constants.CONVERT_PATH, "mp3trimmer-test.mp3").toPath());
		// 20% of 1,000,000 is 200000, and adding 10 gives the first byte, 200010. 50% less one
		// gives the exclusive end, 499999.
		assertArrayEquals(Arrays.copyOfRange(source, 200010, 499999), trimmed);

		CommonUtils.mp3Trimmer(file.getPath(), "mp3trimmer-test", 50, 50);
		// Equal percents put the start, 500010, past the end, 499999, and the output is empty.
		assertEquals(0, new File(Constants.CONVERT_PATH, "mp3trimmer-test.mp3").length());

		try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
			big.setLength(1 << 25);
		}
		CommonUtils.mp3Trimmer(file.getPath(), "mp3trimmer-test", 75, 100);
		// At 2^25 bytes, length times 75 exceeds Integer.MAX_VALUE. The expected 33554431 -
		// 25165834 = 8388597 bytes holds only if the split is computed without int overflow.
		assertEquals((1 << 25) - 1 - ((1 << 25) * 3 / 4 + 10), new File(Constants.CONVERT_PATH, "mp3trimmer-test.mp3").length());
	}

	@Test
	public void readsHeaderBits() throws Exception {
		// Bits are read most significant first, so 1,0,1 gives 4+0+1 = 5.
		assertEquals(5, CommonUtils.getIntValueOfByte(new byte[] { 1, 0, 1 }));
		try (FileInputStream in = new FileInputStream(new File(dir, "tune.mp3"))) {
			assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFB, 0 }, new CommonUtils().getFrame(3, in));
		}
		// With a null stream, getFrame still returns a zeroed array of the requested length.
		assertArrayEquals(new byte[2], new CommonUtils().getFrame(2, null));
	}
}
