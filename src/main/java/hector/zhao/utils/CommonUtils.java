/*
 * Lists directories and .mp3 files for a folder browser, and copies a percentage slice of a file's
 * bytes into a new .mp3 under the convert folder. getFileList and getFileSet turn a folder into
 * FileBean entries. They add a ".." entry pointing at the parent unless the folder is the storage
 * root. The list version filters and sorts through the shared filter and comparator; the set
 * version collects directories and .mp3 names with no defined order.
 */
package hector.zhao.utils;

import android.util.Log;

import hector.zhao.data.FileBean;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public class CommonUtils {
	private static final String TAG = "UTILS";
	
	/**
	 * Drops hidden entries and keeps every directory, but only files whose name ends in ".mp3";
	 * the check is case-sensitive, so "SONG.MP3" is dropped.
	 */
	public static final FileFilter filter = new FileFilter() {
		public boolean accept(File pathname) {
			if (pathname.isHidden())
				return false;

			return pathname.isDirectory() ? true : pathname.getName()
					.endsWith(".mp3");
		}
	};

	/**
	 * Names compare with String.compareTo, so "Zed" sorts before "abc", and a directory "b" sorts
	 * before a file "a.mp3".
	 */
	public static Comparator<File> comparator = new Comparator<File>() {
		public int compare(File object1, File object2) {
			// same type (file or dir): by name; otherwise directories first
			return (object1.isDirectory() ^ object2.isDirectory()) == false ? object1
					.getName().compareTo(object2.getName())
					: (object1.isDirectory() ? -1 : 1);
		}
	};

	/**
	 * Returns an empty list if the path is empty or is not an existing directory. Every entry gets
	 * bit rate 128000, sample rate 44100 and padding 0, whatever the file is.
	 */
	public static ArrayList<FileBean> getFileList(String path) {
		ArrayList<FileBean> result = new ArrayList<FileBean>();

		if (path.length() > 0) {
			File f = new File(path);
			if (f.exists() && f.isDirectory()) {
				File[] list = f.listFiles(filter);
				if(!path.equalsIgnoreCase(Constants.SDCARD_PATH)) {
					FileBean d = new FileBean();
					d.setName("..");
					// The parent is everything before the last slash; for example, "/sdcard/Music"
					// gives "/sdcard".
					d.setPath(f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/")));
					result.add(d);
				}
				if (list != null && list.length > 0) {
					Arrays.sort(list, comparator);
					FileBean temp = null;
					for (int i = 0; i < list.length; i++) {
						temp = new FileBean();
						temp.setName(list[i].getName());
						temp.setPath(list[i].getAbsolutePath());
						temp.setFile(list[i].isFile());
						temp.setBitRate(128000);
						temp.setSampleRate(44100);
						temp.setPadding(0);
						result.add(temp);
					}
					return result;
				}

			}
		}
		return result;
	}

	
	/**
	 * Unlike getFileList, this lists hidden entries too, and because the entries go into a
	 * HashSet, whether two of them collapse into one depends on FileBean's equals and hashCode.
	 */
	public static HashSet<FileBean> getFileSet(String path) {
		HashSet<FileBean> result = new HashSet<FileBean>();

		if (path.length() > 0) {
			File f = new File(path);
			if (f.exists() && f.isDirectory()) {
				File[] list = f.listFiles();
				if(!path.equalsIgnoreCase(Constants.SDCARD_PATH)) {
					FileBean d = new FileBean();
					d.setName("..");
					d.setPath(f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/")));
					result.add(d);
				}
				if (list != null && list.length > 0) {
					FileBean temp = null;
					
					for(int i = 0; i < list.length; i++) {
						if(list[i].isDirectory()) {
							temp = new FileBean();
							temp.setName(list[i].getName());
							temp.setPath(list[i].getAbsolutePath());
							temp.setFile(list[i].isFile());
							temp.setBitRate(128000);
							temp.setSampleRate(44100);
							temp.setPadding(0);
							result.add(temp);
						}
						
					}
					for (int i = 0; i < list.length; i++) {
						if(list[i].getName().endsWith(".mp3")) {
							temp = new FileBean();
							temp.setName(list[i].getName());
							temp.setPath(list[i].getAbsolutePath());
							temp.setFile(list[i].isFile());
							temp.setBitRate(128000);
							temp.setSampleRate(44100);
							temp.setPadding(0);
							result.add(temp);
						}
					}
					return result;
				}

			}
		}
		return result;
	}
	
	/**
	 * Copies the list through a HashSet, so duplicates collapse by FileBean equality and the
	 * result follows the set's iteration order, not the input order.
	 */
	public static ArrayList<FileBean> sortList(ArrayList<FileBean> fileList) {
		HashSet<FileBean> fileSet = new HashSet<FileBean>();
		
		for(FileBean element : fileList) {
			fileSet.add(element);
		}
		ArrayList<FileBean> newFileList = new ArrayList<FileBean>();
		
		for(FileBean element : fileSet) {
			newFileList.add(element);
		}
		return newFileList;
	}
	
	
	
	/**
	 * The percents are of the file's byte size, 0 to 100. For 1,000,000 bytes with 20 and 50:
	 * start 200000+10=200010, end 500000-1=499999, length 299989. Returns false when the source
	 * can't be read or the output can't be written.
	 */
	public static boolean mp3Trimmer(String filePath, String newName, float startPercent, float endPercent) {
		File sourceFile = new File(filePath);

		// get size of byte
		long byteSize = sourceFile.length();
		Log.d(TAG, "Size: " + byteSize);

		// calculate start, end, length
		int startPoint = (int) (byteSize * startPercent / 100);
		startPoint += 10;
		Log.d(TAG, "Start: " + startPoint);

		int endPoint = (int) (byteSize * endPercent / 100);
		// The first branch is taken only when endPercent exceeds 100, which caps the end at the
		// last byte.
		endPoint = (endPoint > byteSize) ? (int) (byteSize - 1) : endPoint - 1;
		Log.d(TAG, "End: " + endPoint);

		int length = endPoint - startPoint;
		// A start at or past the end gives length 0, which produces an empty output file.
		length = length > 0 ? length : 0;
		Log.d(TAG, "Length: " + length);

		File folder = new File(Constants.CONVERT_PATH);

		if (!folder.exists()) {
			// mkdir creates only the last directory, so the parent of CONVERT_PATH must already
			// exist.
			folder.mkdir();
		}
		// For newName "clip" this is "/sdcard/Converted/clip.mp3"; an existing file of that name
		// is overwritten by the output stream.
		File destinationFile = new File(Constants.CONVERT_PATH + newName
				+ Constants.COMPRESSION_FORMAT);

		try {
			destinationFile.createNewFile();
			FileInputStream fileInputStream = new FileInputStream(sourceFile);
			// The whole slice is held in memory at once.
			byte[] buffer = new byte[length];

			fileInputStream.skip(startPoint);
			fileInputStream.read(buffer, 0, length);

			FileOutputStream fileOutputStream = new FileOutputStream(
					destinationFile);
			fileOutputStream.write(buffer, 0, length);

			fileInputStream.close();
			fileOutputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Treats each array element as one bit, with the last element as the lowest bit, and only
	 * elements exactly equal to 1 count; for example, {1,0,1} gives 4+0+1=5.
	 */
	public static int getIntValueOfByte(byte[] byteArray) {
		int result = 0;

		for (int i = 0; i < byteArray.length; i++) {
			int increase = byteArray[byteArray.length - 1 - i];

			if (increase == 1) {
				result += Math.pow(2, i);
			}
		}
		return result;
	}
	/**
	 * Reads up to headerSize bytes from the stream's current position. If the stream is null, the
	 * read fails, or fewer bytes arrive, the rest of the returned array stays zero.
	 */
	public byte[] getFrame(int headerSize, FileInputStream fileInputStream) {
		byte[] frame = new byte[headerSize];

		if (fileInputStream != null) {
			try {
				fileInputStream.read(frame, 0, headerSize);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return frame;
	}
}
