/*
 * Mutable state of one export: its metadata, temp file, open output stream, and bytes written
 * against the declared size.
 */
package app.webview;

import java.io.File;
import java.io.FileOutputStream;

public final class ExportTransfer {
    public String fileName;
    public String mimeType;
    public String transferId;
    public FileOutputStream output;
    public File tempFile;
    public long bytesWritten;
    public long size;
}
