/*
 * Manages FTP and FTPS sessions for remote browsing and turns server listings into cache records.
 * Callers pass full URLs: the authority carries the login, and the query carries four connection
 * options that getFtpClientfromProfile parses before getFtpClient logs in. Listing calls reuse one
 * client per scheme and authority from a shared map, which is checked by NOOP and guarded by
 * locking that map. Transfers, deletes, renames and other edits open a private client and log it
 * out afterwards. Streams returned for reading or writing own their client until they are closed.
 */
package com.mivavan.explorer.core.fs.remote.ftp;

import android.text.TextUtils;
import android.util.Log;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

@SuppressWarnings("unused")
public class FtpConnection {
	/**
	 * Maps a key from getKey to its cached FTPClient; the map is also the monitor held while a
	 * cached client is fetched or lists a directory.
	 */
	private HashMap mFtpMap;
	public static FtpConnection INSTANCE = null;

	public FtpConnection() {
		mFtpMap = new HashMap();
	}

	public static synchronized FtpConnection getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new FtpConnection();
		}
		return INSTANCE;
	}

	private String getKey(URL url) {
		return String.format("%s://%s", url.getProtocol(), url.getAuthority());
	}

	/**
	 * Initialising the factory with a null KeyStore loads the platform's default trust store; the
	 * first X509TrustManager found is returned, and security failures are rethrown as IOException.
	 */
	private static X509TrustManager getDefaultTrustManager() throws IOException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage());
		}
		throw new IOException("no X509TrustManager available");
	}

	/**
	 * Disconnect sits in finally so the socket is closed even when logout fails; a null client is
	 * ignored.
	 */
	private static void tryCloseClient(FTPClient ftp) throws IOException {
		if (null != ftp) {
			try {
				ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}

	/**
	 * Ends the transfer of a stream from an uncached client: the stream is closed, the server's
	 * transfer reply read, and the client logged out even when either step throws.
	 */
	private static void endTransfer(Closeable stream, FTPClient owner) throws IOException {
		try {
			stream.close();
			owner.completePendingCommand();
		} finally {
			tryCloseClient(owner);
		}
	}

	/**
	 * Ext1 "1" selects active mode and anything else passive; an Ext2 containing "1" builds an
	 * implicit-TLS FTPSClient; any non-empty Ext3 logs in as anonymous; Ext4 names the control
	 * encoding, UTF-8 when empty. Protocols other than FTP and FTPS return null.
	 */
	private FTPClient getFtpClient(ProtocolType schema, String host, String user,
			String pass, int port, Profile profile) throws IOException {
		FTPClient client = null;
		String encryptMethod = profile.getExt1(), confirmCertificate = profile
				.getExt2(), isAnonymous = profile.getExt3(), encoding = profile
				.getExt4();
		switch (profile.getProtocol()) {
		case FTP:
			try {
				client = new FTPClient();

				if (port >= 0) {
					client.setDefaultPort(port);
				}

				// The control encoding has to be set before connect so that the greeting and login
				// replies are decoded with it.
				client.setControlEncoding(TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
				client.connect(host);
				if (!TextUtils.isEmpty(isAnonymous)) {
					client.login("anonymous", "anonymous");
				} else {
					client.login(user, pass);
				}

				
				int replycode = client.getReplyCode();
				
				// 230 is the FTP reply for a completed login; any other reply, such as a rejected
				// password, disconnects and fails with code 4.
				if (replycode != 230) {
					client.disconnect();
					throw new ExplorerException("login exception", 4);
				}
				
				if ("1".equals(encryptMethod))
					client.enterLocalActiveMode();
				else {
					client.enterLocalPassiveMode();
				}


			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

			break;
		case FTPS:
			
			try {
				if (confirmCertificate.contains("1")) {
					client = new FTPSClient(true);
				} else {
					client = new FTPSClient(false);
				}
				FTPSClient clientssl = (FTPSClient) client;
				X509TrustManager trustManager = getDefaultTrustManager();
				clientssl.setTrustManager(trustManager);
				if (port >= 0) {
					clientssl.setDefaultPort(port);
				}
				clientssl.setControlEncoding(TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
				clientssl.connect(host);
				if (!TextUtils.isEmpty(isAnonymous))
					clientssl.login("anonymous", "anonymous");
				else
					clientssl.login(user, pass);
				
				
				int replyCode = clientssl.getReplyCode();
				if (replyCode !=230){
					clientssl.disconnect();
					throw new ExplorerException("login exception", 4);
				}

				if ("1".equals(encryptMethod))
					clientssl.enterLocalActiveMode();
				else
					clientssl.enterLocalPassiveMode();

				// PBSZ 0 followed by PROT P asks the server to protect the data channel as well,
				// and both are sent after login.
				clientssl.execPBSZ(0);
				clientssl.execPROT("P");

			} catch (javax.net.ssl.SSLException sslEx) {
				// TLS handshake or certificate failures are reported as the same login failure as
				// a rejected password.
				throw new ExplorerException("login exception", 4);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			break;
		default:
			break;
		}

		// These settings apply to both protocols: start at the root, use binary transfers so bytes
		// are not altered, include hidden files in listings, use an 8 KiB buffer, and send a
		// control keep-alive every 300 seconds during transfers.
		if (null != client) {
			client.changeWorkingDirectory("/");
			final int BUFFER_SIZE = 1024 * 8;
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.setControlKeepAliveTimeout(300L);
			client.setListHiddenFiles(true);
			client.setBufferSize(BUFFER_SIZE);
			if (!TextUtils.isEmpty(encoding))
				client.setControlEncoding(encoding);
			else
				client.setControlEncoding("UTF-8");
		}
		return client;
	}

	/**
	 * User info may hold a prefix before ';', which is dropped: "x;name:pw" yields user "name" and
	 * password "pw", each URL-decoded; with no ':' the password stays empty.
	 */
	private FTPClient getFtpClientfromProfile(URL url) throws IOException {
		FTPClient client = null;
		String userInfo = url.getUserInfo();
		int port = url.getPort();

		String host = url.getHost();
		ProtocolType schema = ProtocolType.createProtocol(url.toExternalForm());

		String username = "";
		String password = "";

		if (!TextUtils.isEmpty(userInfo)) {
			if (userInfo.contains(";")) {
				// get value2
				String data = "";
				String[] uis = userInfo.split(";");

				if (uis.length > 1) {
					data = uis[1];
				}
				userInfo = data;
			}
			String[] info = userInfo.split(":");
			if (info.length > 0) {
				username = MiscUtils.decodeURL(info[0]);
			}
			if (info.length > 1) {
				password = MiscUtils.decodeURL(info[1]);
			}
		}

		Profile profile = new Profile(schema, host, "", username, password);

		// Options are read by position, not by key. Example: "a=1&b=&c=y&d=GBK" sets Ext1 "1",
		// leaves Ext2 unset because "b=" splits into one piece, and sets Ext3 "y" and Ext4 "GBK".
		String querys = url.getQuery();

		String[] parts = querys.split("&");
		String val;

		if (parts[0].split("=").length > 1) {
			val = parts[0].split("=")[1];
			profile.setExt1(val);
		}

		if (parts[1].split("=").length > 1) {
			val = parts[1].split("=")[1];
			profile.setExt2(val);
		}

		if (parts[2].split("=").length > 1) {
			val = parts[2].split("=")[1];
			profile.setExt3(val);
		}

		if (parts[3].split("=").length > 1) {
			val = parts[3].split("=")[1];
			profile.setExt4(val);
		}

		client = getFtpClient(schema, host, username, password, port, profile);

		return client;
	}

	/**
	 * With ignoreCache the caller gets a private client and must close it, as the edit methods do
	 * through tryCloseClient. Otherwise the cached client for the URL's key is returned; it is
	 * created on first use, replaced when it no longer answers NOOP, and left open for later
	 * calls.
	 */
	public FTPClient createFtpConnection(String urlPath, boolean ignoreCache)
			throws IOException {
		FTPClient client = null;
		URL url = new URL(urlPath);
		if (ignoreCache) {
			client = getFtpClientfromProfile(url);
		} else {

			String key = getKey(url);
			synchronized (mFtpMap) {
				Object obj = mFtpMap.get(key);
				if (obj == null) {
					client = getFtpClientfromProfile(url);
					mFtpMap.put(getKey(url), client);
				} else {
					client = (FTPClient) obj;
					// check connection of clien
					if (!isConnected(client)) {
						try {
							client.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
						client = getFtpClientfromProfile(url);
						mFtpMap.put(getKey(url), client);
					}
				}
			}
		}
		return client;
	}

	/**
	 * Only a 2xx reply to NOOP counts as alive; any error, including a dropped socket, counts as
	 * dead.
	 */
	private boolean isConnected(FTPClient client) {
		try {

			int code = client.noop();
			return FTPReply.isPositiveCompletion(code);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A path that FtpUtil does not treat as a directory yields an empty array without connecting.
	 * Connection failures become code 4 and listing failures code 256.
	 */
	private FTPFile[] listFiles(String urlPath) throws ExplorerException,
			MalformedURLException {
		FTPFile[] files = null;
		String path = FtpUtil.getPath(urlPath);
		if (!FtpUtil.isDirectoryPath(path)) {
			files = new FTPFile[0];
		} else {
			FTPClient client = null;
			try {
				client = createFtpConnection(urlPath, false);
			} catch (IOException e1) {
				e1.printStackTrace();
				throw new ExplorerException(e1.getMessage(), 4);
			}

			try {
				// Listing under the map's lock keeps threads that share a cached client from
				// interleaving commands on it.
				synchronized (mFtpMap) {
					files = client.listFiles(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new ExplorerException(e.getMessage(), 256);
			}
		}
		return files;
	}

	/**
	 * The filter drops ".", ".." and null entries. Pass false to keep the client
	 * open, as the recursive delete does.
	 */
	private static FTPFile[] listFiles(FTPClient client, String path,
			boolean _try_to_close_client) throws IOException {
		FTPFile[] files;
		files = client.listFiles(path, new FTPFileFilter() {

			@Override
			public boolean accept(FTPFile file) {
				if (file == null) {
					return false;
				}
				if (!".".equals(file.getName())
						&& !"..".equals(file.getName())) {
					return true;
				}
				return false;
			}
		});

		if (_try_to_close_client)
			tryCloseClient(client);

		return files;
	}

	/**
	 * Synthesises a directory entry for places that have no listing line, such as a server root or
	 * a profile. It has size 0, the current time, owner and group set to the URL's user info, and
	 * user-access read, write and execute set.
	 */
	FTPFile createFile(URL url) {
		FTPFile file = new FTPFile();
		file.setType(FTPFile.DIRECTORY_TYPE);
		file.setUser(url.getUserInfo());
		file.setGroup(url.getUserInfo());
		file.setHardLinkCount(0);
		file.setSize(0L);
		file.setTimestamp(Calendar.getInstance());

		file.setPermission(0, 0,
				true);
		file.setPermission(0, 1,
				true);
		file.setPermission(0, 2,
				true);
		return file;
	}

	/**
	 * Returns null for an invalid URL, and otherwise one FILE record per listed child, with
	 * urlString as its parent. Checked exceptions, ExplorerException included, escape unchanged
	 * through sneakyThrow even though none are declared.
	 */
	public FTPCacheInformation[] getFileInformations(String urlString) {
		FTPCacheInformation[] infos = null;

		URL url;
		try {
			url = new URL(urlString);
			if (FtpUtil.isInvalid(url)) {
				// invalid
				return null;
			}

			List<FTPCacheInformation> files = new ArrayList<FTPCacheInformation>();

			FTPFile[] ftpFiles = null;
			try {
				ftpFiles = listFiles(urlString);
				for (FTPFile ftpFile : ftpFiles) {
					if (!ftpFile.getName().equals(".")
							&& !ftpFile.getName().equals("..")) {
						files.add(new FTPCacheInformation(url.getUserInfo(),
								urlString, ftpFile, FTPCacheInformation.CacheType.FILE));
					}
				}
			} catch (IOException e) {
				throw e;
			}

			infos = files.toArray(new FTPCacheInformation[files.size()]);

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

		return infos;

	}

	/**
	 * A root gets a synthetic directory named by its authority. Otherwise the parent is listed and
	 * the decoded name matched exactly; if there is no match and the URL is a profile, a synthetic
	 * directory is made, else code 2 is thrown, which FtpFileEntry turns into an indefinite entry.
	 */
	public FTPCacheInformation getFileInformation(String urlString) {
		FTPCacheInformation info;

		URL url;
		FTPFile file = null;
		try {
			url = new URL(urlString);

			String parentDirectory = FtpUtil.getParentPath(urlString);

			if (FtpUtil.isRoot(url)) {
				FTPCacheInformation.CacheType type;
				type = FTPCacheInformation.CacheType.FILE;

				file = createFile(url);
				file.setName(url.getAuthority());
				// The marker is cut only when found past index 0, so the stored parent no longer
				// carries it.
				int pos = parentDirectory.lastIndexOf("&isProfile=true");
				
				if (pos > 0)
					parentDirectory = parentDirectory.substring(0, pos);

				info = new FTPCacheInformation(url.getAuthority(),
						parentDirectory, file, type);
			} else {
				String filename = MiscUtils.decodeURL(FtpUtil.getFilename(url));

				try {
					FTPFile[] files = listFiles(parentDirectory);
					for (FTPFile ftpFile : files) {
						if (filename.equals(ftpFile.getName())) {
							info = new FTPCacheInformation(url.getAuthority(),
									parentDirectory, ftpFile, FTPCacheInformation.CacheType.FILE);
							return info;
						}
					}
				} catch (IOException e) {
					throw e;
				}

				if (FtpUtil.isProfile(url)) {
					// convert to profile
					file = createFile(url);

					
					file.setName(filename);

					// The parent is cut at its last "&isProfile=true" so that the record's parent
					// keeps no marker.
					parentDirectory = parentDirectory.substring(0,
							parentDirectory.lastIndexOf("&isProfile=true"));

					info = new FTPCacheInformation(url.getAuthority(),
							parentDirectory, file, FTPCacheInformation.CacheType.FILE);
				} else
					throw new ExplorerException(String.format(
							"url %s not exists.", url), 2);
			}

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		return info;

	}

	/**
	 * A private client is used because the stream holds the data connection. A positive offset
	 * sends REST so the download resumes there; for example 4096 skips the first 4096 bytes. If
	 * the server refuses, the client is closed and null returned; otherwise closing the wrapper
	 * ends the transfer and logs out, and does so only once.
	 */
	public InputStream getInputStream(String urlPath, long offset)
			throws IOException {
		Log.e("FTPDEBUG", "url " + FtpUtil.getPath(urlPath));
		FTPClient client = createFtpConnection(urlPath, true);
		InputStream is = null;
		if (null != client) {
			if (offset > 0) {
				client.setRestartOffset(offset);
			}
			is = client.retrieveFileStream(FtpUtil.getPath(urlPath));
			if (null == is) {
				tryCloseClient(client);
			} else {
				final FTPClient owner = client;
				is = new FilterInputStream(is) {
					private boolean closed;

					@Override
					public void close() throws IOException {
						if (!closed) {
							closed = true;
							endTransfer(in, owner);
						}
					}
				};
			}
		}
		return is;
	}

	/**
	 * A refused upload closes the client and returns null; otherwise the caller must close the
	 * stream to finish the upload and free the client.
	 */
	public OutputStream getOutputStream(String urlFile) throws IOException {
		FTPClient client = createFtpConnection(urlFile, true);
		OutputStream os = null;
		if (null != client) {
			String path = FtpUtil.getPath(urlFile);
			os = client.storeFileStream(path);
			if (null == os) {
				tryCloseClient(client);
			} else {
				final FTPClient owner = client;
				os = new FilterOutputStream(os) {
					private boolean closed;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
					}

					@Override
					public void close() throws IOException {
						if (!closed) {
							closed = true;
							endTransfer(out, owner);
						}
					}
				};
			}
		}
		return os;
	}

	public boolean mkdir(String urlDir) throws IOException {
		FTPClient client = createFtpConnection(urlDir, true);
		boolean br;
		try {
			br = client.makeDirectory(FtpUtil.getPath(urlDir));
		} finally {
			tryCloseClient(client);
		}
		return br;
	}

	public boolean deleteRemote(String urlPath) throws IOException {
		FTPClient client = createFtpConnection(urlPath, true);
		boolean result;
		try {
			result = deleteRemote(client, FtpUtil.getPath(urlPath));
		} finally {
			tryCloseClient(client);
		}
		return result;
	}

	/**
	 * Deletes depth first on one open client. Children are appended straight to path, so a
	 * directory path must end in '/'. Example: for "/a/" holding "x" and folder "d", it deletes
	 * "/a/x" and recurses into "/a/d/" in listing order, then removes "/a/". The first failure
	 * returns false at once.
	 */
	private boolean deleteRemote(FTPClient client, String path) throws IOException {
		boolean result = false;
		if (FtpUtil.isDirectoryPath(path)) {
			FTPFile[] files = listFiles(client, path, false);
			for (FTPFile file : files) {
				String filePath = path + file.getName();
				if (file.isDirectory()) {
					result = deleteRemote(client, filePath + '/');
				} else {
					result = client.deleteFile(filePath);
				}
				if (!result)
					return result;
			}
			result = client.removeDirectory(path);
		} else {
			result = client.deleteFile(path);
		}
		return result;
	}

	/**
	 * The new name is appended to the parent URL's path, so the item stays in its directory;
	 * parent path "/docs/" and "b.txt" give "/docs/b.txt".
	 */
	public boolean rename(String urlPath, String newName) throws IOException {
		boolean result;
		FTPClient client = createFtpConnection(urlPath, true);

		
		try {
			URL url = new URL(FtpUtil.getParentPath(urlPath));
			String newPath = url.getPath() + newName;
			result = client.rename(FtpUtil.getPath(urlPath), newPath);
		} finally {
			tryCloseClient(client);
		}

		return result;
	}
	
	/**
	 * time is in milliseconds since the epoch; for example 0 formats as "19700101000000", which is
	 * sent through setModificationTime.
	 */
	public boolean changedate(String urlPath, long time) throws IOException{
		boolean result;
		FTPClient client = createFtpConnection(urlPath, true);

		// Fourteen digits from year to second, formatted in UTC.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		String fin = format.format(new Date(time));

		try {
			result = client.setModificationTime(FtpUtil.getPath(urlPath), fin);
		} finally {
			tryCloseClient(client);
		}

		return result;

	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original throwable propagates; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
