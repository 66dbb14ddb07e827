/*
 * Hands out file paths for named cache files inside one directory. Each getter builds dirPath plus
 * a fixed .dat name, makes sure the parent directories exist and marks the file for deletion when
 * the JVM exits. The getters only prepare the location; the file itself is created by whoever
 * writes to the returned path. saveImage stores bitmaps as JPEG under an image subdirectory
 * through the same helper, and deleteCache removes the whole directory tree.
 */
package com.gt.yahoo.auctions.util;

import android.graphics.Bitmap;

import com.gt.common.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheUtil {
	/**
	 * Root directory under which every cache file and the image subdirectory are placed.
	 */
	private String dirPath;

	public CacheUtil(String dirPath) {
		this.dirPath = dirPath;
	}

	/**
	 * Every getter below follows the same steps and differs only in the file name; calling one
	 * repeatedly does not recreate or empty an existing file.
	 */
	public String getHotCachePath() {
		String filePath = dirPath + "/hot.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getClosingCachePath() {
		String filePath = dirPath + "/closing.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getBookmarkCachePath() {
		String filePath = dirPath + "/bookmark.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getListingCachePath() {
		String filePath = dirPath + "/listing.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getCategoryCachePath() {
		String filePath = dirPath + "/category.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getSearchCachePath() {
		String filePath = dirPath + "/search.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getAboutmeCachePath() {
		String filePath = dirPath + "/aboutme.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getWatchlistCachePath() {
		String filePath = dirPath + "/watchlist.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getBiddingCachePath() {
		String filePath = dirPath + "/bidding.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getClosedCachePath() {
		String filePath = dirPath + "/closed.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getLostCachePath() {
		String filePath = dirPath + "/lost.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getSellingCachePath() {
		String filePath = dirPath + "/selling.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getSoldCachePath() {
		String filePath = dirPath + "/sold.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getWiningCachePath() {
		String filePath = dirPath + "/wining.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getGoodsDeatilCachePath() {
		String filePath = dirPath + "/goodsDetail.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getQandaCachePath() {
		String filePath = dirPath + "/qanda.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getSubmitQuestionCachePath() {
		String filePath = dirPath + "/submitQuestion.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getAddToBookmarkCachePath() {
		String filePath = dirPath + "/addToBookmark.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getDeleteBookmarkCachePath() {
		String filePath = dirPath + "/deleteBookmark.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getAddToMyWatchListCachePath() {
		String filePath = dirPath + "/addToMyWatchList.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getSubmitBiddingCachePath() {
		String filePath = dirPath + "/submitBidding.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getBuyNowCachePath() {
		String filePath = dirPath + "/buynow.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getCrumbCachePath() {
		String filePath = dirPath + "/crumb.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getNotificationCachePath() {
		String filePath = dirPath + "/notification.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getRespondQuestionCachePath() {
		String filePath = dirPath + "/respondQuestion.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getNotificationPreferencesSettingCachePath() {
		String filePath = dirPath + "/notificationPreferencesSetting.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getNotificationPreferencesListingCachePath() {
		String filePath = dirPath + "/notificationPreferencesListing.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	
	public String getVersionInfoCachePath() {
		String filePath = dirPath + "/getVersionInfo.dat";
		createFile(filePath);
		Log.d("cache", filePath);
		return filePath;
	}
	public File saveImage(String fileName, Bitmap bmp) {
		// Images go to an image subdirectory; fileName is used as-is, so a name containing '/'
		// adds directory levels, which createFile also makes.
		String imagePath = dirPath + "/image/" + fileName;
		File file = createFile(imagePath);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the top of the JPEG 0–100 scale; if the stream cannot be opened, the
			// exception is ignored and the File is still returned.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
		} finally {
			// Closing in finally releases the stream whether or not compression succeeded; a
			// failure while closing is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}

	private File createFile(String filePath) {
		File file = new File(filePath);
		// Only the parent directories are made here and no empty file is written, so exists()
		// stays false until something writes to the path.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		// Registered on every call, even for files that already exist, so all cache files are
		// removed when the JVM shuts down normally.
		file.deleteOnExit();
		return file;
	}

	/**
	 * Removes the cache directory together with every file and subdirectory inside it.
	 */
	public void deleteCache() {
		File folder = new File(dirPath);
		if (folder.exists())
			deleteRecursively(folder);
	}

	private void deleteRecursively(File file) {
		// listFiles returns null for a plain file, which ends the recursion; children are removed
		// first because File.delete cannot remove a directory that still has entries.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
