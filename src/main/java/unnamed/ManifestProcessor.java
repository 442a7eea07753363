/*
 * Downloads, verifies, unpacks and installs a batch of manifest files, then loads their action
 * requests into the entry store. processManifestList queues the batch and startNextDownload
 * fetches one file at a time. Each onDownloadResult either starts the next download or, once the
 * queue is empty, calls processDownloads. processDownloads checksums, decrypts, unzips and
 * re-encrypts every staged file, then commitProcessedManifest renames them into place and records
 * their names and timestamps in the preference store. The three maps and strings of instance state
 * tie these calls together, so they are meant to be driven in that order.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.manifestmodels.ActionRequestFile;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ProximityIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TEMIntentHandler;

import security.SecureRandomSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManifestProcessor {
	private static final String TAG = ManifestProcessor.class.getSimpleName();
	/**
	 * Holds manifests still waiting to be fetched. With a capacity of 100, add or addAll throws
	 * IllegalStateException on a larger list, which processManifestList's catch turns into a reset
	 * of currentTimestamp.
	 */
	private ArrayBlockingQueue<ActionRequestFile> pendingQueue = new ArrayBlockingQueue<ActionRequestFile>(100);
	/**
	 * Key of the manifest whose download is in flight. It is empty when nothing is downloading,
	 * and processManifestList uses that to tell an idle processor from a busy one.
	 */
	private String currentManifestName = "";
	/**
	 * Manifests whose download succeeded in this batch, keyed by manifest key. A repeated key
	 * keeps the first entry, and cleanupStagingFiles uses these entries to find the staging files
	 * it must delete.
	 */
	private Map<String, ActionRequestFile> downloadedFiles = new HashMap<String, ActionRequestFile>();
	ControlApplication controlApplication = ControlApplication.getInstance();
	
	/**
	 * Timestamp of the batch now in progress. It is cleared by cleanupStagingFiles, by a
	 * successful commit and by a failure in processManifestList, so a retry of the same timestamp
	 * is accepted again.
	 */
	private String currentTimestamp ="";
	/**
	 * Entry-store flags reset after a manifest at the matching level is staged;
	 * DocumentDistributionActionRequest appears in all three lists.
	 */
	public static  String[] ORGANIZATION_ACTIONS= { "PIIActionRequest","RuleLocationsActionRequest","AgentUpgradeRequest", "DocumentDistributionActionRequest", "SharePointSettings", "DefaultDocumentSettings" };
	public static  String[] DEVICE_ACTIONS = { "TEMActionRequest", "DocumentDistributionActionRequest", "AppCertRequest" };
	public static  String[] GROUP_ACTIONS = { "TEMActionRequest", "DocumentDistributionActionRequest" };
	
	public static String LEVEL_ORGANIZATION  = "Organization";	
			
	public static String LEVEL_DEVICE    = "Device";	
	
	public static String LEVEL_GROUP = "Group";

	public ManifestProcessor() {
	}

	/**
	 * Starts a new batch unless the timestamp is empty, equals the batch already in progress, or
	 * equals the ProdActTimestamp recorded by the last successful commit. For example, if the
	 * timestamp equals currentTimestamp, the call returns without touching the queue.
	 */
	public void processManifestList(List<ActionRequestFile> downloadList, String timestamp) {		
		try {
			PreferenceStore2 prefStore = controlApplication.getAccountService().getPreferenceStore();
			
			if(DeviceUtils.isNullOrEmpty(timestamp)) {
				Logger3.debug(TAG, "Manifest timstamp cannot be empty");
				return;
			} 
			
			if(DeviceUtils.isNotEmpty(currentTimestamp) && DeviceUtils.equalsNullSafe(timestamp, currentTimestamp)) {
				Logger3.debug(TAG, "Already processing same manifest , ignore duplicate request");
				return;
			}
			
          //apply same validation of duplicate request for processed timstamp as well
			String procTimestamp = prefStore.getString("ProdActTimestamp");
			if(DeviceUtils.isNotEmpty(procTimestamp) && DeviceUtils.equalsNullSafe(procTimestamp, timestamp)) {
				Logger3.debug(TAG, "This manifest is already processed it a duplicate request");
				return;
			}
			
			Logger3.debug(TAG, "new manifest available. Fetching it.");				
			// Idle case: nothing is queued, staged or downloading, so each manifest is queued
			// unless it names a group absent from the stored "Groups" string. The check is a
			// substring test, so a group name contained inside a longer stored name also passes.
			if (pendingQueue.isEmpty() && downloadedFiles.isEmpty() && DeviceUtils.isNullOrEmpty(currentManifestName)) {					
				String userGroups = prefStore.getString("Groups");
				for(ActionRequestFile manifest : downloadList) {
					if(DeviceUtils.isNotEmpty(manifest.group)) {
						if(!userGroups.contains(manifest.group)) {
							Logger3.warn(TAG, "Receieved manifest which is not part of the group");
							continue;
						}
					}
					Logger3.warn(TAG, "Adding manifest for download ", manifest.key);
					pendingQueue.add(manifest);
				}				
				Logger3.warn(TAG, "In progress queue size is " + pendingQueue.size());
			} else {
				// Busy case: the running request is cancelled, the staged files are deleted and
				// the queue is replaced. The whole downloadList is re-added here, without the
				// group filter used in the idle branch.
				HttpRequestQueue requestQueue = HttpRequestQueue.getInstance();
				if(DeviceUtils.isNotEmpty(currentManifestName)) {
					requestQueue.cancelRequest(currentManifestName);
				}
				
				cleanupStagingFiles();
				
				if(!pendingQueue.isEmpty()) {
					pendingQueue.clear();
				}
				
				pendingQueue.addAll(downloadList);                               //cancel and re-add everything
				Logger3.debug(TAG, "Cancelling and re-adding all the elements " + pendingQueue.size());
			}		
			// Recorded only after queuing succeeds; the catch below clears it so a failed attempt
			// does not block the same timestamp later.
			currentTimestamp = timestamp;
			startNextDownload();
  
		} catch (Exception e) {
			currentTimestamp = "";
			Logger3.error(TAG, e);
		}
	}
	
	/**
	 * Takes the head of the queue, marks it as the in-flight download and submits a request that
	 * stores the body as fileId + "_staging_enc". The manifest travels in the request extras under
	 * "ACTION_REQUEST", and onDownloadResult reads it back from there. An empty queue does
	 * nothing.
	 */
	public void startNextDownload() {
		try {
			if(!pendingQueue.isEmpty()) {				
				ActionRequestFile manifest = pendingQueue.remove();
				Logger3.debug(TAG,"Peeking from queue ", manifest.key);
				currentManifestName = manifest.key;			
				HttpRequestQueue requestQueue = HttpRequestQueue.getInstance();
					
				ManifestDownloadCallback resposneListener = new ManifestDownloadCallback(this);	
														
				Bundle requestParams = new Bundle();
				requestParams.putParcelable("ACTION_REQUEST", manifest);
				String key = DownloadRequestFactory.createFileDownloadKey(manifest.key);
				// The callback keeps the extras under the same key the request is created with,
				// which is how the result intent can carry the manifest back.
				resposneListener.extrasByRequest.put(key, requestParams);
				ServerRequest request = DownloadRequestFactory.createFileDownloadRequest(key, ServerRequests.buildDownloadUrl(controlApplication, manifest.key),
						resposneListener,	manifest.fileId + "_staging_enc", false);	
			    requestQueue.submit(request, 1); 
            }
			
		} catch (Exception ex) {
			Logger3.error(TAG, ex);
		}
	}
	
	
	/**
	 * Handles one download result from the callback. On success with extras, it stores the
	 * manifest and either chains to the next download or, when the queue is drained, processes the
	 * whole batch. On failure, it deletes everything staged so far and clears the in-progress
	 * timestamp.
	 */
	public void onDownloadResult(Intent intent) {
		try {			
			boolean requestSucceeded = intent.getBooleanExtra("RequestSuceeded", false);
			if(requestSucceeded) {
				Bundle extras = intent.getBundleExtra("EXTRAS");
				if(extras!=null) {
					ActionRequestFile file = extras.getParcelable("ACTION_REQUEST");
					Logger3.debug(TAG, "Download completed succesfully for ", file.key);
					
					ActionRequestFile f = downloadedFiles.get(file.key);
					if(f==null) {
						downloadedFiles.put(file.key, file);
					} else {
						Logger3.warn(TAG, "Unwanted scenario same download occured again ");
					}
					// Cleared before chaining so startNextDownload can set the next key, and so an
					// idle check in processManifestList sees no download running once the batch
					// ends.
					currentManifestName = "";
					if(!pendingQueue.isEmpty()) {
						startNextDownload();
					} else {
						processDownloads();
					}
				}				
			} else {
				Logger3.warn(TAG, "Manifest download failed");
				currentManifestName = "";
				cleanupStagingFiles();
			}
		} catch(Exception ex) {
			Logger3.error(TAG, ex);	
		}
	}
	
	
	/**
	 * Deletes the _staging_enc, _staging_dec and _staging files of every downloaded manifest, then
	 * forgets them. It also clears currentTimestamp, so any cleanup lets the same manifest
	 * timestamp be requested again.
	 */
	public void cleanupStagingFiles() {
		try {
			currentTimestamp = ""; //reset current timstamp which is in progress
			Logger3.warn(TAG, "Resetting current progress timestamp since something failed during processing");
			Set<String> keys = downloadedFiles.keySet();
			for(String key : keys) {
				ActionRequestFile e = downloadedFiles.get(key);
				String filename = e.fileId+"_staging_enc";
				File file = controlApplication.getFileStreamPath(filename);
	
				if (file.exists()) {
					if (!file.delete()) {
						Logger3.warn(TAG, "Error deleting file ", filename);
					} 
				} 

				filename = e.fileId+"_staging_dec";
				file = controlApplication.getFileStreamPath(filename);
				if (file.exists()) {
					if (!file.delete()) {
						Logger3.warn(TAG, "Error deleting file ", filename);
					} 
				} 
				
				filename = e.fileId+"_staging";
				file = controlApplication.getFileStreamPath(filename);
				if (file.exists()) {
					if (!file.delete()) {
						Logger3.warn(TAG, "Error deleting file ", filename);
					} 
				} 
			}
			// Cleared after the loop, so a delete failure only logs and never leaves stale entries
			// behind.
			downloadedFiles.clear();

		} catch (Exception ex) {
			Logger3.debug(TAG, ex);		
		}
	}
	
	/**
	 * Runs every downloaded file through the pipeline enc → dec → plain → re-encrypted _staging.
	 * Any step that fails sets isDecrypted to false and stops the loop, so one bad file discards
	 * the whole batch. It returns true only when the commit also succeeds.
	 */
	public boolean processDownloads() {
		boolean success = true;
		try {
			
			Logger3.info(TAG, "Processing downloads, Download queue size: " + downloadedFiles.size());
			boolean isDecrypted = true;
			Set<String> e = downloadedFiles.keySet();
			String[] actions;
			EntryStore entryStore = controlApplication.getAccountService().getEntryStore();

			for (String filename : e) {
				ActionRequestFile aFile = downloadedFiles.get(filename);
				filename = aFile.fileId+"_staging_enc";
				File file = controlApplication.getFileStreamPath(filename);
				Logger3.info(TAG, "Processing file ", file.getName());
				// A missing encrypted file means the download never landed, so the whole batch is
				// abandoned rather than committing a partial set.
				if (!file.exists()) {
					Logger3.warn(TAG, "File doesn't exist ", file.getName());
					/* file didn't download; set isDecrypted to false such that files already downloaded are also deleted*/
					isDecrypted = false;
					break;
				}
				
				String dirname = file.getParent();				
				File decryptedFile = null;
				
				String crc = FileDigests.sha1(file); //checksum of the downloaded file
				// The SHA-1 of the downloaded bytes must equal expectedEncChecksum before
				// decryption. When no expected checksum is given, the downloaded file goes
				// straight to the unzip step as it is.
				if(DeviceUtils.isNotEmpty(aFile.expectedEncChecksum)) {
					if(DeviceUtils.equalsNullSafe(crc, aFile.expectedEncChecksum)) { //check if checksum matches
						filename = aFile.fileId+"_staging_dec";
						String finalEncFileName = dirname + "/" + filename;
						
						//checksum matches, decrypt it now
						decryptedFile = new File(finalEncFileName);
						
						// The call is made with the flag false and an output path of fileId +
						// "_staging_dec". Success is judged only by whether that output file
						// exists afterwards; the encrypted source is then deleted and the pipeline
						// continues on the decrypted copy.
						FileCrypto.encryptFile(aFile.encryptionKey.getBytes(), file, decryptedFile, false, decryptedFile.getAbsolutePath());
						if(decryptedFile.exists()) {
							if (!file.delete()) {
								Logger3.warn(TAG, "Error deleting encrypted file ", file.getName());
							} else {
								Logger3.debug(TAG, "deleted encrypted file ", file.getName());
							}
							file = decryptedFile;
						} else {
							Logger3.warn(TAG, "Not able to decrypt downloaded file ", file.getName());
							isDecrypted = false;
							break;
						}										
					} else {
						//crc don't match
						Logger3.warn(TAG, "Downloaded file crc didn't match ", file.getName());
						isDecrypted = false;
						break;
					}
				} else {
					Logger3.debug(TAG, "File doesn't require encryption ", file.getName());
				}
				
				File unzippedFile = null;
				// Zipped content is gunzipped into _staging_plain. Otherwise the file is renamed
				// to the same name, so the next step always reads fileId + "_staging_plain".
				if (aFile.zipped) {
					filename = aFile.fileId+"_staging_plain";
					String finalStagingFileName = dirname + "/" + filename;
					unzippedFile = new File(finalStagingFileName);
					FileCrypto.gunzipFile(file, unzippedFile);
					if(unzippedFile.exists()) {
						Logger3.debug(TAG, "unzipped file: " + file.getName() + " to"  +  unzippedFile.getName());
						if (file.exists())
							file.delete();
					} else {
						Logger3.warn(TAG, "Cannot unzip file ", unzippedFile.getName());
						isDecrypted = false;
						break;
					}
	
				} else {
					//not zipped, move it to the plain staging name
					filename = aFile.fileId+"_staging_plain";
					unzippedFile = new File(dirname + "/" + filename);
					if(file.renameTo(unzippedFile)) {
						Logger3.debug(TAG, "File doesn't require unzip ", unzippedFile.getName());
					} else {
						Logger3.warn(TAG, "Error renaming manifest file to staging ");
						isDecrypted = false;
						break;
					}
				}
				
				crc = FileDigests.sha1(unzippedFile); //checksum of the plain file
				// The plain checksum check, the re-encryption into _staging, the flag reset and
				// the plain-file delete all sit inside this branch. They run only when
				// expectedPlainChecksum is non-empty.
				if(DeviceUtils.isNotEmpty(aFile.expectedPlainChecksum)) {
					if(!DeviceUtils.equalsNullSafe(crc, aFile.expectedPlainChecksum)) { //check if checksum matches
						unzippedFile.delete();
						Logger3.warn(TAG, "Final crc didn't match ");
						isDecrypted = false;
						break;
					}
				
					String stagingfinal = aFile.fileId+"_staging";
					Logger3.info(TAG,"Processed " + unzippedFile.getName() + " processedSuccessfully.");
					// encryptFile writes fileId + "_staging" into the files directory, which is
					// the name commitProcessedManifest parses and renames.
					encryptFile(unzippedFile, stagingfinal);

					// Clears the flags listed for the manifest's level. For example, a "Device"
					// manifest resets TEMActionRequest, DocumentDistributionActionRequest and
					// AppCertRequest. A level matching none of the three constants resets nothing.
					if (LEVEL_ORGANIZATION.equals(aFile.level)) {
						Logger3.debug(TAG, "Deleting actionRequests for Customer level manifest items");
						actions = ORGANIZATION_ACTIONS;
	        	        for (String action : actions) {					
	        	        	//remove the action requests entries for next command processing
	        	        	entryStore.setFlag(action, false);								
						}

					} else if (LEVEL_DEVICE.equals(aFile.level)) {
						Logger3.debug(TAG, "Deleting actionRequests for Device level manifest items");
						actions = DEVICE_ACTIONS;
	        	        for (String action : actions) {					
	        	        	//remove the action requests entries for next command processing
	        	        	entryStore.setFlag(action, false);								
						}

					} else if (LEVEL_GROUP.equals(aFile.level)) {
						Logger3.debug(TAG, "Deleting actionRequests for Group level manifest items");
						actions = GROUP_ACTIONS;
	        	        for (String action : actions) {					
	        	        	//remove the action requests entries for next command processing
	        	        	entryStore.setFlag(action, false);								
						}
					}
					
					unzippedFile.delete();
				}
				
			}
			
			// Any failure inside the loop lands here before the commit, so nothing is renamed or
			// recorded for a broken batch.
			if(!isDecrypted) {
				//cleanup staging files
				cleanupStagingFiles();	
				return false;
			} 
					
			//commit the last manifest timestamp
			boolean sucess = commitProcessedManifest();
			if(!sucess) {
				cleanupStagingFiles();
			}
			// Cleared on both outcomes; on failure, cleanupStagingFiles has already cleared it.
			downloadedFiles.clear();
			if(sucess) {
				// Runs only after a successful commit. It loads the new action requests, rebuilds
				// the geo zones, then notifies the TEM and action handlers and starts proximity
				// alerts.
				processManifestFiles();
				loadLocationParams();	
				
				Intent intent = new Intent(controlApplication, TEMIntentHandler.class);
				intent.setAction("MANIFEST_AVAILABLE_INTENT");
				IntentLauncher.startServiceSafely(controlApplication, intent);	
				
				Intent intent2 = new Intent(controlApplication, ActionIntentHandler.class);
				intent2.setAction("MANIFEST_AVAILABLE_INTENT");
				IntentLauncher.startServiceSafely(controlApplication, intent2);	
				
				Intent intent3 = new Intent(controlApplication, ProximityIntentHandler.class);
				intent3.setAction("START_PROXIMITY_ALERT");
				IntentLauncher.startServiceSafely(controlApplication, intent3);	
				
				return true;
			}   
			return false;
				
		} catch (Exception ex) {
			Logger3.error(TAG, ex);	
			cleanupStagingFiles();
			success = false;
		}
		return success;
	}

	/**
	 * Copies the plain file through an EncryptingOutputStream2 keyed with fresh random bytes in
	 * Base64 form. A failure is only logged and not rethrown, so processDownloads carries on
	 * whether or not the output was written.
	 */
	private void encryptFile(File aFile, String stagingfinal) {
		FileInputStream is = null;
		EncryptingOutputStream2 os = null;
		try {
			byte[] secretKey = SecureRandomSource.randomBytes();
			String encodedSecretKey = Base64.encodeToString(secretKey, Base64.DEFAULT);
			is = new FileInputStream(aFile);
			File file = new File(controlApplication.getFilesDir(), stagingfinal);
			os = new EncryptingOutputStream2(file, true, encodedSecretKey, false);
			StreamUtils2.copy(is, os);		
			Logger3.info(TAG, "Process file encrypted succesfully.");
				
		} catch (Exception e) {
			Logger3.warn(TAG, e,"Exception while encryption Manifest File ");
		} finally {
			// Both streams are closed in finally so an exception during the copy still releases
			// the file handles.
			if (is != null) StreamUtils2.close(is);
			if (os != null) StreamUtils2.close(os);
		}	
		
	}

	/**
	 * First parses every existing _staging file and gives up before any rename if one fails to
	 * parse. It then renames each to its bare fileId and records the comma-joined list. For
	 * fileIds "a" and "b" the stored ManifestFileList becomes "a,b".
	 */
	public boolean commitProcessedManifest() {
		Logger3.debug(TAG, "processing manifest");
		boolean success = true;
		try {
			String absPath = controlApplication.getFilesDir().getAbsolutePath();
			Set<String> e = downloadedFiles.keySet();  
			//CHeck the parsing before before we rename.
			for (String s:e){
				ActionRequestFile em = downloadedFiles.get(s);
				File staging = new File(absPath, em.fileId+"_staging");
				
				// A staging file that does not exist is skipped by this check; the rename loop
				// below then decides whether the batch still succeeds.
				if(staging.exists() && ActionRequestManifest.parseManifest(staging, "") == null) {
					success = false;
					break;
				}
			}
			
			if (!success) {
				Logger3.warn(TAG, "Error parsing staged manifest, skipping manifest processing");
				return false;
			}
			String fileNames = "";
			for (String s : e ) {
				ActionRequestFile em = downloadedFiles.get(s);
				String staging = absPath + "/" + em.fileId+"_staging";
				File file = new File(staging);
				
				String finalFileName = absPath + "/" + em.fileId;				
				File newFile = new File(finalFileName);				
				// A failed rename stops the loop, but files renamed before it keep their final
				// names.
				success = DeviceUtils.renameFile(file, newFile);
						
				if(!success) {
					Logger3.warn(TAG,"Error renaming file ", staging, " Skipping manifest processing");
					break;
				}
				if (DeviceUtils.isNullOrEmpty(fileNames)) {
					fileNames = em.fileId;
				} else {
					fileNames = fileNames + "," + em.fileId;
				}					
			}
			
			// Copying ActionTimestamp into ProdActTimestamp is what makes processManifestList
			// reject the same timestamp as already processed.
			if(success) {
				currentTimestamp = "";
				PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
				String timestamp = preferenceStore.getString("ActionTimestamp");
				String manifestTimestamp = preferenceStore.getString("Timestamp");
				preferenceStore.updateString("ManifestFileList",fileNames);
				Logger3.info(TAG, "Set current manifest list to " + fileNames + " action timestamp to " + timestamp + " manifest timestamp to " + manifestTimestamp );
				if (DeviceUtils.isNotEmpty(timestamp)) {
					preferenceStore.updateString("ProdActTimestamp", timestamp);
					Logger3.info(TAG, "ActionTimeStamp updated in DB");						
				}	
				
				if(DeviceUtils.isNotEmpty(manifestTimestamp)) {
				    preferenceStore.updateString("ProdTimestamp", manifestTimestamp);
				}
			}
		} catch (Exception ex) {
			cleanupStagingFiles();		
			Logger3.warn(TAG, ex);
		}
		return success;
	}
	
	/**
	 * Rebuilds geo zones from the entry store's "GeoLocations" names. Each name is parsed as XML,
	 * and each Parameter element becomes one GeoZone whose properties are its param children (name
	 * attribute → text). A name that fails to parse is logged and skipped, and only the geo zones
	 * reach the profile store.
	 */
	public void loadLocationParams() {
		EntryStore entryStore = controlApplication.getAccountService().getEntryStore();
		ProfileStore profileStore = controlApplication.getAccountService().getProfileStore();
		
		List<String> geoLocs = entryStore.getNames("GeoLocations");
		List<GeoZone> geoZones = new ArrayList<GeoZone>();
		for (String geoLoc : geoLocs) {
			try {
				Document doc = ActionRequestManifest.parseXML(geoLoc);	
				NodeList mNodeList = doc.getElementsByTagName("Parameter");
				// getElementsByTagName matches descendants at any depth, so nested Parameter or
				// param elements are included too.
				for ( int i = 0; i < mNodeList.getLength(); i++ ) {
					Node mNode = mNodeList.item(i);
					if (mNode.getNodeType() == Node.ELEMENT_NODE) {
						GeoZone geoZone = new GeoZone();
						Element mElement = (Element) mNode;
					    NodeList contactLists = mElement.getElementsByTagName("param");
					    for (int cL = 0; cL < contactLists.getLength(); cL++) {
					   	 Node fNode = contactLists.item(cL);
					   	 if (fNode.getNodeType() == Node.ELEMENT_NODE) {
					   		 Element fElement = (Element) fNode;
					   		geoZone.setProperty(fElement.getAttribute("name"), fElement.getTextContent());								    		 
					   	 }
					    }
					    geoZones.add(geoZone);						
					}
				}
			}catch(Exception ex) {
				Logger3.error(TAG, ex);
			}				
				
		}
			
		// Parsed the same way as the geo locations, building a WifiNetwork per Parameter element.
		List<String> wifiLocs = entryStore.getNames("WiFiLocations");
		for (String wifiLoc : wifiLocs) {
			try {
				Document doc = ActionRequestManifest.parseXML(wifiLoc);	
				NodeList mNodeList = doc.getElementsByTagName("Parameter");
				for ( int i = 0; i < mNodeList.getLength(); i++ ) {
					Node mNode = mNodeList.item(i);
					if (mNode.getNodeType() == Node.ELEMENT_NODE) {
						WifiNetwork wifiNetwork = new WifiNetwork();
						Element mElement = (Element) mNode;
					    NodeList contactLists = mElement.getElementsByTagName("param");
					    for (int cL = 0; cL < contactLists.getLength(); cL++) {
					   	 Node fNode = contactLists.item(cL);
					   	 if (fNode.getNodeType() == Node.ELEMENT_NODE) {
					   		 Element fElement = (Element) fNode;
					   		wifiNetwork.setProperty(fElement.getAttribute("name"), fElement.getTextContent());								    		 
					   	 }
					    }
					}
				}
			}catch(Exception ex) {
				Logger3.debug(TAG, ex.getMessage());
			}
		}
		
		profileStore.addAll(geoZones);
	}
	
	/**
	 * Parses each file named in ManifestFileList against ProdActTimestamp and saves its requests
	 * to the entry store. A file is deleted only after it parses; a file that fails stays on disk.
	 */
	public void processManifestFiles() {
		ManagerProvider mProvider = controlApplication.getAccountService();
		PreferenceStore2 preferenceStore = mProvider.getPreferenceStore();
		
		EntryStore entryStore = mProvider.getEntryStore();
		String timestamp = preferenceStore.getString("ProdActTimestamp");
		String manifestFiles = preferenceStore.getString("ManifestFileList");
		// String.split never returns null; an empty list string yields one empty element, which
		// the isNotEmpty check below skips.
		String mfs[] = manifestFiles.split(",");
		if(mfs != null) {
			for(int i = 0; i < mfs.length; i++) {
				String file = mfs[i];
				Logger3.debug(TAG, "Manifest file: " , file);
				if (DeviceUtils.isNotEmpty(file)) {
					try {
						File manifestFile = new File(controlApplication.getFilesDir(), file);
						ActionRequestManifest actRequestManifest = ActionRequestManifest
								.parseManifest(manifestFile, timestamp);	
						if (actRequestManifest != null) {
							Map<String, ActionRequestData> datas= actRequestManifest.requests;
							if(datas!=null)
							{		
								Collection<ActionRequestData> val=datas.values();						
								entryStore.saveEntries(new ArrayList<ActionRequestData>(val));
							}
							Logger3.info(TAG,"Manifest file: " , file , " processing complete");
							boolean deleted = manifestFile.delete();
							if(deleted) {
								Logger3.info(TAG,"Manifest file: " , file , " deleted");
							}
						} else {
							Logger3.warn(TAG,"Error parsing manifest");	
						}
					} catch (Exception ex) {
						Logger3.error(TAG, ex);
					}
				}
			}
		}
	}
	
	
	/**
	 * Rebuilds the entry store from the committed manifest files, wiping all entries first. Unlike
	 * processManifestList, it leaves the files in place. Files already deleted by
	 * processManifestFiles will fail to load here and only log an error.
	 */
	public void reloadManifests() {
		PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
		EntryStore entryStore = controlApplication.getAccountService().getEntryStore();
		String timestamp = preferenceStore.getString("ProdActTimestamp");
		String manifestFiles = preferenceStore.getString("ManifestFileList");
		String mfs[] = manifestFiles.split(",");
		if(mfs != null) {
			// Everything is wiped before the files are read, so a file that fails to parse leaves
			// its requests absent rather than stale.
			entryStore.deleteAllEntries();
			for(int i = 0; i < mfs.length; i++) {
				String file = mfs[i];
				Logger3.debug(TAG, "Manifest :" , file);
				if (DeviceUtils.isNotEmpty(file)) {
					try {
						File manifestFile = new File(controlApplication.getFilesDir(), file);
						ActionRequestManifest actRequestManifest = ActionRequestManifest
								.parseManifest(manifestFile, timestamp);	
						if (actRequestManifest != null) {
							Map<String, ActionRequestData> datas= actRequestManifest.requests;
							if(datas!=null)
							{
								Collection<ActionRequestData> val=datas.values();						
								entryStore.saveEntries(new ArrayList<ActionRequestData>(val));
							}
						} else {
							Logger3.warn(TAG,"Error parsing manifest");		
						}
					} catch (Exception ex) {
						Logger3.error(TAG, ex);		
					}
				}
			}
		}
	}
	
	
	/**
	 * Deletes every file named in ManifestFileList, logging each missing file or failed delete.
	 * The stored list itself is left unchanged.
	 */
	public void deleteManifestFiles() {
		Logger3.info(TAG, "Deleting all manifest files");
        PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
		String manifestListStr = preferenceStore.getString("ManifestFileList");
		String [] manifestFileList = manifestListStr.split(",");
		// split never returns null, so the "No manifest files" branch is never taken; an empty
		// list is handled by the isEmpty check in the loop.
		if(manifestFileList==null) {			
			Logger3.info(TAG, "No manifest files to delete");
		} else {
			for(int i =0;i< manifestFileList.length; i++) {
				String manifestFileName = manifestFileList[i];
				if(!TextUtils.isEmpty(manifestFileName)) {
					File manifestFile = new File(controlApplication.getFilesDir(), manifestFileName);
					if(!manifestFile.exists()) {
						Logger3.info(TAG,"Not found manifest file: ", manifestFileName);
					} else {
						boolean deleted = manifestFile.delete();
						if(deleted) {
							Logger3.info(TAG,"Deleted manifest file: ", manifestFileName);
						} else {
							Logger3.error(TAG,"Failed to delete manifest file: ", manifestFileName);
						}
					}	
				}
			}			
		}
	}
}
