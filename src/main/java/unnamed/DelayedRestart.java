/*
 * Runnable that, when a handler runs it, calls restart on the download manager service it was
 * built with.
 */
package unnamed;

class DelayedRestart implements Runnable {
	DelayedRestart(DownloadManagerService downloadManagerServiceObject) {
		this.downloadManagerService = downloadManagerServiceObject;
	}

	final DownloadManagerService downloadManagerService;

	@Override
	public void run() {
		downloadManagerService.restart();
	}
}
