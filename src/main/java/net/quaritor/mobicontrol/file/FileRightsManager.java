/*
 * Checks that the path is a regular file and then makes it readable by all users, throwing
 * IOException when either step fails.
 */
package net.quaritor.mobicontrol.file;

import java.io.File;
import java.io.IOException;

/**
 * Opens a file of the agent's to the installer, which runs as another user.
 */
public class FileRightsManager {
    public void setFileRights(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        // With ownerOnly false, read permission is set for every user, not just the owner.
        if (!file.setReadable(true, false)) {
            throw new IOException("cannot make readable: " + path);
        }
    }
}
