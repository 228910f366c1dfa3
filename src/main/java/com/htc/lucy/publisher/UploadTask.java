/*
 * Runs one Drive upload on the publisher's executor. doInBackground chooses the action from the
 * item. A folder mime type creates a folder that anyone can read. An empty description inserts a
 * new file. Otherwise the description is taken as the Drive id of a file whose content and title
 * are replaced. Failures other than shutdown, auth and quota are retried up to ten times with a
 * jittered exponential backoff whose exponent lives in the publisher. The outcome reaches the
 * listener through onItemDone or onItemError, which lets TaskCallback free the slot.
 */
package com.htc.lucy.publisher;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Permission;

import com.htc.lucy.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class UploadTask extends AsyncTask<PublishItem2, Void, Boolean> {
	final DrivePublisher owner;
	private final ItemPublishListener listener;
	/**
	 * Most recent failure, passed to onItemError once retries end or a fatal exception stops them.
	 */
	private Exception lastError = null;
	/**
	 * Total backoff sleep of this task, reported as the wait time and added to the publisher's
	 * totalWaitMs.
	 */
	private long backoffMs = 0;
	/**
	 * Remembers a folder that was already created. If the permission call fails, a retry grants
	 * access on this folder instead of inserting a second one.
	 */
	private File createdFolder = null;

	public UploadTask(DrivePublisher self, ItemPublishListener listener) {
		this.owner = self;
		this.listener = listener;
	}

	private File createFolder(PublishItem2 folder, int retry) throws IOException, PublishException {
		owner.ensureNotShutdown();
		Drive drive = owner.getDrive();

		File body = new File();
		body.setTitle(folder.name);
		body.setMimeType("application/vnd.google-apps.folder");
		// Without a parentId, no parent reference is set on the folder.
		if (folder.parentId != null) {
			List<ParentReference> parentRefs = new ArrayList<ParentReference>();
			parentRefs.add(new ParentReference().setId(folder.parentId));
			body.setParents(parentRefs);
		}

		File created = createdFolder;
		if (created == null) {
			created = drive.files().insert(body).execute();
			createdFolder = created;
		}

		// Grants read access to anyone. This runs on every attempt, including attempts that reuse
		// the cached folder.
		Permission p = new Permission();
		p.setValue("");
		p.setType("anyone");
		p.setRole("reader");
		owner.ensureNotShutdown();
		drive.permissions().insert(created.getId(), p).execute();

		// A finished call resets the shared backoff, so the next waits of other tasks start short
		// again.
		synchronized (owner.lock) {
			owner.backoffCount = 0;
		}

		return created;
	}

	private File insertFile(PublishItem2 item, int retry) throws IOException, PublishException, PublishQuotaException {
		owner.ensureNotShutdown();
		java.io.File file = new java.io.File(item.sourcePath);
		FileContent mediaContent = new FileContent(item.mimeType, file);

		File body = new File();
		// The file is inserted under a fixed title and renamed below, and only its id is asked for
		// in the reply.
		body.setTitle("temp");
		body.setMimeType(item.mimeType);
		List<ParentReference> parentRefs = new ArrayList<ParentReference>();
		parentRefs.add(new ParentReference().setId(item.parentId));
		body.setParents(parentRefs);

		Drive.Files.Insert request = owner.getDrive().files().insert(body, mediaContent);

		// only need to obtain the remote ID of the file
		request.setFields("id");
		MediaHttpUploader uploader = request.getMediaHttpUploader();
		// Direct upload sends the whole file in one request instead of resumable chunks.
		uploader.setDirectUploadEnabled(true);
		request.setDisableGZipContent(true);
		File driveFile = request.execute();
		synchronized (owner.lock) {
			owner.backoffCount = 0;
		}

		Log.i(DrivePublisher.TAG + "[PublishTask]", "Set file title '" + item.name + "'");
		int networkErrorRetry = 0;

		// Retrying the rename here keeps a rename failure from reaching doInBackground, whose
		// retry would upload the content again.
		for (int ii = 0; ii < 10; ii++)
		{
			try
			{
				owner.ensureNotShutdown();
				Drive drive = owner.getDrive();
				driveFile.setTitle(item.name);
				Drive.Files.Patch patchRequest = drive.files().patch(driveFile.getId(), driveFile);
				patchRequest.setFields("title");
				patchRequest.execute();
				synchronized (owner.lock) {
					owner.backoffCount = 0;
				}
				break;
			}
			catch (UserRecoverableAuthIOException e) {
				// An auth problem needs user action, so it is passed up instead of being retried.
				throw e;
			} catch (Exception e) {
				Log.w(DrivePublisher.TAG + "[PublishTask]", "Set file title '" + item.name + "' get exception !!");
				e.printStackTrace();
				owner.ensureNotShutdown();

				// Only an exact GoogleJsonResponseException with details is checked, and only the
				// reason of its first error; quotaExceeded ends the task at once.
				if ( e.getClass().equals(GoogleJsonResponseException.class) && ((GoogleJsonResponseException) e).getDetails() != null ) {
					Log.w(DrivePublisher.TAG + "[PublishTask]", "GoogleJsonResponseException " + ((GoogleJsonResponseException) e).getDetails());
					String errorReason = ((GoogleJsonResponseException) e).getDetails().getErrors().get(0).getReason();
					if ("quotaExceeded".equals(errorReason)) {
						throw new PublishQuotaException();
					}
				}

				// Count failures that happen while the device is offline.
				if ( owner.isOffline() ) {
					networkErrorRetry+=1;
				}

				// Three failures while offline end the rename attempts. The file is returned
				// either way, and keeps its first title unless a rename went through.
				if ( networkErrorRetry == 3 || ii == 10 ) {
					break;
				}

				// retry upload if we may have chance to retry upload successfully, for example, device has network connection.
				long backoffTime = 0;
				synchronized (owner.lock) {

					// The shared count rises by one per failure until it reaches 10. The wait is
					// (2^(count/2) + random 0..1) × 1000 ms: count 1 gives 1414–2414 ms, count 4
					// gives 4000–5000 ms, and count 10 gives 32000–33000 ms.
					if (owner.backoffCount < 10) {
						owner.backoffCount += 1;
					}
					int limit = 1000;
					backoffTime = (long)((Math.pow(2, (double)owner.backoffCount / 2.0) + Math.random()) * limit);
				}
				try {
					backoffMs += backoffTime;
					Log.w(DrivePublisher.TAG + "[PublishTask]", "Back-off '" + item.name + "' waiting time " + backoffTime + "ms");
					// An interrupt, such as the one from cancel's shutdownNow, only cuts the sleep
					// short; the next ensureNotShutdown then ends the task.
					Thread.sleep(backoffTime);
				} catch (InterruptedException e1) {
				}
			}
		}

		return driveFile;
	}

	private File updateFile(PublishItem2 item, int retry) throws IOException, PublishException {
		owner.ensureNotShutdown();
		java.io.File file = new java.io.File(item.sourcePath);
		FileContent mediaContent = new FileContent(item.mimeType, file);
		// The description is used as the remote file id. The file's current metadata is fetched,
		// given the item's title and mime type, and sent back with the new content.
		File driveFile = owner.getDrive().files().get(item.description).execute();

		driveFile.setTitle(item.name);
		driveFile.setMimeType(item.mimeType);
		Drive.Files.Update updateRequest = owner.getDrive().files().update(item.description, driveFile, mediaContent);
		MediaHttpUploader uploader = updateRequest.getMediaHttpUploader();
		uploader.setDirectUploadEnabled(true);
		updateRequest.execute();
		return driveFile;
	}

	@Override
	protected Boolean doInBackground(PublishItem2... params) {
		PublishItem2 item = params[0];
		if (AppConfig.debugMode) {
			Log.i(DrivePublisher.TAG + "[PublishTask]", "Upload file '" + item.name + "'");
		} else {
			Log.i(DrivePublisher.TAG + "[PublishTask]", "Upload file");
		}

		long start = System.currentTimeMillis();
		if (listener != null) {
			listener.onItemStarted(item);
		}

		File file = null;
		try {
			// If the publisher was already cancelled, the task fails before any network call.
			owner.ensureNotShutdown();
			int networkErrorRetry = 0;

			// Each pass repeats the whole action from the start, except that createFolder reuses a
			// folder made on an earlier pass.
			for (int retry = 0; retry < 10 ; retry++) {
				try {
					if (item.mimeType.equals("application/folder")) {
						file = createFolder(item, retry);
					} else {
						if (TextUtils.isEmpty(item.description)) {
							file = insertFile(item, retry);
						} else {
							file = updateFile(item, retry);
						}

					}

					// The elapsed time includes backoff sleeps, which are also reported on their
					// own as the wait.
					long elapse = System.currentTimeMillis() - start;
					owner.totalWaitMs += backoffMs;
					owner.totalUploadMs += elapse;

					if (AppConfig.debugMode)
						Log.i(DrivePublisher.TAG + "[PublishTask]", "Upload file '" + item.name + "' done");
					else
						Log.i(DrivePublisher.TAG + "[PublishTask]", "Upload file done");
					if (listener != null)
						listener.onItemDone(item, file.getId(), elapse, backoffMs);
					return true;
				} catch (PublishException e) {
					throw e;
				} catch (UserRecoverableAuthIOException e) {
					throw e;
				} catch (Exception e) {
					if (AppConfig.debugMode) {
						Log.w(DrivePublisher.TAG + "[PublishTask]", "Upload file " + item.name + "' get exception !!");
					}
					e.printStackTrace();
					lastError = e;

					if ( e.getClass().equals(GoogleJsonResponseException.class) && ((GoogleJsonResponseException) e).getDetails() != null ) {
						Log.w(DrivePublisher.TAG + "[PublishTask]", "GoogleJsonResponseException " + ((GoogleJsonResponseException) e).getDetails());
						String errorReason = ((GoogleJsonResponseException) e).getDetails().getErrors().get(0).getReason();
						if ("quotaExceeded".equals(errorReason)) {
							throw new PublishQuotaException();
						}
					}

					// Count failures that happen while the device is offline.
					if ( owner.isOffline() ) {
						networkErrorRetry+=1;
					}

					// Three failures while offline stop the retries early; otherwise the loop ends
					// after ten attempts. Either way, control falls through to onItemError with
					// the last failure.
					if ( networkErrorRetry == 3 || retry == 10 ) {
						break;
					}

					// retry upload if we may have chance to retry upload successfully, for example, device has network connection.
					long backoffTime = 0;
					// This uses the same shared backoff as the rename loop in insertFile.
					synchronized (owner.lock) {

						if (owner.backoffCount < 10) {
							owner.backoffCount += 1;
						}
						int limit = 1000;
						backoffTime = (long)((Math.pow(2, (double)owner.backoffCount / 2.0) + Math.random()) * limit);
					}
					try {
						backoffMs += backoffTime;
						Log.w(DrivePublisher.TAG + "[PublishTask]", "Back-off '" + item.name + "' waiting time " + backoffTime + "ms");
						Thread.sleep(backoffTime);
					} catch (InterruptedException e1) {
					}
				}
			}
		} catch (Exception e) {
			lastError = e;
		}

		// Reached when retries run out or an exception escaped the loop; lastError holds the
		// cause.
		if (listener != null)
			listener.onItemError(item, lastError);

		if (AppConfig.debugMode)
			Log.w(DrivePublisher.TAG + "[PublishTask]", "Upload file fail !! '" + item.name + "'");

		return false;
	}
}
