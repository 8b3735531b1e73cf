/*
 * Storage that hands record calls to a wrapped StorageAccess and keeps blobs as files under
 * rootUrl through FileConnection. Each blob id becomes a file name through toFileName before a
 * connection opens. Static helpers check file access and search for a writable directory to use as
 * rootUrl. Most failures come back as null, -1, false or empty arrays; only writeFile(byte[],
 * String) throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileRecordStorage implements StorageAccess {

	private final StorageAccess delegate;

	private final String rootUrl;

	public FileRecordStorage(String rootUrl, StorageAccess delegate) {
		this.delegate = delegate;
		this.rootUrl = rootUrl;
	}

	public void close() {
		delegate.close();
	}

	public void flush() {
		delegate.flush();
	}

	public byte[] readRecord(String id) {
		return delegate.readRecord(id);
	}

	public int addRecord(byte[] data, String id) {
		return delegate.addRecord(data, id);
	}

	public boolean writeFile(String id, byte[] data) {
		return delegate.writeFile(id, data);
	}

	public static boolean isSupported(javax.microedition.midlet.MIDlet midlet) {
		if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
			return false;
		}
		// Only a denied level (0) makes this false; an unknown level (-1) still counts as
		// supported.
		int permissionLevel = getPermissionLevel(midlet);
		return permissionLevel != 0;
	}

	/**
	 * Combines the MIDlet answers (1 allowed, 0 denied, -1 unknown): 1 when both are allowed, 0
	 * when read is denied or write is denied, otherwise -1. For example read 1 and write -1 gives
	 * -1.
	 */
	public static int getPermissionLevel(javax.microedition.midlet.MIDlet midlet) {
		int read = midlet.checkPermission("javax.microedition.io.Connector.file.read");
		int write = midlet.checkPermission("javax.microedition.io.Connector.file.write");
		if (read == 1) {
			if (write == 1) {
				return 1;
			}
		} else if (read == 0) {
			return 0;
		}
		return write != 0 ? -1 : 0;
	}

	/**
	 * A missing file counts as deleted; false comes only from a failed connection.
	 */
	public boolean delete(String id) {
		try {
			deleteBlob(id);
			return true;
		} catch (StorageException e) {
			return false;
		}
	}

	/**
	 * Returns the bytes written, or the negative StorageException code (-1 or -2) on failure.
	 */
	public int updateRecord(byte[] data, String id) {
		try {
			return writeFile(data, id);
		} catch (StorageException e) {
			return e.code;
		}
	}

	/**
	 * For example "a/b" becomes "dsa_b".
	 */
	private static String toFileName(String id) {
		if (id.indexOf('/') != -1) {
			id = id.replace('/', '_');
		}
		return "ds" + id;
	}

	/**
	 * Matches files whose names start with "ds" plus the id as given, without toFileName. An
	 * IOException ends the loop silently, and the finally closes whichever connections are still
	 * open.
	 */
	public void deleteAll(String id) {
		FileConnection fc = null;
		FileConnection fc0 = null;
		try {
			fc = (FileConnection) Connector.open(rootUrl, 3);
			for (Enumeration e = fc.list("ds" + id + "*", false); e.hasMoreElements();) {
				fc0 = (FileConnection) Connector.open(rootUrl + e.nextElement(), 3);
				fc0.delete();
				fc0.close();
			}
		} catch (IOException e) {
		} finally {
			HttpJob.closeQuietly(fc0);
			HttpJob.closeQuietly(fc);
		}
	}

	public int getSize(String id) {
		FileConnection fc = null;
		try {
			id = toFileName(id);
			fc = (FileConnection) Connector.open(rootUrl + id, 1);
			long size = fc.fileSize();
			return size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) size;
		} catch (IOException e) {
			return -1;
		} finally {
			HttpJob.closeQuietly(fc);
		}
	}

	public void deleteFile(String id) {
		delegate.deleteFile(id);
	}

	private void deleteBlob(String id) throws StorageException {
		FileConnection fc = null;
		id = toFileName(id);
		try {
			fc = (FileConnection) Connector.open(rootUrl + id, 3);
			if (fc.exists()) {
				fc.delete();
			}
		} catch (IOException e) {
			throw new StorageException(e.getMessage(), -1);
		} finally {
			HttpJob.closeQuietly(fc);
		}
	}

	/**
	 * Returns null when the file is missing or when opening or reading fails.
	 */
	public byte[] readFile(String id) {
		FileConnection fc = null;
		byte[] data = null;
		id = toFileName(id);
		try {
			fc = (FileConnection) Connector.open(rootUrl + id, 1);
			if (fc.exists()) {
				DataInputStream dis = fc.openDataInputStream();
				try {
					data = new byte[(int) fc.fileSize()];
					dis.readFully(data);
				} finally {
					dis.close();
				}
			} else {
				data = null;
			}
		} catch (IOException e) {
		} catch (IllegalArgumentException e) {
		} finally {
			HttpJob.closeQuietly(fc);
		}
		return data;
	}

	/**
	 * Deleting before creating means no bytes survive from a longer earlier file. Null data writes
	 * an empty file, and the result is the byte count.
	 */
	public int writeFile(byte[] data, String id) throws StorageException {
		id = toFileName(id);
		if (data == null) {
			data = new byte[0];
		}
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(rootUrl + id, 3);
			if (fc.exists()) {
				fc.delete();
			}
			fc.create();
			OutputStream os = fc.openOutputStream();
			try {
				os.write(data);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			if (fc != null) {
				// Code -2 means the volume had less free space than the data needed; -1 covers any
				// other I/O failure.
				throw new StorageException(e.getMessage(),
						fc.availableSize() >= data.length ? -1 : -2);
			}
			throw new StorageException(e.getMessage(), -1);
		} catch (IllegalArgumentException e) {
			throw new StorageException(e.getMessage(), -1);
		} finally {
			HttpJob.closeQuietly(fc);
		}
		return data.length;
	}

	/**
	 * Names come back without the "ds" prefix, and an I/O failure yields an empty array.
	 */
	public String[] listFiles(String id) {
		FileConnection fc = null;
		String[] result;
		try {
			fc = (FileConnection) Connector.open(rootUrl, 1);
			Enumeration e = fc.list("ds" + id + "*", false);
			Vector names = new Vector();
			while (e != null && e.hasMoreElements()) {
				id = (String) e.nextElement();
				names.addElement(id.substring("ds".length()));
			}
			result = new String[names.size()];
			names.copyInto(result);
		} catch (IOException e) {
			result = new String[0];
		} finally {
			HttpJob.closeQuietly(fc);
		}
		return result;
	}


	/**
	 * Searches breadth-first from roots with more than 1 MiB free for a writable directory and
	 * returns the URL of path inside it. Returns null without read permission or when no candidate
	 * works.
	 */
	public static String findStorageRoot(javax.microedition.midlet.MIDlet midlet, String path) {
		try {
			Enumeration e = FileSystemRegistry.listRoots();
			if (midlet.checkPermission("javax.microedition.io.Connector.file.read") == 1) {
				Vector roots = new Vector();
				while(e.hasMoreElements()) {
					String root = (String)e.nextElement();

					FileConnection fc = null;
					try {
						fc = (FileConnection) Connector.open("file:///" + root, 1);
						if (fc.availableSize() > 1024L * 1024L) {
							roots.addElement(root);
						}
					} finally {
						HttpJob.closeQuietly(fc);
					}
				}
				while (roots.size() > 0) {
					String root = (String) roots.elementAt(0);
					roots.removeElementAt(0);

					String openPath = "file:///" + root;
					FileConnection fc = null;
					try {
						fc = (FileConnection) Connector.open(openPath, 3);
						if (fc.isDirectory() && fc.canWrite()) {
							// If path exists but is not a writable directory, tries path1, path2
							// and so on, and creates the first name that is absent.
							String fullPath = fc.getURL() + path + "/";
							FileConnection dirFile = (FileConnection) Connector.open(fullPath, 3);
							int i = 0;
							while (dirFile.exists()) {
								if (dirFile.canWrite() && dirFile.isDirectory()) {
									break;
								}
								dirFile.close();
								dirFile = (FileConnection) Connector.open(fc.getURL() + path + ++i + "/");
							}
							if (!dirFile.exists()) {
								dirFile.mkdir();
							}
							fullPath = dirFile.getURL();
							dirFile.close();
							return fullPath;
						}
						// Limits depth: "e:/" (one slash) and "e:/data/" (two) get their
						// subdirectories queued, but "e:/data/x/" (three) does not.
						int slashCount = 0;
						int indexSlash = root.indexOf('/', 0);
						while (indexSlash != -1) {
							slashCount++;
							indexSlash = root.indexOf('/', indexSlash + 1);
						}
						if (slashCount < 3) {
							Enumeration subd = fc.list();
							while (subd != null && subd.hasMoreElements()) {
								String sd = (String) subd.nextElement();
								FileConnection sub = null;
								try {
									sub = (FileConnection) Connector.open(fc.getURL() + sd, 1);
									if (sub.isDirectory()) {
										roots.addElement(root + sd);
									}
								} finally {
									HttpJob.closeQuietly(sub);
								}
							}
						}
					} finally {
						HttpJob.closeQuietly(fc);
					}
				}
			}
		} catch (SecurityException e) {
			Log.error("JSR211", e);
		} catch (Exception e) {
			Log.error("FLASH", e);
		}
		return null;
	}

}
