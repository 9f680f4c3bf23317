/*
 * Downloads an image on a new thread, buffers the whole body in memory, decodes it, and relays
 * progress, the bitmap or an error to one listener through MainThreadHandler posts. It also writes
 * a bitmap to a file and reads one back, both statically and on the caller's thread. The listener
 * is fixed at construction and shared by every load call, so loads that overlap report to the same
 * callbacks. Each failure path in load posts an error and returns before any onLoaded post.
 */
package com.galverix.shortcut.circle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP on a worker thread and reports to its listener on the main thread;
 * also saves and reads image files.
 */
public class ImageLoader {

    /**
     * All three callbacks are called only from runnables posted to MainThreadHandler, never
     * directly from the worker thread.
     */
    public interface ImageLoaderListener {
        void onProgress(int progress);

        void onLoaded(Bitmap bitmap);

        void onError(ImageLoadError error);
    }

    /**
     * Each saveImage call ends in one of these two callbacks, and it is called before saveImage
     * returns.
     */
    public interface ImageLoadCompletion {
        void onComplete();

        void onFailure(ImageLoadError error);
    }

    /**
     * Holds only a message. load and saveImage pass exceptions in as their toString text, not as a
     * cause.
     */
    public static class ImageLoadError extends Exception {
        public ImageLoadError(String message) {
            super(message);
        }
    }

    private final ImageLoaderListener listener;

    public ImageLoader(ImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Progress is the percentage read, reported only when the server sends a length. A reply
     * other than 200, or one that does not decode as an image, is an error.
     */
    public void load(final String url, final boolean useCaches) {
        // Each call starts its own thread, which nothing here tracks or cancels.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // openConnection does not connect yet. getResponseCode below sends the
                    // request, so setUseCaches has to be set before that call.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setUseCaches(useCaches);
                    int code = connection.getResponseCode();
                    // Only status 200 is accepted. Any other code, including other 2xx codes, is
                    // reported as an error that names the code and the URL.
                    if (code != HttpURLConnection.HTTP_OK) {
                        postError("HTTP " + code + " for " + url);
                        return;
                    }
                    // This is -1 when the server sends no length, and that turns off the progress
                    // posts below.
                    int length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        if (length > 0) {
                            // Uses the bytes buffered so far. For example, 4096 of 16384 gives
                            // 4096*100/16384 = 25. There is one post per chunk, so the same
                            // percentage can be reported more than once.
                            final int progress = out.size() * 100 / length;
                            // progress is a final local, so each runnable reports the value from
                            // its own chunk and not a later one.
                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                    in.close();
                    byte[] data = out.toByteArray();
                    // decodeByteArray returns null instead of throwing when the bytes are not a
                    // decodable image.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        postError("Not an image: " + url);
                        return;
                    }
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Catches malformed URLs, connection failures and read errors, and reports
                    // each as the exception's toString.
                    postError(e.toString());
                } finally {
                    // connection stays null only if building the URL or openConnection threw
                    // before it was assigned.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * The ImageLoadError is built inside the posted runnable, so it is created on the thread that
     * runs the listener.
     */
    private void postError(final String message) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new ImageLoadError(message));
            }
        });
    }

    /**
     * Writes the bitmap on the calling thread, then tells the completion. An existing file is
     * replaced only when overwrite is true.
     */
    public static void saveImage(File file, Bitmap bitmap, ImageLoadCompletion completion,
                                 Bitmap.CompressFormat format, boolean overwrite) {
        // When overwrite is false, an existing file fails at once and is left untouched.
        if (file.exists() && !overwrite) {
            completion.onFailure(new ImageLoadError("File exists: " + file));
            return;
        }
        try {
            // Creates any missing parent folders. The result is ignored, so a folder that is still
            // missing shows up as the FileOutputStream exception.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // 100 is the best quality for lossy formats, and lossless formats such as PNG ignore
            // it.
            boolean written = bitmap.compress(format, 100, out);
            out.close();
            // compress returns false when it could not encode. The stream has already been closed
            // at this point.
            if (!written) {
                completion.onFailure(new ImageLoadError("Could not encode " + file));
                return;
            }
        } catch (Exception e) {
            completion.onFailure(new ImageLoadError(e.toString()));
            return;
        }
        completion.onComplete();
    }

    /**
     * Null when the file is absent or does not decode.
     */
    public static Bitmap loadBitmap(File file) {
        // A missing file returns null without calling the decoder. decodeFile also returns null
        // for data it cannot decode.
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
