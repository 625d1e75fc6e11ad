/*
 * Decodes queued image requests on one background thread, from a file name or from a byte array,
 * and delivers finished bitmaps to a handler in batches. requestImageConvert validates and
 * de-duplicates each request through isContainsInQueue, adds it to imageList under imageLstLock,
 * and wakes the worker. convert takes the head of the queue, decodes it with ImageUtil and passes
 * the result to updateUi. updateUi flushes pending results at once when the queue is empty, and
 * otherwise at most once every 500 ms. HandleMessage wraps each bitmap in a UBitmap, caches it
 * unless its view id was removed, and calls the request's callback.
 */
package com.alterel.bitmapcache;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ClassName:ConvertImageEngine  
 * Description: 异步图片转化引擎  
 *  
 */
public class ConvertImageEngine {
    
    private final static int CONVERT_IMG_COMPLETE = 0;
    
    private static ConvertImageEngine engine = null;
    
    /**
     * Guarded by imageLstLock. The worker always takes index 0.
     */
    private ArrayList<PictureInfo> imageList = new ArrayList<PictureInfo>();
    private Lock imageLstLock = new ReentrantLock();
    private final Condition emptyCondition = imageLstLock.newCondition();
    private Thread convertThrd = null;
    private boolean bRun = false;
    private HandleMessage handleMessage = new HandleMessage();
    /**
     * Touched only by the worker thread, since updateUi is called only from convert.
     */
    private ArrayList<MessageObjForResult> updateUiLst = new ArrayList<MessageObjForResult>();
    private long lastUpdateUiTime = 0;
    
    
    private class ConvertThreadFun implements Runnable{


        @Override
        public void run() {
            convert();
            
        }
        
    }
    
    /**
     * The first getInstance call starts the worker thread through start.
     */
    private ConvertImageEngine(){
        start();
    }
    
    public static synchronized ConvertImageEngine getInstance() {
        if(engine == null) {
            engine = new ConvertImageEngine();
        }
        return engine;
    }
    
    public void start() {
        // The bRun flag stops a second start from creating another worker.
        if(!bRun) {
            bRun = true;
            convertThrd = new Thread(new ConvertThreadFun());
            convertThrd.start();
        }
    }
    
    /**
     * 请求转换图片
     */
    public void requestImageConvert(PictureInfo pic) {
        // isContainsInQueue returns true both for invalid requests and for duplicates, so either
        // kind is dropped here.
        if(pic == null || isContainsInQueue(pic)) return;
        
        if(convertThrd == null) {
            convertThrd = new Thread(new ConvertThreadFun());
            convertThrd.start();
        }
        
        imageLstLock.lock();
        // A queue of ten or more puts the new request at index 9. For example, with 12 queued it
        // becomes tenth in line, ahead of the last three.
        if(imageList.size() >= 10) {
            imageList.add(9, pic);
        } else {
            imageList.add(pic);
        }
        // Wakes the worker if it is waiting in await on an empty queue.
        if(bRun) emptyCondition.signal();
        imageLstLock.unlock();
    }
    
    /**
     * 取消图片
     * 
     * @param viewId
     *          对于提出图片请求的viewid
     */
    public void cancelImage(int viewId) {
        if(viewId < 0) return;
        
        imageLstLock.lock();
        for(int index = 0; index < imageList.size(); ) {
            PictureInfo info = imageList.get(index);
            if(info == null) {
                index++;
                continue;
            }
            
            
            if(info.viewId == viewId) {
                // The head request stays in the queue but loses its callback. The worker still
                // decodes it and then recycles the bitmap, because no callback remains. Other
                // matching requests are removed, and index is not advanced after a removal.
                if(index == 0) {
                    info.callback = null;
                    index++;
                } else {
                    imageList.remove(index);
                }
            } else {
                index++;
            }
        }
        imageLstLock.unlock();
    }
    
    
    private boolean isContainsInQueue(PictureInfo pic) {
        boolean isContains = false;
        // A negative id, an empty id or a missing callback counts as true, meaning the request is
        // rejected.
        if(pic.viewId < 0 || (pic.id == null || pic.id.equals("")) || pic.callback == null) return true;
        
        // Type 0 needs a file name and type 1 needs image bytes; type -1 is always rejected.
        if(-1 == pic.convertType) {
            isContains = true;
        } else if(pic.convertType == 0 && (pic.fileName == null || pic.fileName.length() <= 0)) {
            isContains = true;
        } else if(1 == pic.convertType && (pic.imageData == null || pic.imageData.length <= 0)) {
            isContains = true;
        } else {
            imageLstLock.lock();
            for(int index = 0; index < imageList.size(); ) {
                PictureInfo info = imageList.get(index);
                if(info == null) {
                    index++;
                    continue;
                }
                
                // File names are compared ignoring case; byte arrays are compared by identity.
                if(pic.convertType == 0 && info.convertType == 0 && info.fileName != null && pic.fileName.equalsIgnoreCase(info.fileName)) {
                    isContains = true;
                    break;
                } else if(1 == pic.convertType && 1 == info.convertType && pic.imageData == info.imageData) {
                    isContains = true;
                    break;
                } else if(info.callback != null && pic.callback != null && info.callback.getTag() == pic.callback.getTag()){
                    if(pic.callback.isDiscardPreImageRequest()) {
                        imageList.remove(index);
                    } else {
                        index++;
                    }
                } else {
                    index++;
                }
            }
            imageLstLock.unlock();
        }
        return isContains;
    }
    
    @SuppressWarnings("unused")
    private void convert() {
        while(bRun) {
            
            imageLstLock.lock();
            try {
                // An empty queue flushes every pending result and then waits. The size check after
                // waking covers a wake-up with the queue still empty.
                if(imageList.size() <= 0) {
                    updateUi(true, null);
                    emptyCondition.await();
                }
                
                PictureInfo info = null;
                if (imageList.size() > 0){ 
                    info = imageList.get(0);
                    imageList.remove(0); 
                }
                // The lock is released before decoding, so callers can keep enqueueing while a
                // decode runs.
                imageLstLock.unlock();
                
                if(info != null) {
                    Bitmap bitmap1 = null;
                    if(info.convertType == 0){
                        bitmap1 = ImageUtil.getImageByUri(info.fileName);
                    }
                    if(1 == info.convertType) {
                        bitmap1 = ImageUtil.getImageByData(info.imageData);
                    }
                    
                    if (bitmap1 != null) {
                        if (info.callback != null) {
                            MessageObjForResult msgObj = new MessageObjForResult();
                            msgObj.callback = info.callback;
                            msgObj.bitmap = bitmap1;
                            msgObj.viewId = info.viewId;
                            msgObj.id = info.id;
                            // While running, !bRun is false, so this flush is throttled.
                            updateUi(!bRun, msgObj);
                        } else {
                            // A request with no callback, such as a cancelled head, has its bitmap
                            // recycled right away.
                            bitmap1.recycle();
                            updateUi(!bRun, null);
                        }
                    } else {
                        updateUi(!bRun, null);
                    }
                } else {
                    updateUi(true, null);
                }
                
                if(info != null) {
                    // Pauses for the request's restTime after each item, or 20 ms when nothing was
                    // taken.
                    Thread.sleep(info.restTime);
                } else {
                    Thread.sleep(20);
                }

            } catch (InterruptedException e) {
                // An interrupt during await arrives here with the lock held again; the loop
                // continues while bRun stays true.
                imageLstLock.unlock();
            }
        }
    }
    
    /**
     * Results collect in updateUiLst. The first result goes out at once because lastUpdateUiTime
     * starts at 0. After a flush at t, results at t+200 and t+400 wait, and one at t+600 sends all
     * three. Math.abs also covers a clock that moves backwards.
     */
    private void updateUi(boolean isUpdateAll, MessageObjForResult result) {
        if(result != null) updateUiLst.add(result);
        
        if(updateUiLst.size() <= 0) return;

        ArrayList<MessageObjForResult> resultLst = new ArrayList<MessageObjForResult>();
        if(isUpdateAll) {
            resultLst.addAll(updateUiLst);
        } else {
            long cur = System.currentTimeMillis();
            if(Math.abs(cur - lastUpdateUiTime) >= 500) {
                resultLst.addAll(updateUiLst);
                lastUpdateUiTime = cur;
            }
        }

        if(resultLst.size() > 0) {
            // The batch is a fresh list, so the receiving side gets a list the worker no longer
            // changes. updateUiLst is cleared only after the message is sent.
            Message msg = new Message();
            msg.what = CONVERT_IMG_COMPLETE;
            msg.obj = resultLst;
            UiInstance.getInstance().sendMessageToHandler(msg, handleMessage);
            updateUiLst.clear();
        }
    }
    
    private class MessageObjForResult{
        public ImageLoader.ImageCallback callback = null;
        public Bitmap bitmap = null;
        public int viewId = -1;
        public String id = null;
    }
    
    private class HandleMessage implements UiInstance.OnHandlerListener{

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case CONVERT_IMG_COMPLETE:
                {
                    if(msg.obj == null || !(msg.obj instanceof ArrayList)) {
                        break;
                    }
                    
                    @SuppressWarnings("unchecked")
                    ArrayList<MessageObjForResult> resultLst = (ArrayList<MessageObjForResult>)msg.obj;
                    for(MessageObjForResult result : resultLst) {
                        if(result != null && result.id != null) {
                            // A bitmap whose view id was removed is not cached, but its callback
                            // is still called.
                            UBitmap bmp = new UBitmap(result.bitmap, result.viewId, result.id);
                            if(!Cache.sRemovedViewId.contains(result.viewId))
                                Cache.cacheBitmap(result.id, bmp);
                            if(result.callback != null)
                                result.callback.imageLoaded(bmp);
                        }
                    }
                    break;
                }
                default:{
                }
                break;
            }
        }
        
    }
    
}
