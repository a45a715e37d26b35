/*
 * Single-instance file helper that copies data between file paths and content URIs, writes bytes
 * or caller-produced output to a content URI, and deletes files or directory trees. Each copy
 * streams through a 4 KiB buffer until read returns -1, then flushes and returns a success flag.
 * Path-to-path failures are only logged, while URI copies and saveBytesToUri show failures as
 * toasts.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class mFile {
    private static mFile instance;

    private mFile() {
    }

    public static mFile getInstance() {
        if (instance == null) {
            instance = new mFile();
        }
        return instance;
    }

    public boolean exist(String filePath) {
        File sourceFile = new File(filePath);
        return sourceFile.exists();
    }
	public boolean copy(String sourceFilePath, String destinationFilePath) {
		File sourceFile = new File(sourceFilePath);
		File destinationFile = new File(destinationFilePath);
        // A missing source counts as success, and nothing is written.
        if (!sourceFile.exists()) {
            return true;
        }
        Log.e("fc", "sourceFile.exists()");
		// Only the parent directories are created. FileOutputStream then creates or truncates the
		// file itself.
		if (!destinationFile.exists()) {
		    Log.e("fc", "!destinationFile.exists()");
            destinationFile.getParentFile().mkdirs();
        }
		try (InputStream in = new BufferedInputStream(new FileInputStream(sourceFile));
			 OutputStream out = new BufferedOutputStream(new FileOutputStream(destinationFile))) {
			// 4096 bytes per read. Each write passes on only the size bytes actually read.
			byte buf[] = new byte[1024 * 4];
			while (true) {
				int size = in.read(buf);
				if (size == -1) {
					break;
				}
				out.write(buf, 0, size);
			}
			out.flush();
			return true;
		} catch (Exception e) {
            for (StackTraceElement ste: e.getStackTrace()) {
                Log.e("test", ste.toString());
            }
		}
		return false;
	}

    public boolean copy(Context context, String srcPath, Uri destUri) {
        try {
            // Only content URIs are handled. Any other scheme shows a toast and returns false.
            if (destUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                // Mode "wt" writes and truncates, so no old bytes remain past the new end. The
                // descriptor is declared first, so it closes after the streams that wrap it.
                try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(destUri, "wt");
                     InputStream in = new BufferedInputStream(new FileInputStream(new File(srcPath)));
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(pfd.getFileDescriptor()))) {
                    byte buf[] = new byte[1024 * 4];
                    while (true) {
                        int size = in.read(buf);
                        if (size == -1) {
                            break;
                        }
                        out.write(buf, 0, size);
                    }
                    out.flush();
                    return true;
                }
            } else {
                Toast.makeText(context, "Unknown scheme", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Cannot write the file:" + e.toString(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public boolean copy(Context context, Uri srcUri, String path) {
        try {
            if (srcUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver contentResolver = context.getContentResolver();
                // Both the raw resolver stream and its buffered wrapper are closed. The
                // destination path is created or truncated, with no parent directories made.
                try (InputStream ins = contentResolver.openInputStream(srcUri);
                     InputStream in = new BufferedInputStream(ins);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(path)))) {
                    byte buf[] = new byte[1024 * 4];
                    while (true) {
                        int size = in.read(buf);
                        if (size == -1) {
                            break;
                        }
                        out.write(buf, 0, size);
                    }
                    out.flush();
                    return true;
                }
            } else {
                Toast.makeText(context, "Unknown scheme", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Cannot write the file:" + e.toString(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public void deleteFilesInDirectory(String directoryPath, String excludedPath) {
        File dir = new File(directoryPath);
        if (dir.isDirectory()) {
            // Only direct children are removed. File.delete fails on a non-empty subdirectory,
            // which then stays in place.
            for (File file : dir.listFiles()) {
                // excludedPath must be absolute to match, since it is compared as a plain string
                // with getAbsolutePath.
                if (!file.getAbsolutePath().equals(excludedPath)) {
                    if (file.delete()) {
                        Log.e("test", "deleteFile " + file.getAbsolutePath());
                    }
                }
            }
        }
    }
    public void deleteDirectory(String path) {
        Log.e("test delete", path);
        // Failures are swallowed, so a partly deleted tree gives no signal.
        try {
            recursiveDeleteFile(new File(path));
        } catch (Exception e) {
        }
    }
    private static void recursiveDeleteFile(final File fileOrDirectory) throws Exception {
        if (!fileOrDirectory.exists()) return;
        if (fileOrDirectory.isDirectory()) {
            // Children go first, because a directory can only be deleted once it is empty.
            for (final File child : fileOrDirectory.listFiles()) {
                recursiveDeleteFile(child);
            }
        }
        fileOrDirectory.delete();
        Log.e("test", "deleteFile " + fileOrDirectory.getAbsolutePath());
    }
    public void saveBytesToUri(Context context, Uri destUri, byte[] data) {
        try {
            if (destUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(destUri, "wt");
                     FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
                    out.write(data);
                }
                // Shown only after the try block has closed the stream and the descriptor.
                Toast.makeText(context, "success ", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Unknown scheme", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Cannot write the file:" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The stream passed to write is closed when saveToUri returns, so the callback must finish
     * writing before it returns.
     */
    public interface Callback {
        public void write(FileOutputStream destFile);
    }
    public boolean saveToUri(Context context, Uri destUri, Callback callback) {
        try {
            if (destUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(destUri, "wt");
                     FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
                    callback.write(out);
                    // True once the callback returns. A non-content scheme or any exception gives
                    // false with no message.
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
