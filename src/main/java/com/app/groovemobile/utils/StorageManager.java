/*
 * Finds storage volumes larger than 2 GB, recording total and free bytes, and lists cache files on
 * them. getAvailableStorage chooses by API level: below 19 it scans the folders under /storage/
 * and then /mnt/, from 19 on it uses the app's OBB directories. Every scan adds to one shared list
 * and skips a volume whose total size matches one already listed, so a volume reached through two
 * paths is kept once. getAllCacheFiles reruns that discovery on each call.
 */
package com.app.groovemobile.utils;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class StorageManager {
	private String TAG = "StorageManager";

	/**
	 * Holder of a name, path, byte counts and their Formatter strings; as an inner class it needs
	 * a StorageManager instance to create. Cache file entries fill only name, path and size.
	 */
	public class StorageInfo {
		private String m_name;
		private String m_path;
		private long m_size;
		private long m_available;
		private String m_formatedSize;
		private String m_formatedAvailable;

		public void setName(String value) {
			m_name = value;
		}

		public void setPath(String value) {
			m_path = value;
		}

		public void setSize(long value) {
			m_size = value;
		}

		public void setAvailable(long value) {
			m_available = value;
		}

		public void setFormatedSize(String value) {
			m_formatedSize = value;
		}

		public void setFormatedAvailable(String value) {
			m_formatedAvailable = value;
		}

		public String getName() {
			return m_name;
		}

		public String getPath() {
			return m_path;
		}

		public long getSize() {
			return m_size;
		}

		public long getAvailable() {
			return m_available;
		}

		public String getFormatedSize() {
			return m_formatedSize;
		}

		public String getFormatedAvailable() {
			return m_formatedAvailable;
		}
	}

	public ArrayList<StorageInfo> getAvailableStorage(Context c) {
		ArrayList<StorageInfo> availableStorage = new ArrayList<StorageInfo>();
		try {
			
			// Build.VERSION.SDK is the API level as text; every parsable level takes exactly one
			// branch.
			if (Integer.parseInt(Build.VERSION.SDK) < 19) {
				// If FindInStorage throws partway, its entries stay and FindInMNT runs again in
				// the catch; the size check stops repeats of volumes already added.
				try {
					FindInStorage(availableStorage, c);
					FindInMNT(availableStorage, c);
				} catch (Exception e) {
					FindInMNT(availableStorage, c);
				}
			} else if (Integer.parseInt(Build.VERSION.SDK) > 18) {
				getAvailableStorageKitKat(availableStorage, c);
			}

		} catch (Exception e) {
			Log.e(TAG,"An error has been encounterd");
			e.printStackTrace();
		}
		
		return availableStorage;
	}
	public void  getAvailableStorageKitKat(ArrayList<StorageInfo> storages, Context c){
		Log.e(TAG, "JAGAAGAGAGA");
		int cardCount = 0;
		// StatFs on each OBB directory reports the volume that holds it.
		File[] obbDirs = c.getObbDirs();
		for (File f : obbDirs){
			Log.e(TAG, f.getAbsolutePath());

            if (f.isDirectory() && !f.isHidden()) {
                StorageInfo fi = new StorageInfo();
                // cardCount rises for every directory checked, including those the size test
                // rejects, so names can skip numbers.
                fi.setName("sdcard" + cardCount);
                fi.setPath(f.getPath());
                
                StatFs stat = new StatFs(fi.getPath());
                // The block values are widened to long before multiplying: 4096-byte blocks ×
                // 4,000,000 give 16,384,000,000 bytes, beyond an int.
                long blockSize = stat.getBlockSize();
                long TotalBlocks = stat.getBlockCount();
				long availableBlocks = stat.getAvailableBlocks();
				
				fi.setAvailable(availableBlocks * blockSize);
				fi.setSize(TotalBlocks * blockSize);
				fi.setFormatedAvailable(Formatter.formatFileSize(c, availableBlocks * blockSize));
				fi.setFormatedSize(Formatter.formatFileSize(c, TotalBlocks * blockSize));
				
				
				cardCount++;
				// 2147483648 bytes is 2 GiB; the volume must be strictly larger.
				if (TotalBlocks * blockSize > 2147483648L) {
					boolean exist = false;
					for (int i = 0; i < storages.size(); i++) {
						// Duplicates are judged by equal total size alone, so of two different
						// volumes of identical size only the first is kept.
						if (storages.get(i).getSize() == fi.getSize()) {
							exist = true;
						}
					}
					if (!exist) {
						storages.add(fi);
					}
				}

		
	}
			
				
		}
	}
	private void FindInStorage(ArrayList<StorageInfo> Storages, Context c) {
		String URL = "/storage/";
		File storage = new File(URL);
		// listFiles returns null for a missing or unreadable folder, which adds nothing.
		if (storage.listFiles() != null) {
			for (File f : storage.listFiles()) {
				if (f.isDirectory() && !f.isHidden()) {
					StorageInfo fi = new StorageInfo();
					fi.setName(f.getName());
					fi.setPath(f.getPath());
					StatFs stat = new StatFs(fi.getPath());
					long blockSize = stat.getBlockSize();
					long TotalBlocks = stat.getBlockCount();
					long availableBlocks = stat.getAvailableBlocks();
					
					fi.setAvailable(availableBlocks * blockSize);
					fi.setSize(TotalBlocks * blockSize);
					fi.setFormatedAvailable(Formatter.formatFileSize(c, availableBlocks * blockSize));
					fi.setFormatedSize(Formatter.formatFileSize(c, TotalBlocks * blockSize));
					

					// only keep storages larger than 2 GB that are not listed yet
					if (TotalBlocks * blockSize > 2147483648L) {
						boolean exist = false;
						for (int i = 0; i < Storages.size(); i++) {
							if (Storages.get(i).getSize() == fi.getSize()) {
								exist = true;
							}
						}
						if (!exist) {
							Storages.add(fi);
						}
					}

				}
			}
		}
	}

	/**
	 * Runs after FindInStorage on older releases, so a volume seen in both places keeps its
	 * /storage/ entry.
	 */
	private void FindInMNT(ArrayList<StorageInfo> Storages, Context c) {
		String URL = "/mnt/";
		File mnt = new File(URL);
		if (mnt.listFiles() != null) {
			for (File f : mnt.listFiles()) {

				if (f.isDirectory() && !f.isHidden()) {
					StorageInfo fi = new StorageInfo();
					fi.setName(f.getName());
					fi.setPath(f.getPath());

					StatFs stat = new StatFs(fi.getPath());
					long blockSize = stat.getBlockSize();
					long TotalBlocks = stat.getBlockCount();
					long availableBlocks = stat.getAvailableBlocks();
					
					fi.setAvailable(availableBlocks * blockSize);
					fi.setSize(TotalBlocks * blockSize);
					fi.setFormatedAvailable(Formatter.formatFileSize(c, availableBlocks * blockSize));
					fi.setFormatedSize(Formatter.formatFileSize(c, TotalBlocks * blockSize));
					
					
					// only keep storages larger than 2 GB that are not listed yet
					if (TotalBlocks * blockSize > 2147483648L) {
						boolean exist = false;
						for (int i = 0; i < Storages.size(); i++) {
							if (Storages.get(i).getSize() == fi.getSize()) {
								exist = true;
							}
						}
						if (!exist) {
							Storages.add(fi);
						}
					}

				}
			}
		}
	}
	// find all files containing .cache or _1 in the cache folders
	public ArrayList<StorageInfo> getAllCacheFiles(Context c) {
		ArrayList<StorageInfo> dirs = getAvailableStorage(c);
		ArrayList<StorageInfo> files = new ArrayList<>();
		for (StorageInfo i : dirs) {
			File ge = new File(i.getPath() + "/grooveMobile/cashe/");
			// Creating the folder first makes an existing volume list an empty array rather than
			// null; a folder that cannot be created is skipped.
			ge.mkdirs();
			if (ge.listFiles() != null) {
				// A failure while listing stops that folder's loop but keeps entries already
				// added, and the next volume is tried.
				try {
					for (File f : ge.listFiles()) {

						// The match is a plain substring anywhere in the name, so song_12.mp3
						// qualifies through _1.
						if (f.getName().contains(".cache")
								|| f.getName().contains("_1")) {
							StorageInfo si = new StorageInfo();
							si.setName(f.getName());
							si.setPath(f.getPath());
							si.setSize(f.length());
							si.setFormatedSize(Formatter.formatFileSize(c, f.length()));
							files.add(si);

						}
					}
				} catch (Exception e) {

				}
			}
		}
		return files;

	}
}
