/*
 * Fills in title, artist, album, year and cover art for songs on a background task. Local paths
 * are looked up in the media store or have their ID3 tags parsed from the file, while http and
 * https URLs have their tags parsed from the downloaded stream. Callers either use the static
 * one-shot retrieveMetadata, or keep an instance whose enqueue hands new songs to the running task
 * while it still accepts them and otherwise starts a fresh one. Each finished song is published as
 * progress to the callback, and songs already marked as retrieved are skipped.
 */
package com.mivavan.explorer.ui.view.music.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mivavan.explorer.ui.view.music.model.SongDetail;
import com.mivavan.explorer.utils.UniqueArrayList;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class SongMetadataRetriever {
	private Context mContext;;

	/**
	 * Starts a separate task that no instance tracks, so cancel cannot stop it; the list is copied
	 * to an array at call time, so later changes to it are not seen.
	 */
	public static void retrieveMetadata(Context context, TaskCallBack<SongDetail, Void> callback, ArrayList<SongDetail> queue) {
		new MetadataRetrievingTask(context).setCallback(callback).execute(queue.toArray(new SongDetail[queue.size()]));
	}

	/**
	 * The task started by the latest enqueue that could not reuse a running one; null until the
	 * first enqueue.
	 */
	private MetadataRetrievingTask mTask;
	private TaskCallBack<SongDetail, Void> mCallback;

	public SongMetadataRetriever(Context context) {
		mContext = context;
	}

	/**
	 * Only interrupts a task that is still running; a finished or already cancelled task is left
	 * alone.
	 */
	public void cancel() {
		if (mTask != null && !mTask.isDone() && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
	}

	/**
	 * Only tasks created by later enqueue calls get this callback; a task already running keeps
	 * the one it was started with.
	 */
	public void setCallBack(TaskCallBack<SongDetail, Void> callback) {
		mCallback = callback;
	}

	public void enqueue(ArrayList<SongDetail> queue) {
		SongDetail[] songArrays = queue.toArray(new SongDetail[queue.size()]);
		// Reuse needs tryEnqueue to succeed, and it fails once the task's loop has found the queue
		// empty and is about to exit; those songs would never be processed there, so a new task is
		// started instead.
		if (mTask != null && !mTask.isDone() && !mTask.isCancelled() && mTask.tryEnqueue(songArrays)) {
			// songs were handed to the running task
		} else {
			mTask = new MetadataRetrievingTask(mContext);
			mTask.setCallback(mCallback);
			mTask.execute(songArrays);
		}
	}

	/**
	 * Params are songs to process, progress values are songs whose metadata was read, and the
	 * result is unused.
	 */
	private static class MetadataRetrievingTask extends BaseTask<SongDetail, SongDetail, Void> {
		private UniqueArrayList<SongDetail> mQueue = new UniqueArrayList<SongDetail>();
		/**
		 * Set under the queue lock when the loop finds the queue empty; from then on tryEnqueue
		 * refuses songs.
		 */
		private boolean mDrained;

		protected MetadataRetrievingTask(Context context) {
			super(context);
		}

		@SuppressWarnings("unused")
		private void enqueue(SongDetail... songs) {
			if (songs != null && songs.length > 0) {
				synchronized (mQueue) {
					mQueue.addAll(songs);
				}
			}
		}

		/**
		 * Removes and returns the head of the queue, or returns null and marks the task drained;
		 * doing both under one lock means no song can be added between the empty check and the
		 * drained flag.
		 */
		@SuppressWarnings("unused")
		private SongDetail getQueuedSong() {
			synchronized (mQueue) {
				SongDetail first = null;
				if (!mQueue.isEmpty()) {
					first = mQueue.remove(0);
				} else {
					mDrained = true;
				}
				return first;
			}
		}

		private boolean tryEnqueue(SongDetail... songs) {
			synchronized (mQueue) {
				if (mDrained) {
					return false;
				}
				enqueue(songs);
				return true;
			}
		}

		/**
		 * Processes songs one at a time until the queue is empty or the task is cancelled. Any
		 * throwable while reading is swallowed, so a failing song is still marked retrieved and
		 * never retried, and only songs read without error are published. A 25 ms sleep follows
		 * each processed song.
		 */
		@Override
		protected Void doInBackground(SongDetail... params) {
			enqueue(params);

			do {
				SongDetail song = getQueuedSong();
				if (song == null || isCancelled()) {
					break;
				} else if (!song.isMetadataRetrieved()) {
					try {
						String path = song.getStreamingURL();
						// Only these two prefixes count as remote; every other string goes to the
						// local branch.
						if (path.startsWith("http://") || path.startsWith("https://")) {
							song = getRemoteInfo(song);
						} else {
							song = getLocalInfo(song);
						}
						publishProgress(song);
					} catch (Throwable t) {
					}
					song.setMetadataRetrieved(true);
					MiscUtils.trySleep(25);
				}
			} while (true);
			return null;
		}

		/**
		 * Looks the path up in the external media store by its DATA column and fills the song from
		 * that row, decoding album art by the row's album id when no album art URI is set. With no
		 * matching row, paths containing .mp3 that name an existing file have their tags parsed
		 * from the file itself.
		 */
		private SongDetail getLocalInfo(SongDetail song) {
			final Uri URI_ALL_AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			final String[] PROJECTIONS = new String[] { MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.COMPOSER };
			ContentResolver resolver = getContext().getContentResolver();
			Cursor cursor = resolver.query(URI_ALL_AUDIO, PROJECTIONS, MediaStore.Audio.Media.DATA + "=?", new String[] { song.getStreamingURL() }, null);

			// An empty result is closed and treated like no result, so the file-parsing branch
			// runs instead.
			if (cursor != null && !cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
			if (cursor != null) {
				try {
					// Column indexes follow the PROJECTIONS order: 0 album, 1 artist, 2 duration,
					// 3 title, 4 year, 5 album id, 6 composer.
					song.setAlbum(cursor.getString(0));
					song.setArtist(cursor.getString(1));
					song.setDuration(cursor.getInt(2));
					song.setTitle(cursor.getString(3));
					song.setYear(cursor.getString(4));
					song.setComposer(cursor.getString(6));
					if (TextUtils.isEmpty(song.getAlbumArtURI())) {
						Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
						// When the album has no artwork, openInputStream throws
						// FileNotFoundException, which is ignored while the text fields already
						// set are kept.
						Uri uri = ContentUris.withAppendedId(sArtworkUri, cursor.getInt(5));
						InputStream in;
						in = resolver.openInputStream(uri);
						try {
							Bitmap artwork = BitmapFactory.decodeStream(in);
							song.setCoverArt(artwork);
						} finally {
							closeQuietly(in);
						}
					}
				} catch (FileNotFoundException fnfe) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			} else if (song.getStreamingURL().contains(".mp3")) {
				File mp3File = new File(song.getStreamingURL());
				if (mp3File.exists() && mp3File.isFile()) {
					InputStream in = null;
					try {

						in = new FileInputStream(mp3File);

						// check if there is ID3 tag
						byte[] headerChars = new byte[3];
						// read first 3 bytes
						in.read(headerChars);

						// Without an ID3v2 header at the start, the rest of the file is read in 16
						// KB chunks so the final 128 bytes can be checked for an ID3v1 tag.
						if (!Utils.isID3Exist(headerChars)) {

							// there is no ID3v2 exist on here, check for ID3v1
							// at
							// the
							// end of file
							ArrayList<byte[]> allChunks = new ArrayList<byte[]>();
							byte[] readBuffer = null;
							int readSize = 0;
							int chunkSize = 1024 * 16; // 16k
							int lastChunkSize = 0;
							while (true) {
								readBuffer = new byte[chunkSize];
								// Read as much as possible
								lastChunkSize = readSize;
								readSize = in.read(readBuffer);

								byte[] allBytes = { readBuffer[0], readBuffer[1], readBuffer[2], readBuffer[3] };

								Utils.convertToTagSize(allBytes);
								if (readSize <= 0) {
									break;
								}
								allChunks.add(Arrays.copyOf(readBuffer, readSize));
							}

							if (!allChunks.isEmpty()) {
								// Joins only as many trailing chunks as needed, so a file ending
								// in a short chunk still yields a full 128-byte tail that takes
								// bytes from the previous chunk.
								readBuffer = lastBytes(allChunks, 128);
							}

							// check for TAG exist
							int tagStartIndex = readBuffer.length - 128;

							// The index starts at the last 128 bytes; ID3v1 lays out three marker
							// bytes, then 30 bytes each of title, artist and album and 4 of year,
							// read in that order by the post-incremented index.
							byte[] bytes = { readBuffer[tagStartIndex++], readBuffer[tagStartIndex++], readBuffer[tagStartIndex++] };

							if (Utils.isTAGExist(bytes)) {
								bytes = new byte[30];
								for (int i = 0; i < 30; i++) {
									bytes[i] = readBuffer[tagStartIndex++];
								}
								// Bytes are decoded with the platform default charset, and trim
								// strips the trailing spaces or zero bytes that pad these
								// fixed-width fields.
								song.setTitle(new String(bytes).trim());

								for (int i = 0; i < 30; i++) {
									bytes[i] = readBuffer[tagStartIndex++];
								}
								song.setArtist(new String(bytes).trim());

								for (int i = 0; i < 30; i++) {
									bytes[i] = readBuffer[tagStartIndex++];
								}
								song.setAlbum(new String(bytes).trim());

								bytes = new byte[4];
								for (int i = 0; i < 4; i++) {
									bytes[i] = readBuffer[tagStartIndex++];
								}
								song.setYear(new String(bytes).trim());
							}

							return song;
						}

						// there is ID3v2 exist
						// read version information bytes
						byte[] versionBs = new byte[2];
						// After the three marker bytes the header holds two version bytes, one
						// flag byte and four size bytes; only the first version byte is passed on.
						in.read(versionBs);

						// now czeck the version
						int version = versionBs[0];

						// skip flag byte
						in.read();

						// read four bytes to get the tag size
						byte[] sizeBs = new byte[4];
						in.read(sizeBs);

						int tagSize = Utils.convertToTagSize(sizeBs);
						// A size larger than the whole file is rejected before the buffer is
						// allocated.
						if (tagSize < 0 || tagSize > mp3File.length()) {
							return song;
						}

						byte[] tagBuffers = new byte[tagSize];
						in.read(tagBuffers);

						// The parsed tag comes back as a separate SongDetail whose getters take a
						// Context; its values overwrite the song's fields, and cover art is copied
						// only when the song has no album art URI.
						SongDetail metaData = Utils.getSongMetaData(version, tagBuffers);
						song.setTitle(metaData.getTitle(getContext()));
						song.setAlbum(metaData.getAlbum(getContext()));
						song.setArtist(metaData.getArtist(getContext()));
						song.setYear(metaData.getYear(getContext()));
						song.setComposer(metaData.getComposer(getContext()));
						song.setGenre(metaData.getGenre(getContext()));
						if (TextUtils.isEmpty(song.getAlbumArtURI())) {
							Bitmap coverArt = metaData.getCoverArt();
							song.setCoverArt(coverArt);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeQuietly(in);
					}
				}
			}

			return song;
		}

		/**
		 * Parses tags from the response stream the same way as the local file branch, but reads
		 * the ID3v2 body with readTag. URLs whose query contains gentle=true are returned
		 * unchanged and never opened.
		 */
		private SongDetail getRemoteInfo(SongDetail song) {
			URLConnection conn = null;
			InputStream in = null;
			try {
				URL url = new URL(song.getStreamingURL());

				String queryString = url.getQuery();
				if (!TextUtils.isEmpty(queryString) && queryString.contains("gentle=true")) {
					return song;
				}

				url = new URL(song.getStreamingURL());
				conn = url.openConnection();
				conn.connect();
				in = conn.getInputStream();

				// check if there is ID3 tag
				int readSize = 0;
				if (in != null) {
					byte[] headerChars = new byte[3];
					// read first 3 bytes
					readSize += in.read(headerChars);

					// Without an ID3v2 header the whole response body is downloaded to reach its
					// last 128 bytes.
					if (!Utils.isID3Exist(headerChars)) {

						// there is no ID3v2 exist on here, check for ID3v1 at
						// the
						// end of file
						ArrayList<byte[]> allChunks = new ArrayList<byte[]>();
						byte[] readBuffer = null;
						int chunkSize = 1024 * 16; // 16k
						int lastChunkSize = 0;
						while (true) {
							readBuffer = new byte[chunkSize];
							// Read as much as possible
							lastChunkSize = readSize;
							readSize = in.read(readBuffer);

							byte[] allBytes = { readBuffer[0], readBuffer[1], readBuffer[2], readBuffer[3] };

							Utils.convertToTagSize(allBytes);
							if (readSize <= 0) {
								break;
							}
							allChunks.add(Arrays.copyOf(readBuffer, readSize));
						}

						if (!allChunks.isEmpty()) {
							readBuffer = lastBytes(allChunks, 128);
						}

						// check for TAG exist
						int tagStartIndex = readBuffer.length - 128;

						byte[] bytes = { readBuffer[tagStartIndex++], readBuffer[tagStartIndex++], readBuffer[tagStartIndex++] };

						if (Utils.isTAGExist(bytes)) {
							bytes = new byte[30];
							for (int i = 0; i < 30; i++) {
								bytes[i] = readBuffer[tagStartIndex++];
							}
							song.setTitle(new String(bytes).trim());

							for (int i = 0; i < 30; i++) {
								bytes[i] = readBuffer[tagStartIndex++];
							}
							song.setArtist(new String(bytes).trim());

							for (int i = 0; i < 30; i++) {
								bytes[i] = readBuffer[tagStartIndex++];
							}
							song.setAlbum(new String(bytes).trim());

							bytes = new byte[4];
							for (int i = 0; i < 4; i++) {
								bytes[i] = readBuffer[tagStartIndex++];
							}
							song.setYear(new String(bytes).trim());
						}

						return song;
					}

					// there is ID3v2 exist
					// read version information bytes
					byte[] versionBs = new byte[2];
					readSize += in.read(versionBs);

					// now czeck the version
					int version = versionBs[0];

					// skip flag byte
					in.read();

					// read four bytes to get the tag size
					byte[] sizeBs = new byte[4];
					readSize += in.read(sizeBs);

					int tagSize = Utils.convertToTagSize(sizeBs);

					// A stream has no known length to compare against, so the size only has to be
					// non-negative here.
					if (tagSize < 0) {
						return song;
					}
					// read the whole tag in chunks of at most 16k
					byte[] tagBuffers = readTag(in, tagSize);

					SongDetail metaData = Utils.getSongMetaData(version, tagBuffers);
					metaData.setStreamingURL(song.getStreamingURL());
					song.setTitle(metaData.getTitle(getContext()));
					song.setAlbum(metaData.getAlbum(getContext()));
					song.setArtist(metaData.getArtist(getContext()));
					song.setYear(metaData.getYear(getContext()));
					song.setComposer(metaData.getComposer(getContext()));
					song.setGenre(metaData.getGenre(getContext()));
					// A tag without a picture never overwrites the song's cover art with null.
					if (TextUtils.isEmpty(song.getAlbumArtURI()) && metaData.getCoverArt() != null) {
						Bitmap coverArt = metaData.getCoverArt();
						song.setCoverArt(coverArt);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
				// Only HTTP connections are disconnected; other schemes are released by closing
				// the stream.
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
			}
			return song;
		}

		/**
		 * Loops until exactly tagSize bytes are collected, asking for at most 16 KB per read,
		 * because a single read may return fewer. End of stream before that throws EOFException,
		 * which getRemoteInfo catches. Example: tagSize 40000 asks for 16384, 16384 and then 7232
		 * bytes.
		 */
		private static byte[] readTag(InputStream in, int tagSize) throws IOException {
			int chunkSize = 1024 * 16; // 16k
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(tagSize, chunkSize));
			byte[] chunk = new byte[chunkSize];
			int remaining = tagSize;
			while (remaining > 0) {
				int readSize = in.read(chunk, 0, Math.min(remaining, chunkSize));
				if (readSize < 0) {
					throw new EOFException();
				}
				out.write(chunk, 0, readSize);
				remaining -= readSize;
			}
			return out.toByteArray();
		}

		/**
		 * Walks back from the last chunk until the chunks taken hold at least count bytes, joins
		 * them and keeps the final count bytes. Example: chunks of 16384 and 50 bytes with count
		 * 128 take both, join 16434 bytes and return bytes 16306 to 16433. With fewer than count
		 * bytes in total, all of them are returned.
		 */
		private static byte[] lastBytes(ArrayList<byte[]> chunks, int count) {
			int first = chunks.size();
			int total = 0;
			while (first > 0 && total < count) {
				total += chunks.get(--first).length;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(total);
			for (int i = first; i < chunks.size(); i++) {
				byte[] chunk = chunks.get(i);
				out.write(chunk, 0, chunk.length);
			}
			byte[] all = out.toByteArray();
			return Arrays.copyOfRange(all, Math.max(0, all.length - count), all.length);
		}

		/**
		 * Close failures are ignored, so cleanup in a finally block cannot replace the method's
		 * result with an exception.
		 */
		private static void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
