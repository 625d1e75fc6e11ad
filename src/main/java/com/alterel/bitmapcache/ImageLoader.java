/*
 * Resolves an image id or URL through three tiers: the in-memory Cache, a file in the picture
 * cache directory, and a network fetch through FaceManager. loadImage returns a bitmap at once
 * only on a memory hit; otherwise it returns null. In that case the cached file name or the
 * downloaded bytes are queued to ConvertImageEngine together with the ImageCallback. Network
 * fetches start only when isScrollOver is true; otherwise FaceManager is paused.
 */
package com.alterel.bitmapcache;

import com.alterel.net.FaceManager;
import com.alterel.net.Response;
import com.alterel.net.db.DbPath;

import java.io.File;

public class ImageLoader {
	public interface ImageCallback {
		public void imageLoaded(UBitmap bitmap);
		public Object getTag();
        public boolean isDiscardPreImageRequest();
	}

    private static ImageLoader INSTANCE;

    public static ImageLoader getInstance() {
        if (INSTANCE == null) {
            synchronized (ImageLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ImageLoader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Queues a request with convertType 1 holding raw bytes, while setImageByUri uses 0 with a
     * file name. A null input queues nothing.
     */
    private void setImageByData(int viewId, String id, ImageCallback callback, byte[] imageData, int restTime) {
        if (null != imageData) {
            PictureInfo picInfo = new PictureInfo();
            picInfo.viewId = viewId;
            picInfo.id = id;
            picInfo.callback = callback;
            picInfo.convertType = 1;
            picInfo.imageData = imageData;
            picInfo.restTime = restTime;
            ConvertImageEngine.getInstance().requestImageConvert(picInfo);
        }
    }

    private void setImageByUri(int viewId, String id, ImageCallback callback, String filename, int restTime) {
        if (null != filename) {
            PictureInfo picInfo = new PictureInfo();
            picInfo.viewId = viewId;
            picInfo.id = id;
            picInfo.callback = callback;
            picInfo.convertType = 0;
            picInfo.fileName = filename;
            picInfo.restTime = restTime;
            ConvertImageEngine.getInstance().requestImageConvert(picInfo);
        }
    }

    public synchronized UBitmap loadImage(int viewID, String faceUrl, ImageCallback callback, boolean isScrollOver) {
        // Uses a default restTime of 20.
        return loadImageCore(viewID, faceUrl, callback, isScrollOver, 20);
	}

    public synchronized UBitmap loadImage(int viewID, String faceUrl, ImageCallback callback, boolean isScrollOver,
                                          int restTime) {
        return loadImageCore(viewID, faceUrl, callback, isScrollOver, restTime);
    }

    public synchronized File getImageFile(String faceUrl) {
        File file = null;
        String cacheFolder = DbPath.getPictureParentDir();
        if (cacheFolder == null) {
            return null;
        }
        String imageFormat = ".png";
        int index = faceUrl.lastIndexOf(".");
        if (index >= 0) {
            imageFormat = faceUrl.substring(index);
        }
        if (!(imageFormat.equals(".png") || imageFormat.equals(".jpg")
                || imageFormat.equals(".jpeg") || imageFormat.equals(".bmp")
                || imageFormat.equals(".gif") ||
                imageFormat.equals(".PNG") || imageFormat.equals(".JPG")
                || imageFormat.equals(".JPEG") || imageFormat.equals(".BMP")
                || imageFormat.equals(".GIF"))) {
            imageFormat = ".png";
        }
        imageFormat = imageFormat.replace('.', '_');

        int startIdx = faceUrl.lastIndexOf("/");
        if (startIdx < 0) {
            // A backslash is used as the separator only when the name has no '/'.
            startIdx = faceUrl.lastIndexOf("\\");
        }
        String fileName;
        if (startIdx < 0) {
            if (index >= 0) {
                fileName = faceUrl.substring(0, index);
            } else {
                fileName = faceUrl;
            }
        } else {
            if (index >= 0) {
                if (startIdx < index) {
                    fileName = faceUrl.substring(startIdx + 1, index);
                } else {
                    fileName = faceUrl.substring(startIdx + 1);
                }
            } else {
                fileName = faceUrl.substring(startIdx + 1);
            }
        }

        file = FileCache.getFileCache().getFile(cacheFolder, fileName + imageFormat);
        return file;
    }

    /**
     * Returns the memory-cached bitmap or null. A null or empty id does nothing further.
     */
    private synchronized UBitmap loadImageCore(int viewID, String id, ImageCallback callback, boolean isScrollOver,
                                               int restTime) {
        UBitmap bitmap = Cache.loadBitmap(id);
        if (bitmap == null) {
            if (id != null && (id == null || !id.equals(""))) {
                File file = getImageFile(id);

                // getImageFile has already refreshed an existing file's modification time, which
                // moves it to the newest place in the eviction order.
                if (null != file && file.exists()) {
                    setImageByUri(viewID, id, callback, file.getAbsolutePath(), restTime);
                } else {
                    // While scrolling is not over, nothing is requested for this id, so a later
                    // call is needed to load it.
                    if (isScrollOver) {
                        FaceManager.getInstance().resume();
                        // The id serves as both the request id and the URL. file is passed to
                        // getFace as imageSaveFile.
                        loadImageFromNet(viewID, id, id, callback, file, restTime);
                    } else {
                        FaceManager.getInstance().pause();
                    }
                }
            }
        }
        return bitmap;
    }

    private void loadImageFromNet(final int viewID, final String id, String faceUrl,
                                  final ImageCallback callback, final File imageSaveFile, final int restTime) {
        FaceManager.HttpFaceDataListener httpImageDataListener = new FaceManager.HttpFaceDataListener() {
            @Override
            public void onStateChange(int state, String id, long progressData, long totalData) {

            }

            @Override
            public void onResult(String id, Response response) {
                // On failure the callback is taken from response.getObj(), not the captured one,
                // and it receives imageLoaded(null).
                if (Response.ResponseCode.Succeed != response.getResponseCode()) {
                    Object o = response.getObj();
                    if (o != null && o instanceof ImageCallback) {
                        ((ImageCallback) o).imageLoaded(null);
                    }
                    return;
                }
                try {
                    byte[] byteData = response.getByteData();
                    Object o = response.getObj();
                    // A successful response without byte data or without an ImageCallback object
                    // delivers nothing.
                    if (o != null && (o instanceof ImageCallback) && byteData != null) {
                        ImageCallback call = (ImageCallback) o;
                        setImageByData(viewID, id, call, byteData, restTime);
                    }
                } catch (Exception e) {

                }

            }
        };
        FaceManager.getInstance().getFace(httpImageDataListener, id, faceUrl, imageSaveFile, callback);
    }
}
