/*
 * Moves publication content found in an older app's storage directory into the folders that
 * matching Publication records point to, and deletes the rest of that directory.
 * startMigrationAsync runs internalMigrate on a new worker thread; internalMigrate walks each
 * product folder, movePublication renames or copies its publication subfolder and marks the record
 * downloaded, and copies and deletions add to a shared migrated-bytes counter.
 * dispatchProgressUpdate turns that counter into a percentage of the size measured at the start,
 * and progress, completion and error reach the listener through a Handler. hasOldData tells
 * beforehand whether that directory holds anything.
 */
package com.brisanor.android.lcmn.managers;

import android.content.Context;
import android.os.Handler;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.stores.PublicationStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationManager {

	static private String LOG_TAG = "MigrateManager";

	/**
	 * Smallest rise, in whole percentage points, that posts a new onProgress, so listeners do not
	 * get a call per small file.
	 */
	static private int MIN_PROGRESS_CHANGE = 2;

	private static final Logger logger = LoggerFactory.getLogger(MigrationManager.class); 


	private Context mContext;

	private long mTotalBytes = 0;
	private long mBytesMigrated = 0;

	private MigrationListener mListener;

	private Thread mWorkerThread;

	/**
	 * Built without a Looper argument, so it posts to the thread that constructed the manager;
	 * that thread must have a Looper, or this constructor throws, and listener calls arrive there.
	 */
	private Handler mMainThreadHandler = new Handler();

	private int mActualProgress = 0;

	/**
	 * Set only when copying a file fails, then handed to onError.
	 */
	private Throwable mThrowable;

	public MigrationManager(Context context) {
		mContext = context;
	}

	public int getActualProgress() {
		return mActualProgress;
	}

	public boolean hasOldData() {
		if(mContext == null) return false;

		// True only when the old directory exists and holds at least one entry; the root listing
		// below is only logged.
		File storageDir = getAIRStorageDirectory();
		if(!storageDir.exists()) {
			logger.debug("AIR storage directory does not exist.");
			
			File[] files = mContext.getFilesDir().getParentFile().listFiles();
			logger.debug("Root dir structure: ");
			for(File file : files) {
				logger.debug(file.getName());
			}
			
			return false;
		}

		File[] files = storageDir.listFiles();
		if(files.length == 0) {
			logger.debug("AIR storage directory is empty.");
			return false;
		}

		return true;
	}

	public void startMigrationAsync(MigrationListener listener) {
		//if there is already some job running, return back
		if(mWorkerThread != null && mWorkerThread.isAlive()) {
			// A call while a migration is running is ignored entirely, including the listener it
			// passes.
			return;
		}

		//reset listener
		mListener = listener;

		// mTotalBytes is not reset here because internalMigrate measures it afresh before any
		// progress is computed.
		mBytesMigrated = 0;
		mActualProgress = 0;

		//start migration	
		mWorkerThread = new Thread(new Runnable() {
			@Override
			public void run() {	
				boolean complete = internalMigrate();	
				notifyComplete(complete);
			}
		});
		mWorkerThread.start();
	}

	protected void notifyComplete(boolean complete) {
		// Both outcomes are posted to the Handler's thread; onError gets mThrowable, which is null
		// when no copy has failed, for example when the old directory was missing.
		if(complete) {		
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mListener != null) {
						mListener.onComplete();
					}
				}
			});
		} else {
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mListener != null) {
						mListener.onError(mThrowable);
					}
				}
			});
		}
	}

	protected boolean internalMigrate() {
		logger.debug("Starting internal migrate");

		File storageDir = getAIRStorageDirectory();
		if(!storageDir.exists()) {
			logger.debug("AIR storage directory does not exist, returning");
			return false;
		}

		//calculate the total size of the old storage
		mTotalBytes = countSize(storageDir);

		// mTotalBytes was measured before anything is deleted, so it is the denominator for every
		// progress percentage of this run.
		logger.debug("Size of storage folder before migration: {}", mTotalBytes);

		File[] entries = storageDir.listFiles();
		for(File entry : entries) {
			//everything except folders is removed
			if(!entry.isDirectory()) {
				mBytesMigrated += entry.length();
				entry.delete();
				continue;
			} 

			logger.debug("Going to check in: " + entry.getName());

			File[] smallerEntries = entry.listFiles();
			if(smallerEntries.length == 0) {
				logger.debug("It is empty, continue to next one");
				entry.delete();
				continue;
			}

			//the publication folder is migrated, all other entries are removed
			for(File smallerEntry : smallerEntries) {
				// Only a child named exactly publication is moved; its parent folder's name serves
				// as the product identifier in movePublication.
				if(smallerEntry.getName().equals("publication")) {
					boolean success = movePublication(smallerEntry);
					if(!success) {
						logger.debug("Migration of publication has failed for: " + entry.getAbsolutePath());
					}
				} else {
					logger.debug("Found " + smallerEntry.getName() + " folder, deleting it.");
					//just delete this file
					mBytesMigrated += countSize(smallerEntry);
					recursiveDelete(smallerEntry);
					//progress notify

					this.dispatchProgressUpdate();
				}
			}

			//now delete the storage we still have in the folder
			entry.delete();
		}

		// storageDir.delete() below works only if every entry was removed, since File.delete does
		// not remove a non-empty directory.
		logger.debug("Size of storage folder after migration: {}", countSize(storageDir));
		//finally remove the folder itself
		storageDir.delete();

		return true;
	}

	protected boolean movePublication(File source) {
		String productIdentifier =  source.getParentFile().getName();
		Publication publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier); 
		
		//retry with the prefixed product identifier
		if(publication == null) {
			// Example: folder "abc" is looked up first as "abc", then as "com.brisanor.abc".
			publication = LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier("com.brisanor." + productIdentifier);
		}
		
		if(publication != null) {		
			//we found a publication for this product id, good!
			logger.debug("Found also a record for the folder, update it.");
	
			// The destination comes from the record; renameTo moves the whole tree in one step,
			// but it fails across filesystems, hence the file-by-file copy below.
			File destDir = publication.getStorageRootFolder();
			//try to move the entire folder tree to the new destination
			boolean success = source.renameTo(destDir);
	
			if(!success)  {
				logger.debug("Simple folder rename failed, let's copy file by file");
				//if the rename operation did not work, we will copy it file by file
				success = copyAssets(source, destDir);
			}
	
			// Only a successful rename or copy marks the record FINISHED with downloadedVersion
			// set to its current version, and update() writes it back.
			if(success) {
				//update the publication record in the database
				publication.setDownloadStateEnum(PublicationDownloadState.FINISHED);
				publication.setDownloadedVersion(publication.getVersion());
				//save it to the database
				publication.update();
			}
		} else {	
			logger.debug("Unable to find record for ID: " + productIdentifier);
		}
		
		//in any case now remove the source
		recursiveDelete(source);
		
		return true;
	}

	protected boolean copyAssets(File source, File destination) {

		File[] entries = source.listFiles();
		// A null listing or an empty folder counts as success and creates nothing at the
		// destination.
		if(entries == null || entries.length == 0) {
			return true;
		}

		for(File entry : entries) {
			if(entry.isDirectory()) {
				File newEntry = new File(destination, entry.getName());
				// A failure inside a subfolder fails the whole copy, like one at this level.
				if (!copyAssets(entry, newEntry)) {
					return false;
				}
				continue;
			}

			try {
				InputStream inputStream = new FileInputStream(entry);
				OutputStream outputStream = null;
				try {
					// The destination folder is created only when a file is about to be written
					// into it, so empty subfolders are not recreated.
					if(!destination.exists()) {
						destination.mkdirs();
					}

					File destinationFile = new File(destination, entry.getName());
					outputStream = new FileOutputStream(destinationFile);

					copyFile(inputStream, outputStream);
					outputStream.flush();
				} finally {
					// Both streams are closed even when copying throws; an IOException from
					// copying or closing lands in the catch below.
					inputStream.close();
					if (outputStream != null) {
						outputStream.close();
					}
				}

				// Counted only after the copy finishes, so a failed file adds nothing to progress.
				mBytesMigrated += entry.length();
			} catch (IOException e) {
				logger.error("Failed to copy asset file: " + entry.getAbsolutePath(), e);
				mThrowable = e;
				return false;
			}

			this.dispatchProgressUpdate();
		}

		return true;
	}

	protected void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 16 KB chunks until read returns -1; the caller owns and closes both streams.
		byte[] buffer = new byte[16384];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	protected void recursiveDelete(File target) {

		// Children go first because File.delete removes a directory only when it is empty.
		if(target.isDirectory()) {
			File[] entries = target.listFiles();
			for(File entry : entries) {
				recursiveDelete(entry);
			}
		}
		target.delete();
	}

	protected File getAIRStorageDirectory() {
		String packageName = mContext.getPackageName();

		String rdnPackageIdString = "air.";
		// Example: package air.com.example.reader becomes com.example.reader; an air. found
		// anywhere but at the start is left in place.
		int indexOfRDNPackageId = packageName.indexOf(rdnPackageIdString);
		
		String airPackageName = packageName;
		//strip the leading "air." from the package name
		if (indexOfRDNPackageId == 0) {
			airPackageName = packageName.substring(rdnPackageIdString.length());
		}
		
		// The directory sits beside files in the app's data directory, as
		// <dataDir>/com.example.reader/Local Store/.
		String pathString = mContext.getFilesDir().getParentFile().getAbsolutePath() 
										+ "/" + airPackageName + "/Local Store/";
		
		logger.debug("path is : " + pathString);
		return new File(pathString);
	}

	protected void dispatchProgressUpdate() {
		// Example: 250 of 1000 bytes gives 25; if 24 was posted last nothing is sent, if 23 was,
		// 25 is posted. With a total of 0 and nothing migrated, 0.0/0.0 is NaN, which casts to 0,
		// so nothing is posted.
		int progress = (int)((((double)mBytesMigrated / (double)mTotalBytes)) * 100);

		if(progress - mActualProgress >= MIN_PROGRESS_CHANGE) {
			logger.debug("Dispatching progress, old progress: " + mActualProgress + ", new progress: " + progress + "bytes migrated: " + mBytesMigrated + " / " + mTotalBytes);
			mActualProgress = progress;
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// mActualProgress is read when the Runnable runs, so it may already be newer
					// than the value that caused this post.
					if(mListener != null) {
						mListener.onProgress(mActualProgress);
						return;
					}
				}
			});
		}
	}

	protected long countSize(File file) {
		// A plain file, or a path that no longer exists, contributes File.length, which is 0 for a
		// missing file.
		if(!file.isDirectory()) {
			return file.length();
		}

		long total = 0;

		File[] subFiles = file.listFiles();
		for(File subFile : subFiles) {
			total += countSize(subFile);
		}

		return total;
	}

	public interface MigrationListener {
		public void onComplete();
		public void onProgress(int progress);
		public void onError(Throwable t);
	}

}
