/*
 * Loads images for Android views off the main thread, keeping decoded bitmaps in a process-wide
 * map of soft references keyed by URL and, in most variants, in files named through FileCache.
 * Each setImg-style method builds an AsyncTask whose doInBackground checks the map, then the file,
 * then the network, and stores what it decoded; its main-thread callbacks then set the bitmap as a
 * view background. List variants find each ImageView by a tag equal to its row's "photo" URL, so
 * rows must carry that exact string as their tag. imageCache and urllist are static and shared by
 * every task and by clear().
 */
package com.zenretec.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenretec.ksb.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * @说明：异步图片加载
 */
public class PicLoad {

	/**
	 * Maps an image URL (after any ".gif" rewrite) to a soft reference, so the runtime may drop
	 * the bitmap under memory pressure. A present key whose get() is null means the bitmap was
	 * collected. Readers differ: some test get() and reload, others test only containsKey and
	 * treat such a key as a hit.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Receives a URL every time a bitmap is stored and is emptied only by clear(), so a URL
	 * fetched again after collection appears twice. Several onPostExecute callbacks return early
	 * while it is empty.
	 */
	public static List<String> urllist = new ArrayList<String>();
	/**
	 * TrustManager that forwards each check to the platform's default X509TrustManager, looked up
	 * anew on every call through platformTrustManager().
	 */
	public static TrustManager myX509TrustManager = new X509TrustManager() {

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return platformTrustManager().getAcceptedIssuers();
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformTrustManager().checkClientTrusted(chain, authType);
		}
	};

	/**
	 * Initialising the default TrustManagerFactory with a null KeyStore loads the system trust
	 * store. The first X509TrustManager it offers is returned; a security failure, or finding
	 * none, becomes an IllegalStateException.
	 */
	private static X509TrustManager platformTrustManager() {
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
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	/**
	 * Fetches every row's "photo" URL in order, memory only with no file cache. Each bitmap is
	 * pushed to the ImageView tagged with that URL as soon as it is ready, and all attached rows
	 * are repainted once at the end.
	 */
	public static void setImg(final ListView listView,
			final ArrayList<HashMap<String, Object>> source) {

		AsyncTask<Void, String, Void> mytask = new AsyncTask<Void, String, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				int size = source.size();
				for (int i = 0; i < size; i++) {
					try {
						// toString() on a missing "photo" entry throws a NullPointerException,
						// which the outer catch logs before moving to the next row.
						String imageUrl = source.get(i).get("photo").toString();
						SoftReference<Bitmap> cachedRef = imageCache.get(imageUrl);
						// A cleared soft reference counts as a miss, so the image is fetched
						// again.
						if (cachedRef == null || cachedRef.get() == null) {
							Bitmap bitmap = null;
							DefaultHttpClient httpclient = null;
							try {
								HttpGet httpGet = new HttpGet(imageUrl);
								httpclient = new DefaultHttpClient();
								// Both the connect and the read timeout are 60000 ms, so a stalled
								// server holds this row for up to about a minute per phase.
								httpclient.getParams().setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
								httpclient.getParams().setParameter(
										CoreConnectionPNames.SO_TIMEOUT, 60000);
								HttpResponse response = httpclient
										.execute(httpGet);
								response.getEntity();
								response.getStatusLine().getStatusCode();
								InputStream in = response.getEntity()
										.getContent();
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 1;
								// The inner finally closes the entity stream even when decoding
								// throws.
								try {
									bitmap = BitmapFactory.decodeStream(in, null,
											opts);
								} finally {
									in.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							} finally {
								if (httpclient != null) {
									httpclient.getConnectionManager().shutdown();
								}
							}

							// decodeStream returns null for bytes it cannot decode. Such rows are
							// not cached, but their URL is still published, and onProgressUpdate
							// then finds no reference and does nothing.
							if (bitmap != null) {
								imageCache.put(imageUrl,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(imageUrl);

							}
						}
						// Also reached on a cache hit, so already-loaded images appear without
						// waiting for the loop to end.
						this.publishProgress(imageUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return null;
			}

			// Runs on the main thread for each published URL. findViewWithTag finds only a
			// currently attached view with that tag, so rows out of view are skipped here and
			// picked up by onPostExecute or a later call.
			protected void onProgressUpdate(String... values) {
				if (listView == null)
					return;
				ImageView img = (ImageView) listView.findViewWithTag(values[0]);
				if (img == null)
					return;
				SoftReference<Bitmap> softReference = imageCache.get(values[0]);
				if (softReference == null || softReference.get() == null)
					return;
				if (img != null) {
					BitmapDrawable bd = new BitmapDrawable(softReference.get());
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				// Nothing is painted while no bitmap has been stored since start-up or the last
				// clear().
				if (urllist == null || urllist.size() <= 0 || listView == null)
					return;

				// This second pass over all rows covers views that were attached after their
				// progress update fired.
				int getsize = source.size();
				try {
					for (int i = 0; i < getsize; i++) {
						HashMap<String, Object> file = source.get(i);

						String urltag = file.get("photo").toString();
						ImageView img = (ImageView) listView
								.findViewWithTag(urltag);
						if (img == null)
							continue;
						SoftReference<Bitmap> softReference = imageCache
								.get(urltag);
						if (softReference == null
								|| softReference.get() == null)
							continue;
						if (img != null) {
							BitmapDrawable bd = new BitmapDrawable(
									softReference.get());
							img.setBackgroundDrawable(bd);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();

	}

	/**
	 * Loads one URL into img using memory only, with no file cache and no timeouts set on this
	 * client.
	 */
	public static void setImg(final ImageView img, final String urlimg) {

		AsyncTask<Void, String, Void> mytask = new AsyncTask<Void, String, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Only key presence is tested, so a key whose bitmap was collected is not
					// fetched again, and onPostExecute then leaves img unchanged.
					if (!imageCache.containsKey(urlimg)) {
						HttpGet httpGet = new HttpGet(urlimg);
						DefaultHttpClient httpclient = new DefaultHttpClient();
						HttpResponse response = httpclient.execute(httpGet);
						response.getEntity();
						response.getStatusLine().getStatusCode();
						InputStream in = response.getEntity().getContent();
						BitmapFactory.Options opts = new BitmapFactory.Options();

						opts.inSampleSize = 1;
						Bitmap bitmap = BitmapFactory.decodeStream(in, null,
								opts);
						// The result is stored even when decodeStream returns null. That null
						// reference then reads like a collected one.
						imageCache.put(urlimg, new SoftReference<Bitmap>(
								bitmap));
						urllist.add(urlimg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Void result) {
				// Returns early while no bitmap has been stored anywhere. Otherwise it paints only
				// when this URL's reference still holds a bitmap.
				if (urllist == null || urllist.size() <= 0)
					return;

				SoftReference<Bitmap> softReference = imageCache.get(urlimg);
				if (softReference == null || softReference.get() == null)
					return;
				if (img != null) {
					BitmapDrawable bd = new BitmapDrawable(softReference.get());
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();

	}

	/**
	 * Memory-only lookup that never downloads or reads a file. A stale entry is removed so the
	 * next loader sees a plain miss.
	 */
	public static Bitmap getLocalBitMap(String sourceurlimg) {
		String url = sourceurlimg;
		// Dropping the last three characters keeps the dot: "a/b.gif" becomes "a/b.png", the same
		// key the loaders below store under.
		if (url.endsWith(".gif")) {
			url = url.substring(0, url.length() - 3) + "png";
			System.out.println("转换url：" + url);
		}

		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			if (softReference.get() == null) {
				imageCache.remove(url);
				return null;
			}
			return softReference.get();
		}
		return null;
	}

	/**
	 * Synchronous memory, then file, then network lookup on the calling thread, using the URL as
	 * given without the ".gif" rewrite; I/O errors propagate as the declared Exception. Example: a
	 * first call with no file downloads, saves a JPEG and caches it; a second call returns the
	 * cached bitmap; after collection, a third decodes the saved file.
	 */
	public static Bitmap getLocalBitMapMainThread(Context context, String url)
			throws Exception {

		Bitmap bitmap = null;

		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			if (softReference.get() == null) {
				// A collected entry is dropped, and the method falls through to the file and
				// network steps.
				imageCache.remove(url);
			} else {
				bitmap = softReference.get();
				return bitmap;
			}
		}

		FileCache fc = new FileCache(context);
		File f = fc.getFile(url);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// A zero-length file counts as absent, so an empty file is replaced by a fresh download.
		if (f.exists() && f.length() > 0) {
			bitmap = BitmapFactory.decodeFile(fc.getFileName(url), opts);
			// The file's decoded bitmap is cached even if decodeFile returned null.
			imageCache.put(url, new SoftReference<Bitmap>(bitmap));
			urllist.add(url);
		} else {

			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			response.getEntity();
			response.getStatusLine().getStatusCode();
			InputStream in = response.getEntity().getContent();

			bitmap = BitmapFactory.decodeStream(in, null, opts);

			// Only a decoded bitmap is written back, as JPEG at quality 100 through saveMyBitmap,
			// so the saved format can differ from what the server sent.
			if (bitmap != null) {
				saveMyBitmap(fc.getFileName(url), bitmap);
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				urllist.add(url);

			}

		}

		return bitmap;

	}

	/**
	 * Loads one image into img through memory, file and network, and shows R.drawable.icon when
	 * nothing is obtained. The ".gif" rewrite applies only to the cache key and file name; every
	 * request still goes to sourceurlimg.
	 */
	public static void setImg(final Context context, final ImageView img,
			final String sourceurlimg) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}

					if (!imageCache.containsKey(urlimg)) {
						File f = fc.getFile(urlimg);
						BitmapFactory.Options opts = new BitmapFactory.Options();

						// Halves both sizes while each half stays at least 70, doubling scale each
						// time. On a new Options, outWidth and outHeight are 0, so 0 / 2 < 70 ends
						// the loop at once and inSampleSize is 1.
						int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
						int scale = 1;
						while (true) {
							if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
								break;
							}
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						}
						// 设置大小
						opts.inSampleSize = scale;
						// A saved file is decoded with opts. A missing or empty file leads to an
						// HTTP download, which is then saved under the rewritten file name.
						if (f.exists() && f.length() > 0) {
							bitmap = BitmapFactory.decodeFile(
									fc.getFileName(urlimg), opts);
							imageCache.put(urlimg, new SoftReference<Bitmap>(
									bitmap));
							urllist.add(urlimg);

						} else {

							HttpGet httpGet = new HttpGet(sourceurlimg);
							DefaultHttpClient httpclient = new DefaultHttpClient();
							// Nested finally blocks close the stream and shut the client down
							// whether or not decoding succeeds.
							try {
								HttpResponse response = httpclient.execute(httpGet);
								response.getEntity();
								response.getStatusLine().getStatusCode();
								InputStream in = response.getEntity().getContent();
								try {
									bitmap = BitmapFactory.decodeStream(in, null, opts);
								} finally {
									in.close();
								}
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
							if (bitmap != null) {
								// A failure to write the file is only logged; the bitmap is still
								// cached and shown.
								try {
									saveMyBitmap(fc.getFileName(urlimg), bitmap);
								} catch (Exception e) {
									System.out.println("图片处理异常");
									e.printStackTrace();
								}
								imageCache.put(urlimg,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(urlimg);
							}

						}

					} else {

						// Key present: a live reference is returned directly. A collected one
						// triggers a fresh download over the file through saveDownload, then a
						// decode of that file.
						SoftReference<Bitmap> softReference = imageCache
								.get(urlimg);
						BitmapFactory.Options opts = new BitmapFactory.Options();

						int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
						int scale = 1;
						while (true) {
							if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
								break;
							}
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						}
						// 设置大小
						opts.inSampleSize = scale;
						if (softReference == null
								|| softReference.get() == null) {

							InputStream is;
							String newFilename = fc.getFileName(urlimg);
							// Uses URLConnection instead of the HTTP client. The logged content
							// length is -1 when the server does not send one.
							URL url = new URL(sourceurlimg);
							URLConnection con = url.openConnection();
							int contentLength = con.getContentLength();
							System.out.println("长度 :" + contentLength);
							is = con.getInputStream();
							saveDownload(is, newFilename);
							File f = fc.getFile(urlimg);
							if (f.exists() && f.length() > 0) {
								bitmap = BitmapFactory.decodeFile(
										fc.getFileName(urlimg), opts);
								imageCache.put(urlimg,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(urlimg);

							}

						} else {
							bitmap = softReference.get();
						}

					}
				} catch (Exception e) {
					// Any failure, such as no network or an unreadable file, yields null and so
					// the placeholder icon.
					System.out.println("图片处理异常2");
					e.printStackTrace();
					return null;
				}

				return bitmap;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				// Without a view nothing is painted. A null result picks the placeholder icon from
				// the context's resources.
				if (img == null)
					return;
				if (result == null || img == null) {
					img.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.icon));
				} else {
					BitmapDrawable bd = new BitmapDrawable(result);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}
	
	
	/**
	 * Like setImg(Context, ImageView, String), but decodes only from the saved file through
	 * BitmapCompressor.decodeSampledBitmapFromFile, with sizes from LmqTools.dip2px(context, 140)
	 * and LmqTools.dip2px(context, 110). It leaves img untouched when no bitmap is obtained.
	 */
	public static void setImg_DownFile(final Context context, final ImageView img,
			final String sourceurlimg) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}

					SoftReference<Bitmap> cachedRef = imageCache.get(urlimg);
					// Collected references count as misses here, unlike the key-only test in
					// setImg(Context, ImageView, String).
					if (cachedRef == null || cachedRef.get() == null) {
						File f = fc.getFile(urlimg);
						BitmapFactory.Options opts = new BitmapFactory.Options();

						int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
						int scale = 1;
						while (true) {
							if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
								break;
							}
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						}
						// 设置大小
						opts.inSampleSize = scale;
						if (f.exists() && f.length() > 0) {
							bitmap = BitmapCompressor.decodeSampledBitmapFromFile(
									fc.getFileName(urlimg), LmqTools.dip2px(context, 140), LmqTools.dip2px(context, 110));
							imageCache.put(urlimg, new SoftReference<Bitmap>(
									bitmap));
							urllist.add(urlimg);

						} else {

							InputStream is;
							String newFilename = fc.getFileName(urlimg);
							URL url = new URL(sourceurlimg);
							URLConnection con = url.openConnection();
							int contentLength = con.getContentLength();
							System.out.println("长度 :" + contentLength);
							is = con.getInputStream();
							// saveDownload closes both streams and deletes the file if the copy
							// throws. The existence check below therefore sees either a fully
							// copied file or none.
							saveDownload(is, newFilename);
							File f2 = fc.getFile(urlimg);
							if (f2.exists() && f2.length() > 0) {
								bitmap = BitmapCompressor.decodeSampledBitmapFromFile(
										fc.getFileName(urlimg), LmqTools.dip2px(context, 140), LmqTools.dip2px(context, 110));
								imageCache.put(urlimg,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(urlimg);

							}

						}
					} else {
						// The reference is read again and may have been collected since the check
						// above; a null result leaves img unchanged.
						bitmap = imageCache.get(urlimg).get();
					}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}

				return bitmap;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null&&img!=null) {
					BitmapDrawable bd = new BitmapDrawable(result);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}
	
	
	/**
	 * Same flow as setImg_DownFile(Context, ImageView, String), but with no ".gif" rewrite. The
	 * caller's with and height go through LmqTools.dip2px to set the decode size.
	 */
	public static void setImg_DownFileforSize(final Context context, final ImageView img,
			final String sourceurlimg,final int with,final int height) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;

					// Key presence alone decides, so a collected entry returns null from the else
					// branch and img keeps its old background.
					if (!imageCache.containsKey(urlimg)) {
						File f = fc.getFile(urlimg);
						BitmapFactory.Options opts = new BitmapFactory.Options();

						int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
						int scale = 1;
						while (true) {
							if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
								break;
							}
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						}
						// 设置大小
						opts.inSampleSize = scale;
						if (f.exists() && f.length() > 0) {
							bitmap = BitmapCompressor.decodeSampledBitmapFromFile(
									fc.getFileName(urlimg), LmqTools.dip2px(context, with), LmqTools.dip2px(context, height));
							imageCache.put(urlimg, new SoftReference<Bitmap>(
									bitmap));
							urllist.add(urlimg);

						} else {

							InputStream is;
							String newFilename = fc.getFileName(urlimg);
							URL url = new URL(sourceurlimg);
							URLConnection con = url.openConnection();
							int contentLength = con.getContentLength();
							System.out.println("长度 :" + contentLength);
							is = con.getInputStream();
							// Copies inline in 1024-byte chunks rather than through saveDownload;
							// the file is closed only after the copy reaches end of stream.
							byte[] bs = new byte[1024];
							int len;
							OutputStream os = new FileOutputStream(newFilename);
							while ((len = is.read(bs)) != -1) {
								os.write(bs, 0, len);
							}
							os.close();
							is.close();
							File f2 = fc.getFile(urlimg);
							if (f2.exists() && f2.length() > 0) {
								bitmap = BitmapCompressor.decodeSampledBitmapFromFile(
										fc.getFileName(urlimg), LmqTools.dip2px(context, with), LmqTools.dip2px(context, height));
								imageCache.put(urlimg,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(urlimg);

							}

						}
					} else {
						bitmap = imageCache.get(urlimg).get();
					}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}

				return bitmap;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null&&img!=null) {
					BitmapDrawable bd = new BitmapDrawable(result);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}
	
	

	/**
	 * Overload for any View. It loads through memory and file, downloads over HTTPS when the file
	 * is missing, and decodes with BitmapFactory rather than BitmapCompressor.
	 */
	public static void setImg_DownFile(final Context context, final View img,
			final String sourceurlimg) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}

					if (!imageCache.containsKey(urlimg)) {
						File f = fc.getFile(urlimg);
						BitmapFactory.Options opts = new BitmapFactory.Options();

						int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
						int scale = 1;
						while (true) {
							if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
								break;
							}
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						}
						// 设置大小
						opts.inSampleSize = scale;
						if (f.exists() && f.length() > 0) {
							bitmap = BitmapFactory.decodeFile(
									fc.getFileName(urlimg), opts);
							imageCache.put(urlimg, new SoftReference<Bitmap>(
									bitmap));
							urllist.add(urlimg);

						} else {

							String newFilename = fc.getFileName(urlimg);
							URL url = new URL(sourceurlimg);
							// The cast requires an https URL. For http, openConnection returns a
							// non-HTTPS connection, the cast throws ClassCastException, and the
							// catch returns null, so the view is left unchanged.
							HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

							int contentLength = con.getContentLength();
							System.out.println("长度 :" + contentLength);
							InputStream is = con.getInputStream();
							byte[] bs = new byte[1024];
							int len;
							OutputStream os = new FileOutputStream(newFilename);
							while ((len = is.read(bs)) != -1) {
								os.write(bs, 0, len);
							}
							os.close();
							is.close();
							File f2 = fc.getFile(urlimg);
							if (f2.exists() && f2.length() > 0) {
								bitmap = BitmapFactory.decodeFile(
										fc.getFileName(urlimg), opts);
								imageCache.put(urlimg,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(urlimg);

							}

						}
					} else {
						// May return null if the key's bitmap was collected, which onPostExecute
						// treats as nothing to show.
						bitmap = imageCache.get(urlimg).get();
					}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}

				return bitmap;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null&&img!=null) {
					BitmapDrawable bd = new BitmapDrawable(result);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}
	
	
	/**
	 * Downloads and decodes straight from the response into the view. This path neither reads nor
	 * updates imageCache, urllist or any file, so each call goes to the network.
	 */
	public static void setImg_DownFileNotSave(final Context context, final ImageView img,
			final String sourceurlimg) {

		new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}

					BitmapFactory.Options opts = new BitmapFactory.Options();

					int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
					int scale = 1;
					while (true) {
						if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
							break;
						}
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}
					// 设置大小
					opts.inSampleSize = scale;

						// The request uses the rewritten URL, so an address ending in ".gif" is
						// fetched with a ".png" ending.
						HttpGet httpGet = new HttpGet(urlimg);
						DefaultHttpClient httpclient = new DefaultHttpClient();
						HttpResponse response = httpclient.execute(httpGet);
						response.getEntity();
						response.getStatusLine().getStatusCode();
						InputStream in = response.getEntity().getContent();

						// Returns decodeStream's result directly, which is null when the bytes are
						// not a decodable image.
						return BitmapFactory.decodeStream(in, null, opts);

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null&&img!=null) {
					BitmapDrawable bd = new BitmapDrawable(result);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}

	/**
	 * Always downloads over HTTPS, overwriting the file and replacing the memory entry, then shows
	 * a copy passed through LmqTools.toRoundBitmap. The cache keeps the bitmap from before that
	 * step.
	 */
	public static void setImg_DownFile_Round(final Context context, final ImageView img,
			final String sourceurlimg) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}

					fc.getFile(urlimg);
					BitmapFactory.Options opts = new BitmapFactory.Options();

					int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
					int scale = 1;
					while (true) {
						if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
							break;
						}
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}
					// 设置大小
					opts.inSampleSize = scale;

						InputStream is;
						String newFilename = fc.getFileName(urlimg);
						// The connection targets sourceurlimg, while the file and cache key use
						// the rewritten name.
						URL url = new URL(sourceurlimg);
						
						HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
						int contentLength = con.getContentLength();
						System.out.println("长度 :" + contentLength);
						is = con.getInputStream();
						byte[] bs = new byte[1024];
						int len;
						OutputStream os = new FileOutputStream(newFilename);
						while ((len = is.read(bs)) != -1) {
							os.write(bs, 0, len);
						}
						os.close();
						is.close();
						File f2 = fc.getFile(urlimg);
						if (f2.exists() && f2.length() > 0) {
							bitmap = BitmapFactory.decodeFile(
									fc.getFileName(urlimg), opts);
							imageCache.put(urlimg,
									new SoftReference<Bitmap>(bitmap));
							urllist.add(urlimg);

						}

					
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}

				return bitmap;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null&&img!=null) {
					// Rounding happens on the main thread, after the task finishes.
					Bitmap bitmap = LmqTools.toRoundBitmap(result);

					BitmapDrawable bd = new BitmapDrawable(bitmap);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}
	
	/**
	 * Forces a refresh: drops the memory entry and deletes a non-empty file, then downloads again
	 * through URLConnection. Callers therefore get the server's current image even when a local
	 * copy exists.
	 */
	public static void setImg_DeleteAndDownFile(final Context context, final ImageView img,
			final String sourceurlimg) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}
					
					// The old entry is gone even if the download below fails.
					if (imageCache.containsKey(urlimg)) {
						imageCache.remove(urlimg);
					} 
					
					File f = fc.getFile(urlimg);
					BitmapFactory.Options opts = new BitmapFactory.Options();

					int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
					int scale = 1;
					while (true) {
						if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
							break;
						}
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}
					// 设置大小
					opts.inSampleSize = scale;
					// An empty file is not deleted here, but the FileOutputStream below truncates
					// it on open.
					if (f.exists() && f.length() > 0) {
						f.delete();
					} 
							InputStream is;
							String newFilename = fc.getFileName(urlimg);
							URL url = new URL(sourceurlimg);
							URLConnection con = url.openConnection();
							int contentLength = con.getContentLength();
							System.out.println("长度 :" + contentLength);
							is = con.getInputStream();
							byte[] bs = new byte[1024];
							int len;
							OutputStream os = new FileOutputStream(newFilename);
							while ((len = is.read(bs)) != -1) {
								os.write(bs, 0, len);
							}
							os.close();
							is.close();
							File f2 = fc.getFile(urlimg);
							// Only a non-empty file is decoded and cached. After a failure,
							// neither a memory entry nor the deleted earlier file remains.
							if (f2.exists() && f2.length() > 0) {
								bitmap = BitmapFactory.decodeFile(
										fc.getFileName(urlimg), opts);
								imageCache.put(urlimg,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(urlimg);

							
							

						}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}

				return bitmap;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null&&img!=null) {
					BitmapDrawable bd = new BitmapDrawable(result);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}
	
	
	/**
	 * Same refresh as setImg_DeleteAndDownFile, but the result is shown through
	 * LmqTools.toRoundBitmap; the cache keeps the unrounded bitmap.
	 */
	public static void setImg_DeleteAndDownFile_Round(final Context context, final ImageView img,
			final String sourceurlimg) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Bitmap> mytask = new AsyncTask<Void, String, Bitmap>() {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(Void... params) {

				try {

					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}
					
					if (imageCache.containsKey(urlimg)) {
						imageCache.remove(urlimg);
					} 
					
					File f = fc.getFile(urlimg);
					BitmapFactory.Options opts = new BitmapFactory.Options();

					int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
					int scale = 1;
					while (true) {
						if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
							break;
						}
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}
					// 设置大小
					opts.inSampleSize = scale;
					if (f.exists() && f.length() > 0) {
						f.delete();
					} 
							InputStream is;
							String newFilename = fc.getFileName(urlimg);
							URL url = new URL(sourceurlimg);
							URLConnection con = url.openConnection();
							int contentLength = con.getContentLength();
							System.out.println("长度 :" + contentLength);
							is = con.getInputStream();
							byte[] bs = new byte[1024];
							int len;
							OutputStream os = new FileOutputStream(newFilename);
							while ((len = is.read(bs)) != -1) {
								os.write(bs, 0, len);
							}
							os.close();
							is.close();
							File f2 = fc.getFile(urlimg);
							if (f2.exists() && f2.length() > 0) {
								bitmap = BitmapFactory.decodeFile(
										fc.getFileName(urlimg), opts);
								imageCache.put(urlimg,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(urlimg);

							
							

						}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}

				return bitmap;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null&&img!=null) {
					// Rounded on the main thread, as in setImg_DownFile_Round.
					Bitmap bitmap = LmqTools.toRoundBitmap(result);
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();


	}

	/**
	 * Writes mBitmap as JPEG at quality 100, replacing any existing file. A createNewFile failure
	 * is ignored because FileOutputStream creates or truncates the file itself; if opening fails,
	 * the error is logged and nothing is written. Callers never learn whether the write succeeded.
	 */
	public static void saveMyBitmap(String filename, Bitmap mBitmap) {
		File f = new File(filename);
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Flush and close each have their own try, so a failed flush still lets close run.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * List loader with a file cache. For each row it serves memory, then file, then network,
	 * saving new downloads, and publishes a URL only once a bitmap is available. Like
	 * setImg(ListView, ...), it finishes with a pass over all attached rows.
	 */
	public static void setImg(final Context context,final ListView listView,
			final ArrayList<HashMap<String, Object>> source) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Void> mytask = new AsyncTask<Void, String, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				int size = source.size();
				for (int i = 0; i < size; i++) {
					try {
						HashMap<String, Object> file = source.get(i);// 文件
						String imageUrl = file.get("photo").toString();
						if(i>5){
							System.out.println("sdfsd");
						}
						// Only key presence is checked, so a collected entry is still published;
						// onProgressUpdate and onPostExecute then find get() null and skip it.
						if (!imageCache.containsKey(imageUrl)) {
							File f = fc.getFile(imageUrl);
							BitmapFactory.Options opts = new BitmapFactory.Options();

							opts.inSampleSize = 1;
							Bitmap bitmap = null;
							if (f.exists() && f.length() > 0) {
								// 获取本地图片
								bitmap = BitmapFactory.decodeFile(
										fc.getFileName(imageUrl), opts);
							} else {
								try {
									HttpGet httpGet = new HttpGet(imageUrl);
									DefaultHttpClient httpclient = new DefaultHttpClient();
									httpclient.getParams().setParameter(
											CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
									httpclient.getParams().setParameter(
											CoreConnectionPNames.SO_TIMEOUT, 60000);
									HttpResponse response = httpclient
											.execute(httpGet);
									response.getEntity();
									response.getStatusLine().getStatusCode();
									InputStream in = response.getEntity()
											.getContent();
									bitmap = BitmapFactory.decodeStream(in,
											null, opts);
									// 保存到本地
									if (bitmap != null) {
										saveMyBitmap(fc.getFileName(imageUrl),
												bitmap);
									}
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}

							}
							// A null bitmap from either source leaves the row uncached and
							// unpublished.
							if (bitmap != null) {
								imageCache.put(imageUrl,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(imageUrl);
								
								this.publishProgress(imageUrl);
							}
						}else{
							this.publishProgress(imageUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return null;
			}

			protected void onProgressUpdate(String... values) {
				if (listView == null)
					return;
				ImageView img = (ImageView) listView.findViewWithTag(values[0]);
				if (img == null)
					return;
				SoftReference<Bitmap> softReference = imageCache.get(values[0]);
				// An absent key ends the update here.
				if (softReference == null)
				{
					imageCache.remove(values[0]);
					return;
				}
				if (softReference.get() == null)
					return;
				if (img != null) {
					BitmapDrawable bd = new BitmapDrawable(softReference.get());
					img.setBackgroundDrawable(bd);
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				// Same final repaint as the memory-only list loader: it returns when nothing has
				// been stored, otherwise it paints every attached row whose bitmap is still live.
				if (urllist == null || urllist.size() <= 0 || listView == null)
					return;

				int getsize = source.size();
				try {
					for (int i = 0; i < getsize; i++) {
						HashMap<String, Object> file = source.get(i);// 文件

						String urltag = file.get("photo").toString();
						ImageView img = (ImageView) listView
								.findViewWithTag(urltag);
						if (img == null)
							continue;
						SoftReference<Bitmap> softReference = imageCache
								.get(urltag);
						if (softReference == null
								|| softReference.get() == null)
							continue;
						if (img != null) {
							BitmapDrawable bd = new BitmapDrawable(
									softReference.get());
							img.setBackgroundDrawable(bd);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();

	}

	/**
	 * Prefetches every row's image into imageCache and the file cache with no view involved. Each
	 * new URL is published, but onProgressUpdate does nothing, so the images appear only through
	 * later loads.
	 */
	public static void BgLoadImg(final Context context, final ArrayList<HashMap<String, Object>> source) {

		final FileCache fc = new FileCache(context);

		AsyncTask<Void, String, Void> mytask = new AsyncTask<Void, String, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				int size = source.size();
				for (int i = 0; i < size; i++) {
					try {
						HashMap<String, Object> file = source.get(i);// 文件
						String imageUrl = file.get("photo").toString();
						if (!imageCache.containsKey(imageUrl)) {
							File f = fc.getFile(imageUrl);
							BitmapFactory.Options opts = new BitmapFactory.Options();

							opts.inSampleSize = 1;
							Bitmap bitmap = null;
							if (f.exists() && f.length() > 0) {
								// 获取本地图片
								bitmap = BitmapFactory.decodeFile(
										fc.getFileName(imageUrl), opts);
							} else {
								try {
									HttpGet httpGet = new HttpGet(imageUrl);
									DefaultHttpClient httpclient = new DefaultHttpClient();
									httpclient.getParams().setParameter(
											CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
									httpclient.getParams().setParameter(
											CoreConnectionPNames.SO_TIMEOUT, 60000);
									HttpResponse response = httpclient
											.execute(httpGet);
									response.getEntity();
									response.getStatusLine().getStatusCode();
									InputStream in = response.getEntity()
											.getContent();
									bitmap = BitmapFactory.decodeStream(in,
											null, opts);
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}

							}
							// Runs for both sources, so an image read from its file is re-encoded
							// as JPEG over that same file.
							if (bitmap != null) {
								// 保存到本地
								saveMyBitmap(
										fc.getFileName(imageUrl), bitmap);
								imageCache.put(imageUrl,
										new SoftReference<Bitmap>(bitmap));
								urllist.add(imageUrl);
								this.publishProgress(imageUrl);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return null;
			}

			protected void onProgressUpdate(String... values) {
			}

			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();

	}
	
	/**
	 * Downloads one image into a new timestamp-named file outside FileCache and hands the path to
	 * LmqTools.addZhengShu with the caller's fields. With isbg true only that call happens;
	 * otherwise the file is also decoded and set as img's background. Nothing touches imageCache
	 * or urllist.
	 */
	public static void setImg_DownFile_ForPath(final Context context, final ImageView img,
			final String sourceurlimg,final int type,final String datasource,final String name,final boolean isbg,final String examid,final String appid) {

		new FileCache(context);

		AsyncTask<Void, String, String> mytask = new AsyncTask<Void, String, String>() {
			

			@Override
			protected String doInBackground(Void... params) {
				String filename = null;
				try {
					String urlimg = sourceurlimg;
					if (urlimg.endsWith(".gif")) {
						urlimg = urlimg.substring(0, urlimg.length() - 3)
								+ "png";
						System.out.println("转换url："+urlimg);
					}
					
					String[] li = urlimg.split("/");
					String newurl=li[0];
					for(int i=1;i<li.length;i++){
						newurl+="/"+LmqTools.tranChinese(li[i]);
					}
					
					urlimg=newurl;

					if(!urlimg.startsWith("http")){
						//如果路径没有包括http
						urlimg = "http://"+urlimg;
						
					}

					InputStream is;
					
					File cacheDir = null;
					// Uses the external directory "KSBImageCahe_ZS" when storage is mounted,
					// otherwise the app's internal cache directory, and creates it if needed.
					if (Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED))
						cacheDir = new File(
								Environment.getExternalStorageDirectory(),
								"KSBImageCahe_ZS");
					else
						cacheDir = context.getCacheDir();
					if (!cacheDir.exists())
						cacheDir.mkdirs();
					
					// The name is the current time in milliseconds, so every call writes a new
					// file and none is reused; two calls in the same millisecond share a name.
					filename = cacheDir.getPath() + "/"+System.currentTimeMillis();
					URL url = new URL(urlimg);
					URLConnection con = url.openConnection();
					int contentLength = con.getContentLength();
					System.out.println("长度 :" + contentLength);
					is = con.getInputStream();
					// saveDownload deletes a partial file on failure, and the catch then returns
					// null.
					saveDownload(is, filename);
					return filename;
				} catch (Exception e) {
					e.printStackTrace();
					filename = null;
				}

				return filename;
			}

			protected void onProgressUpdate(String... values) {

			}

			@Override
			protected void onPostExecute(String result) {
				// The isbg path needs no view; it registers the file only when it exists and is
				// non-empty.
				if(isbg){
					if (result != null) {
						File f = new File(result);
						if (f.exists() && f.length() > 0) {
							LmqTools.addZhengShu(context, datasource, result, name,type,examid,appid);
						}
					}
				}else{
				if (result != null && result.length() > 0 && img != null) {
					File f = new File(result);
					if (f.exists() && f.length() > 0) {
						LmqTools.addZhengShu(context, datasource, result, name,type,examid,appid);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						
						int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
						int scale = 1;
						while (true) {
							if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
								break;
							}
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						}
						// 设置大小
						opts.inSampleSize = scale;
						
						// Decoded on the main thread with inSampleSize 1, as the loop above leaves
						// it.
						Bitmap bitmap = BitmapFactory.decodeFile(result, opts);
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						img.setBackgroundDrawable(bd);
					}
				}
				}
			}

			@Override
			protected void onPreExecute() {
			}

		};

		mytask.execute();

	}

	/**
	 * Empties the memory cache and the URL list. Saved files stay on disk, so later loaders still
	 * find them.
	 */
	public static void clear() {
		imageCache.clear();
		urllist.clear();
	}

	/**
	 * Writes the download to fileName and closes both streams; a copy that fails deletes the
	 * partial file, so it is not later taken for a cached image.
	 */
	private static void saveDownload(InputStream is, String fileName) throws IOException {
		byte[] bs = new byte[1024];
		int len;
		OutputStream os = new FileOutputStream(fileName);
		// copied becomes true only after the loop reaches end of stream, so any exception from
		// read or write leaves it false and the finally deletes the file.
		boolean copied = false;
		try {
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			copied = true;
		} finally {
			os.close();
			is.close();
			if (!copied) {
				new File(fileName).delete();
			}
		}
	}
}
