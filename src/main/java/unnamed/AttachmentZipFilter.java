/*
 * Accepts any file whose name ends with .db_att.zip; the directory is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class AttachmentZipFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".db_att.zip");
	}

}
