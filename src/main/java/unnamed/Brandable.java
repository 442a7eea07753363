/*
 * Syncs branding elements sent by the server with the stored copies, caching their text and
 * decoded images in memory and telling the affected apps. applyProperties matches each incoming
 * property to stored elements by name and update time. It caches unchanged elements, stores
 * changed or new text at once, queues changed or new images, and deletes stored elements that no
 * longer arrive. A background thread hands each queued image to downloadImage, whose listener
 * moves the finished file from staging into the branding folder, resizes it, checks its size,
 * stores it and sends icon notifications. Name changes and icon changes both end in
 * refreshContainer, which re-adds the matching home item.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.resources.v10.brandable.BrandableProperties;
import com.zalrenex.maas360.android.webservices.resources.v10.brandable.BrandableProperty;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Brandable {
    static final String logTag = DeviceUtils.getSimpleClassName(Brandable.class);
    private static final ControlApplication app = ControlApplication.getInstance();
    /**
     * Image files are saved here as the element name plus ".png", which is how resizeImage and
     * resizeBrandableImages find a file from a name.
     */
    public static final String brandableDir = ControlApplication.getInstance().getFilesDir()+"/Brandable/";
    /**
     * Staging lies inside the branding folder, so listing the branding folder also returns this
     * subfolder.
     */
    public static final String stagingDir = ControlApplication.getInstance().getFilesDir()+ "/Brandable/Staging/";

    /**
     * Matching and deletion run on the calling thread and only the downloads run on a new thread,
     * so when this returns the text caches and store are updated while images may still be
     * loading. An incoming property with a null update time never equals a stored time, so it
     * counts as changed on every call.
     */
    public static void applyProperties(BrandableProperties properties) {

        BrandableElementStore brandableElements = app.getAccountService().getBrandableElementStore();
        List<CopiedBrandableProperty> dbElements = brandableElements.getAllElements();
        List<BrandableProperty> propertyList = properties.getPropertyList();
        final List<CopiedBrandableProperty> downloadQueue = new ArrayList<CopiedBrandableProperty>();
        // This list holds the stored elements that still have an incoming match; the orphan pass
        // below keeps these and deletes every other stored element.
        final List<CopiedBrandableProperty> deleteQueue = new ArrayList<CopiedBrandableProperty>();

        /* Creating delete list and download list */
        for(final BrandableProperty property : propertyList){
            final String item = property.getName();
            String itemTime = property.getLastUpdatedTime();
            boolean isPropMatch = false;
            // The loop does not stop at the first match, so stored elements sharing a name each go
            // through the branches below, and a changed image is queued once per such element.
            for(CopiedBrandableProperty dbItem : dbElements){
                if(item.equals(dbItem.getName())){
                    deleteQueue.add(dbItem);
                    // An equal time means unchanged: nothing is written to the store, and only the
                    // in-memory caches are filled when they are empty.
                    if(itemTime!=null && itemTime.equals(dbItem.getLastUpdatedTime())){
                        /* Property exists in db and timestamp is the same */
                        // checking if the property is an image
                        if (dbItem.getFilePath()!=null && ContainerItem.lookupBitmap(dbItem.getName()) == null) {

                            //checking if image exists in storage and decoding and loading it to memory
                            File file = new File(dbItem.getFilePath());
                            // Limits apply to both the file length and the decoded byte count: 384
                            // KiB by default, 7 MiB for the launcher background and 512 KiB for
                            // the logo, as at download. At 4 bytes per pixel, 384 KiB (393,216
                            // bytes) holds about 313x313 pixels.
                            int size = 384*1024;
                            if (dbItem.getName().equalsIgnoreCase("brandedAndroidLauncherBackground")){
                                size = 7*1024*1024;
                            }
                            else if (dbItem.getName().equalsIgnoreCase("brandedAndroidLauncherLogo")) {
                                size = 512*1024;
                            }
                            // File length is checked before decoding so an oversized file is never
                            // decoded; the byte count is checked again because a small compressed
                            // file can decode to a large bitmap. A file failing either check stays
                            // uncached but keeps its stored element.
                            if(file.length()<size) {
                                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                                if (bm != null && bm.getByteCount() < size)
                                    ContainerItem.putBitmap(dbItem.getName(), bm);
                            }
                        }
                        else if(dbItem.getText()!=null && ContainerItem.getLauncherBackgroundType(dbItem.getName())==null){
                            //checking if text property is cached to memory
                            ContainerItem.putCachedString(dbItem.getName(),dbItem.getText());
                        }
                        // Marks the name as handled so the new-property branch below does not add
                        // it again.
                        isPropMatch = true;
                    }else{
                        /* need to download updated property */
                        final CopiedBrandableProperty toAddPropModel = new CopiedBrandableProperty(property);
                        // The stored file path is carried over, so the element keeps pointing at
                        // the old image until a new download replaces the file path.
                        toAddPropModel.setFilePath(dbItem.getFilePath());
                        // A URL wins over text; a property with neither is only marked as matched
                        // and leaves the stored element untouched.
                        if(toAddPropModel.getUrl()!=null){
                            downloadQueue.add(toAddPropModel);
                            Logger3.info(logTag, "Adding to the download queue : ", item);
                        }
                        else if(toAddPropModel.getText()!=null){
                            ContainerItem.putCachedString(toAddPropModel.getName(),toAddPropModel.getText());
                            brandableElements.updateElement(toAddPropModel);
                            // Only this changed-text path sends name notifications; new text
                            // properties below are inserted without them.
                            notifyNameChanged(toAddPropModel);
                        }
                        isPropMatch = true;
                    }
                }
            }
            // Reached only when no stored element has this name.
            if(!isPropMatch){
                //this block is to add new properties to be downloaded and displayed
                /* start as a separate thread to download image */
                final CopiedBrandableProperty toAddPropModel = new CopiedBrandableProperty(property);
                // The store is written for a new image only by downloadImage's listener, once the
                // file passes its size checks.
                if(toAddPropModel.getUrl()!=null){
                    downloadQueue.add(toAddPropModel);
                    Logger3.info(logTag, "Adding to the download queue : ",item);
                }
                else if(toAddPropModel.getText()!=null) {
                    ContainerItem.putCachedString(toAddPropModel.getName(),toAddPropModel.getText());
                    brandableElements.insertElement(toAddPropModel);
                }
            }
        }

        /* Generating orphaned properties which needs to get deleted */
        List<CopiedBrandableProperty> deleteProperties = new ArrayList<CopiedBrandableProperty>();
        // deleteQueue holds the same objects taken from dbElements, so contains finds each matched
        // one. Example: stored A, B and C with incoming A and C leaves only B to delete.
        for (CopiedBrandableProperty element : dbElements) {
            if (! deleteQueue.contains(element))
                deleteProperties.add(element);
        }

        /* Deleting the orphaned properties */
        for (CopiedBrandableProperty element : deleteProperties) {
            // A non-null file path is the image file. The file and its cached bitmap go, while
            // the text cache is cleared for every orphan.
            if(element.getFilePath()!=null) {
                File file = new File(element.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                ContainerItem.putBitmap(element.getName(),null);
            }
            ContainerItem.putCachedString(element.getName(),null);
            brandableElements.deleteByName(element.getName());
            Logger3.info(logTag, "Deleting : ",element.getName());
        }
			
		/* Async execution */ 	
		  new Thread(new Runnable() {
		        @Override
		        public void run() {
		            Logger3.debug(logTag, new String[]{"Brandable Thread started"});
		            // Items are handed over in queue order, each inside its own try, so an
		            // exception for one item does not stop the rest. downloadImage only enqueues a
		            // request, so the log line after it records queuing, not a finished download.
		            for (int i = 0; i < downloadQueue.size(); i++) {
		            	try {
		            	// The property name doubles as the file name, which lets resizeImage find
		            	// the file by name later; both identifiers are passed empty.
		            	downloadImage(downloadQueue.get(i).getUrl(), downloadQueue.get(i).getName(), "", "", downloadQueue.get(i));
		            	Logger3.info(logTag, "Downloading : ", downloadQueue.get(i).getName());
		            	}catch(Exception e) {
		            		Logger3.error(logTag, "Failed setting Element :",downloadQueue.get(i).getName() );
		            	}
		            }
		        }
		    }).start();
		  
		
    }

    /**
     * Called only from downloadImage after an image is accepted, cached and stored. The name
     * groups below do not overlap, so at most one notification goes out before the home item
     * refresh.
     */
    private static void notifyIconChanged( CopiedBrandableProperty toAddPropModel) {
        if ("brandedAndroidDocsShortcutIcon".equals(toAddPropModel.getName())) {
            Logger3.info(logTag, new String[]{"Sending docs icons changed aidl command"});
            Bundle data = new Bundle();
            AppCommandSender.sendDocsCommand("update_docs_branded_icon", data);
        }
        if ("brandedAndroidEmailShortcutIcon".equals(toAddPropModel.getName())
                || "brandedAndroidCalendarShortcutIcon".equals(toAddPropModel.getName())
                || "brandedAndroidContactsShortcutIcon".equals(toAddPropModel.getName())
                || "brandedAndroidNotesShortcutIcon".equals(toAddPropModel.getName())
                || "brandedAndroidTasksShortcutIcon".equals(toAddPropModel.getName())) {
            Logger3.info(logTag, new String[]{"Sending pim icons changed broadcast"});
            Intent intent = new Intent("com.zalrenex.maas360.android.UPDATE_PIM_BRANDED_ICONS");
            AppCommandSender.broadcastToPimApp(ControlApplication.instance, intent);
        }
        if ("brandedAndroidChatShortcutIcon".equals(toAddPropModel.getName())) {
            // Sending Notification to chat
            Logger3.info(logTag, new String[]{"Sending chat icons changed aidl command"});
            // Passes true here, while notifyNameChanged passes false for the chat name.
            AppCommandSender.notifyChatBrandingChanged(toAddPropModel.getText(), true);
        }
        if ("brandedAndroidAppShortcutIcon".equals(toAddPropModel.getName())) {
            Logger3.info(logTag, new String[]{"Brandable icon for app catalog downloaded"});
        }
        // The refresh runs for every accepted image, including names not listed above;
        // refreshContainer does nothing for names it does not map.
        refreshContainer(toAddPropModel.getName());
    }

    /**
     * Each name pair appears in only one test, so at most one key is assigned. Example:
     * "brandedAndroidNotesShortcutIcon" gives "container_notes", which is removed and added back;
     * an unmapped name leaves the key null and nothing happens.
     */
    private static void refreshContainer(String itemName) {
        String itemToRefresh = null;
        if ("brandedAndroidAppShortcutName".equals(itemName)
                || "brandedAndroidAppShortcutIcon".equals(itemName)) {
            itemToRefresh = "container_apps";
        }
        if ("brandedAndroidDocsShortcutIcon".equals(itemName)
                || "brandedAndroidDocsShortcutName".equals(itemName)) {
            itemToRefresh = "container_docs";
        }
        if ("brandedAndroidEmailShortcutIcon".equals(itemName)
                || "brandedAndroidEmailShortcutName".equals(itemName)) {
            itemToRefresh = "container_email";
        }
        if ("brandedAndroidCalendarShortcutIcon".equals(itemName)
                || "brandedAndroidCalendarShortcutName".equals(itemName)) {
            itemToRefresh = "container_calendar";
        }
        if ("brandedAndroidContactsShortcutIcon".equals(itemName)
                || "brandedAndroidContactsShortcutName".equals(itemName)) {
            itemToRefresh = "container_contacts";
        }
        if ("brandedAndroidNotesShortcutName".equals(itemName)
                || "brandedAndroidNotesShortcutIcon".equals(itemName)) {
            itemToRefresh = "container_notes";
        }
        if ("brandedAndroidTasksShortcutName".equals(itemName)
                || "brandedAndroidTasksShortcutIcon".equals(itemName)) {
            itemToRefresh = "container_tasks";
        }
        if ("brandedAndroidChatShortcutIcon".equals(itemName)
                || "brandedAndroidChatShortcutName".equals(itemName)) {
            itemToRefresh = "container_chat";
        }
        if ("androidEditorShortcutIcon".equals(itemName)
                || "androidEditorShortcutName".equals(itemName)) {
            itemToRefresh = "container_editor";
        }

        // The refresh is a remove followed by an add of the same item; the element's new name or
        // icon is already cached by then.
        if (!TextUtils.isEmpty(itemToRefresh)) {
            ChangeNotifier.removeItemFromHome(itemToRefresh);
            ChangeNotifier.addItemToHome(itemToRefresh);
        }
    }

    /**
     * Called only for changed text properties in applyProperties, after the new text is cached and
     * stored.
     */
    private static void notifyNameChanged(CopiedBrandableProperty toAddPropModel) {
        if ("brandedAndroidDocsShortcutName".equals(toAddPropModel.getName())) {
            final Intent i = BroadcastIntents.createEventIntent(Event.DOCS_APP_CONFIG_UPDATE);
            AppCommandSender.broadcastToDocsApp(app, i);
        }
        if ("brandedAndroidEmailShortcutName".equals(toAddPropModel.getName())
                || "brandedAndroidContactsShortcutName".equals(toAddPropModel.getName())
                || "brandedAndroidCalendarShortcutName".equals(toAddPropModel.getName())
                || "brandedAndroidNotesShortcutName".equals(toAddPropModel.getName())
                || "brandedAndroidTasksShortcutName".equals(toAddPropModel.getName())) {
            // Sending intent to PIM
            final Intent i = BroadcastIntents.createEventIntent(Event.PIM_APP_CONFIG_UPDATE);
            AppCommandSender.broadcastToPimApp(app, i);
        }
        if ("brandedAndroidChatShortcutName".equals(toAddPropModel.getName())) {
            Logger3.debug(logTag, new String[]{" Sending command to chat since its branded name changed"});
            AppCommandSender.notifyChatBrandingChanged(toAddPropModel.getText(), false);
        }
        // The app catalog name is only logged here; its home item is still refreshed below.
        if ("brandedAndroidAppShortcutName".equals(toAddPropModel.getName())) {
            Logger3.debug(logTag, new String[]{"App catalog branded name."});
        }
        refreshContainer(toAddPropModel.getName());
    }
    
    /**
     * Returns at once for a null or empty URL; otherwise it only builds and enqueues the request,
     * and all file handling runs later in the listener. Staging and final files are both named
     * fileName plus ".png", so a repeated name replaces the earlier final file.
     */
    static void downloadImage(final String url, final String fileName, final String identifier, final String trackingIdentifier,
			final CopiedBrandableProperty toAddPropModel) {
	if (!DeviceUtils.isNullOrEmpty(url)) {	
			// Both folders are created on every call; mkdirs returns false when they already
			// exist, and the result is not checked.
			new File(brandableDir).mkdirs();
			new File(stagingDir).mkdirs();
			File downloadFile = new File(stagingDir,fileName+".png");
			final File stagingFile = downloadFile;
			ImageDownloadRequest imageDownloadTask = new ImageDownloadRequest(
					ControlApplication.getInstance(), url, new HttpQueueListener() {
						@Override
						public void onStateChanged(int state) {
							// Only state 8 starts the move; every other state is ignored. The same
							// value 8 is passed to the request constructor below.
							if (8 == state) {
								try {
									//move file to the brandable directory
									InputStream in = new FileInputStream(stagingFile);
									OutputStream out = null;
									try {
									// Opening the output truncates any earlier file of this name,
									// so a re-downloaded image replaces the old one in place.
									out = new FileOutputStream(brandableDir+fileName+".png");
							 
							    	//Copying the files to first location
									byte[] buffer = new byte[1024];
							    	int read;
							    	while((read = in.read(buffer)) != -1){
							    	  out.write(buffer, 0, read);
							    	}

							    	// write the output file
							    	out.flush();
									} finally {
										// The nested finally closes the output even if closing the
										// input throws; out is still null if opening it failed,
										// and then only the input is closed.
										try {
											in.close();
										} finally {
											if (out != null) {
												out.close();
											}
										}
									}
							    	
							    	//deleting file from staging directory
							    	File delFile = new File(stagingDir+fileName+".png");
							    	// The staging copy is removed only after a full copy; if
							    	// copying throws, control jumps to the catch blocks, and the
							    	// staging file and the element's old path remain.
							    	delFile.delete();
						
							    	// Update brandableElements table after Image download complete
							    	File file = new File(brandableDir+fileName+".png");
							    	
							    	//Resizing image for containers
							    	resizeImage(toAddPropModel.getName());
							    	
									// Resizing runs before the checks below, so icons are checked
									// at their resized size, while the launcher background and
									// logo skip resizing and are checked as downloaded.
									final BrandableElementStore brandableElements = ContainerContext.getInstance().getWipeHandler();
									// The background limit here is 7 MiB, the same as when
									// applyProperties reloads a background from disk.
									int size = 384*1024;
									if (toAddPropModel.getName().equalsIgnoreCase("brandedAndroidLauncherBackground")){
										size = 7*1024*1024;
									}
									else if (toAddPropModel.getName().equalsIgnoreCase("brandedAndroidLauncherLogo")) {
										size = 512*1024;
									}
									// Example: a 600 KiB logo fails against 512 KiB and is
									// deleted; a 400 KiB icon, skipped by resizeImage for
									// exceeding 384 KiB, is rejected here as well.
									if(file.length()<size) {
										// The path is set before decoding so the store update
										// below records the new location.
										toAddPropModel.setFilePath(brandableDir+fileName+".png");

										//decoding and loading the image to memory
										Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
										if (bm != null && bm.getByteCount() < size) {
											ContainerItem.putBitmap(toAddPropModel.getName(), bm);
											brandableElements.updateElement(toAddPropModel);
										}
										else{
											// A rejected image is deleted and stored with a null
											// file path, and the method returns before any icon
											// notification.
											Logger3.error(logTag, "Image for ",toAddPropModel.getName(), " is too large");
											file.delete();
											toAddPropModel.setFilePath(null);
    										ContainerItem.putBitmap(toAddPropModel.getName(),null);
    										brandableElements.updateElement(toAddPropModel);
    										return;
										}
									}
    								else{
    									// Same rejection as above, for a file at or over the
    									// length limit.
    									Logger3.error(logTag, "Image for ",toAddPropModel.getName(), " is too large");
    									file.delete();
    									toAddPropModel.setFilePath(null);
    									ContainerItem.putBitmap(toAddPropModel.getName(),null);
    									brandableElements.updateElement(toAddPropModel);
    									return;
    								}

									Logger3.info(logTag, "Image download complete : ", stagingFile.toString());
									// Icon notifications go out only for an accepted image, after
									// it is cached and stored.
									notifyIconChanged(toAddPropModel);
								} catch (FileNotFoundException fe) {
									// A missing staging file or any other failure is only logged;
									// the element is not updated and no notification is sent.
									Logger3.error(logTag, fe.getMessage());
								} catch (Exception e) {
									Logger3.error(logTag, e.getMessage());
								}
							}
						}
						@Override
						public void onErrorCode(int errorCode) {
							// Only error code 8 is logged; other codes pass without a message.
							if (8 == errorCode) {
								Logger3.error(logTag, "Error in downloading : ", stagingFile.toString());
							}
						}

					}, downloadFile.toString(), 8, stagingDir, fileName,
					"", identifier, trackingIdentifier);
			
			DownloadManager.getInstance().enqueue(imageDownloadTask);
		}
	}
    
    public static void resizeBrandableImages() {
    	
    	//replacing the images with resized ones
    	File f = new File(brandableDir);
    	if(f.isDirectory()) {
    		// The staging subfolder is also listed here, and the isFile check skips it.
    		for(File f1:f.listFiles()) {

    			//processing each file
        		if(f1.exists() && f1.isFile()) {
        			// "brandedAndroidEmailShortcutIcon.png" gives
        			// "brandedAndroidEmailShortcutIcon", the name resizeImage appends ".png" to.
        			String fileName = FilenameUtils.removeExtension(f1.getName());
        			resizeImage(fileName);
        		}
            	
    		}
    	}else {
        	Logger3.warn(logTag, "Not a valid brandable directory");
        }
    }
    
    /**
     * Rewrites the file in place as a square icon sized by screen density. Only files under 384
     * KiB that decode to under 384 KiB are touched; the launcher background and logo are always
     * skipped, matched here by exact case, unlike the case-insensitive checks elsewhere.
     */
    private static void resizeImage(String fileName) {
    	
        File f1 = new File(brandableDir+fileName+".png");
        boolean resize = false;

        // checking file size before decoding it to a bitmap
        int size = 384*1024;
        if (fileName.equals("brandedAndroidLauncherBackground") || fileName.equals("brandedAndroidLauncherLogo")){
            // no need for resizing launcher backgrounds and launcher logo
        }
        else if (f1.length() < size) {
        	//decoding the file to a bitmap & resizing the file if needed
        	Bitmap bitmap = BitmapFactory.decodeFile(f1.getAbsolutePath());

        	//checking bitmap size after decoding
            if (bitmap != null && bitmap.getByteCount() < size){
                DisplayMetrics metrics = app.getResources().getDisplayMetrics();
                int _dpi = metrics.densityDpi;
                // Example: density 480 gives 192x192, 320 gives 128x128, 240 gives 96x96 because
                // the test is strictly greater, and 160 gives 64x64. Scaling ignores aspect ratio,
                // so a 300x150 source becomes square.
                if (_dpi > 360) {
                    resize = true;
                    bitmap = Bitmap.createScaledBitmap(bitmap, 192, 192, false);

                } else if (_dpi > 240) {
                    resize = true;
                    bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                } else if (_dpi > 160) {
                    resize = true;
                    bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
                } else {
                    resize = true;
                    bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
                }
            }
            
            // Every branch above sets resize, so any image that decoded under the limit is
            // rewritten, even one already at its target size.
            if (resize) {
            	//removing the original file
            	f1.delete();
            	
                //writing the resized bitmap in that location
                try {
                    FileOutputStream out = new FileOutputStream(f1);
                    try {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // Recycle runs only after a successful write; if compress or close throws, the
                    // exception is logged and the scaled bitmap is left to the garbage collector.
                    bitmap.recycle();
                } catch (Exception e) {
                    Logger3.warn(logTag, e ,"Error writing resized bitmap to File");
                }
            }
        }
    }

    
}
