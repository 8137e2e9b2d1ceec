/*
 * Extracts every entry of a zip file into a destination directory on a background thread,
 * reporting progress and outcome through callbacks posted to a Handler.
 * unarchiveWithCompletionHandler resets progress and error and starts a worker that runs unarchive
 * and then posts onRequestCompleted. That method calls onError with the recorded failure or
 * onSuccess with null. Progress is posted to the ProgressHandler whenever it moves by more than
 * two percent, and the error and progress fields are written by the worker and read on the posting
 * thread.
 */
package com.brisanor.android.lcmn.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Unarchiver {
	
	private static final Logger logger = LoggerFactory.getLogger(Unarchiver.class);
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the Unarchiver, so
	 * callbacks arrive on that thread; construct it on a thread with a Looper, such as the main
	 * thread.
	 */
	final Handler mainThreadHandler = new Handler();
	private String zipFilePath;
	private String outputDestinationPath;
	private Throwable error;
	
	private Thread thread;
	private CompletionHandler completionHandler;
	final Runnable mainThreadCompletionHandlerRunnable = new Runnable() {
		public void run() {
			onRequestCompleted();
		}
	};
	
	private float progress;
	protected synchronized float getProgress() {
		return progress;
	}
	protected synchronized void setProgress(float progress) {
		this.progress = progress;
	}
	
	final Handler mainThreadProgressHandler = new Handler();
	
	private ProgressHandler progressHandler;
	final Runnable mainThreadProgressHandlerRunnable = new Runnable() {
		public void run() {
			onProgressUpdate();
		}
	};
	
	public Unarchiver(String zipFilePath, String outputDestinationPath)
	{
		super();
		this.zipFilePath = zipFilePath;
		this.outputDestinationPath = outputDestinationPath;
		
		if(new File(this.outputDestinationPath).isDirectory()){
			createSubdirectoryIfNotExist("");			
		}
	}
	
	public void setProgressHandler(ProgressHandler progressHandler) 
	{
		this.progressHandler = progressHandler;		
	}
	
	/**
	 * Each call replaces the completion handler and clears the previous progress and error before
	 * starting a new worker thread.
	 */
	public void unarchiveWithCompletionHandler(CompletionHandler completionHandler)
	{
		this.completionHandler = completionHandler;
		this.progress = 0f;
		this.error = null;
		thread = new Thread() {
			public void run() {
				unarchive();
				mainThreadHandler.post(mainThreadCompletionHandlerRunnable);
			};

		};
		thread.start();
	}
	
	private void unarchive() 
	{		
		// Create destination dir if it doesn't exist
		File outputDestinationDir = new File(this.outputDestinationPath);
		if(!outputDestinationDir.exists())
		{
			outputDestinationDir.mkdirs();
		}
		
		int extractedItems = 0;
		
		try {
			ZipFile zipFile = new ZipFile(zipFilePath); 
			// Entries are checked against the destination's canonical path, so a destination
			// reached through a link or a relative part still holds its own entries.
			String canonicalDestinationPath = outputDestinationDir.getCanonicalPath() + File.separator;
			byte[] buffer = new byte[1024]; 
			int bytesRead = 0;
			
			// Unzipping 
			logger.debug("Number of elements in zip: " + zipFile.size());
			
			Enumeration<?> entries = zipFile.entries(); 
			while(entries.hasMoreElements()) 
			{ 
				try {
					ZipEntry entry = (ZipEntry)entries.nextElement(); 
					// The entry name is appended to outputDestinationPath as plain text, with no
					// separator added between them.
					String toFilePath = outputDestinationPath + entry.getName();
					logger.debug("extract " + toFilePath);
					
					if(!entry.isDirectory())
					{
						File targetFile = new File(toFilePath);
						// An entry whose resolved path falls outside the destination raises a
						// SecurityException, which the catch below records as the error, ending
						// the extraction.
						if (!targetFile.getCanonicalPath().startsWith(canonicalDestinationPath)) {
							throw new SecurityException("Zip Path Traversal Vulnerability");
						}
						// Make parent directories if any
						File parentDirectory = targetFile.getParentFile();
						if(parentDirectory != null && !parentDirectory.exists()) {
							parentDirectory.mkdirs();
						}

						// Create an output stream for writing the unzipped data 
						FileOutputStream output = new FileOutputStream(toFilePath);
						InputStream is = null;
						// The finally block closes both streams even when reading or writing an
						// entry fails, so that failure does not leave the streams open.
						try {
							// Create an InputStream to read the zipped data
							is = zipFile.getInputStream(entry);

							// Write unzipped data to disk
							while((bytesRead = is.read(buffer)) != -1)
							{
								output.write(buffer, 0, bytesRead);
							}
						} finally {
							output.close();
							if (is != null) {
								is.close();
							}
						}
					}
					else
					{
						File targetDir = new File(toFilePath);
						if (!targetDir.getCanonicalPath().startsWith(canonicalDestinationPath)) {
							throw new SecurityException("Zip Path Traversal Vulnerability");
						}
						targetDir.mkdirs();
					}
				} catch (Exception e) {
					// The first failed entry is kept as the error and ends the loop; files already
					// written are left on disk.
					logger.error(e.getMessage());
					error = e;
					// stop extracting after the first failed entry
					break;
				}
				
				extractedItems ++;
				
				// update progress
				float updatedProgress = (float) extractedItems / zipFile.size();
				// With 100 entries, progress reaches 0.03 at the third entry, which is the first
				// change above 0.02 and so the first update posted.
				if (Math.abs(updatedProgress - this.progress) > 0.02) {
					this.progress = updatedProgress;
					mainThreadHandler.post(mainThreadProgressHandlerRunnable);
				}
			}//while
			
			// When no exception was recorded but fewer entries were extracted than the zip
			// reports, a generic error is set so the caller still gets onError.
			if ((zipFile.size() != extractedItems) && (error == null)) {
				error = new Exception("Files were not properly unpacked");
			}
			zipFile.close();
			
		} 
		catch(Exception e) 
		{ 
			// Covers failures outside a single entry, such as opening the zip or resolving the
			// destination's canonical path.
			logger.error(e.getMessage());
			error = e;
		} 
	}
	
	/**
	 * Runs on the Handler's thread after the worker finishes; with no completion handler set, the
	 * outcome is dropped.
	 */
	protected void onRequestCompleted()
	{
		if(completionHandler == null)
			return ;
		
		if(error != null)
		{
			// Handle error 
			completionHandler.onError(error);
		}
		else 
		{
			completionHandler.onSuccess(null);
		}
	}
	
	protected void onProgressUpdate()
	{
		if(progressHandler == null)
			return;

		progressHandler.onProgressUpdate(getProgress());
	}	
	
	/**
	 * An empty relative path checks the destination directory itself; mkdirs creates any missing
	 * parents.
	 */
	private void createSubdirectoryIfNotExist(String subDirectoryRelPath)
	{
		File subdirDir = new File(this.outputDestinationPath + subDirectoryRelPath);
		if(!subdirDir.isDirectory())
		{
			subdirDir.mkdirs();
		}
	}
	
	/**
	 * Exactly one of these methods is called per run, on the thread that owns the Handler;
	 * onSuccess always receives null.
	 */
	public interface CompletionHandler
	{
		public abstract void onSuccess(Object result);	
		public abstract void onError(Throwable error);
	}
	
	/**
	 * Receives values from 0 to 1, the fraction of zip entries extracted so far.
	 */
	public interface ProgressHandler
	{
		public abstract void onProgressUpdate(float progress);
	}	
}
