/*
 * Turns rows from a Cursor into a JSON report and uploads an encoded form of it over HTTP on a
 * background thread. write2File streams each row as a JSON object into a file through
 * Reporter.JsonWriter, mirrors the same text into the public reportData field, and returns the
 * guid of each row it read. postData hands a report string to InfoCProcess.process, which leaves
 * the bytes to send in InfoCProcess's static headByteArray and byteArrayOutputStream fields. The
 * worker posts those bytes, closes them, and reports the result to the callback on the Handler's
 * thread. Each outcome along the way is logged as a Firebase Analytics event.
 */
package com.cmcm.dmc.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.dmc.sdk.base.EnvConfig;
import com.cmcm.dmc.sdk.base.LogUtils;
import com.cmcm.dmc.sdk.base.Utils;
import com.ixvatra.security.MoSecurityApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONStringer;

public class ReportUtils {

    private final static  String TAG = ReportUtils.class.getSimpleName();
    /**
     * Handler whose thread runs each PostCallback, so postData never invokes the callback on the
     * worker thread.
     */
    private Handler mHandler;
    /**
     * Ten seconds in milliseconds, the unit HttpURLConnection's timeout setters expect.
     */
    private static final int HTTP_TIMEOUT = 10 * 1000;

    /**
     * Single worker thread, so uploads submitted through postData run one after another in
     * submission order; this matters because each run fills, reads and then closes the static
     * InfoCProcess buffers.
     */
    private final ExecutorService service ;
    /**
     * Holds the JSON text built by the last write2File call that reached the end of its loop; it
     * keeps its earlier value when write2File fails before assigning it.
     */
    public String reportData = "";


    /**
     * Only the Handler is stored; the executor is built here so every later postData call on this
     * object shares one worker.
     */
    public ReportUtils(Context context,Handler handler) {
        this.mHandler = handler;

        service = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "dmc_sdk_http_thread");
            }
        });

    }

    public void setReceiverOn(List receiverOn) {
    }


    /**
     * The cursor must sit before its first row, because the comma test below relies on getPosition
     * being 0 for the first row written. Returns the guids of rows read, or null if creating the
     * writer or writing the envelope fails; the writer is closed in every case.
     */
    public List<String> write2File(Cursor cursor, File file, int limit) throws Exception {
        List<String> guids = null;
        Reporter.JsonWriter writer = null;
        try {
            writer = Reporter.JsonWriter.create(file);
            StringBuilder tempStrBuilder = new StringBuilder();
            writer.write("{");
            tempStrBuilder.append("{");
            writer.write("\"body\":[");
            tempStrBuilder.append("\"body\":[");
            // Column indexes are looked up once; the cursor needs columns named ver, timestamp,
            // guid, type and data, and ver is emitted under the key version.
            int index1 = cursor.getColumnIndex("ver");
            int index2 = cursor.getColumnIndex("timestamp");
            int index3 = cursor.getColumnIndex("guid");
            int index4 = cursor.getColumnIndex("type");
            int index5 = cursor.getColumnIndex("data");
            guids = new ArrayList<String>(cursor.getCount());
            // Row errors, including OutOfMemoryError, stop the loop but do not abort the report:
            // the body array is still closed and the guids gathered so far are returned.
            while (cursor.moveToNext()) {
                try {
                    String guid = cursor.getString(index3);
                    guids.add(guid);
                    JSONStringer stringer = new JSONStringer();
                    stringer.object();
                    stringer.key("version").value(cursor.getInt(index1));
                    stringer.key("timestamp").value(cursor.getLong(index2));
                    stringer.key("type").value(cursor.getString(index4));
                    stringer.key("data").value(cursor.getString(index5));
                    stringer.endObject();
                    // The separator goes before every row except the one at position 0, so rows at
                    // positions 0, 1 and 2 give {..},{..},{..} with no trailing comma.
                    if (cursor.getPosition() != 0) {
                        writer.write(",");
                        tempStrBuilder.append(",");
                    }
                    writer.write(stringer.toString());
                    tempStrBuilder.append(stringer.toString());
                    // The size check runs after the row is written, so the row that crosses the
                    // limit is kept: with limit 1000 and 950 bytes written, a 120-byte row makes
                    // 1070 and only then does the loop stop. The file can therefore exceed limit
                    // by one row plus the closing brackets.
                    if (writer.getWriteBytes() > limit) {
                        break;
                    }
                } catch(OutOfMemoryError error) {
                    Bundle params = new Bundle();
                    params.putString(error.getClass().getSimpleName(), error.getLocalizedMessage());
                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_write2File_e", params);
                    break;
                } catch (Exception e) {
                    Bundle params = new Bundle();
                    params.putString(e.getClass().getSimpleName(),e.getLocalizedMessage());
                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_write2File_e", params);
                    break;
                }
            }
            // Closing brackets are written even after an early break, so both the file and
            // reportData stay well-formed JSON.
            writer.write("]}");
            tempStrBuilder.append("]}");
            reportData = tempStrBuilder.toString();


        } catch (Exception e) {
            // Failures outside the per-row handler, such as creating the writer, discard the guid
            // list and return null instead.
            Bundle params = new Bundle();
            params.putString(e.getClass().getSimpleName(),e.getLocalizedMessage());
            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_write2File_e", params);
            return null;
        } finally {
            Utils.closeIgnoringException(writer);
        }
        return guids;
    }

    /**
     * Returns at once while the upload runs on the worker. The file argument is used only for its
     * length in a log line; the bytes sent come from InfoCProcess after it encodes the reportData
     * parameter, which shadows the field of the same name.
     */
    public void postData(final String url, final File file, final Reporter.PostCallback callback,final String reportData) {
        if (service != null ) {
            service.submit(new Runnable() {
                @SuppressLint("InvalidAnalyticsName")
                @Override
                public void run() {
                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_event",null);
                    HttpURLConnection connection = null;
                    boolean result = false;
                    final boolean fResult;
                    LogUtils.log(TAG, "#post data begin# \n" + reportData);
                    try {
                        // bCloud becomes true only when process leaves both static buffers
                        // non-null; otherwise no connection is opened and the callback receives
                        // false.
                        boolean bCloud = false;
                        try {
                            InfoCProcess.process(reportData);
                            if(InfoCProcess.byteArrayOutputStream != null && InfoCProcess.headByteArray != null) {
                                bCloud = true;
                            } else {
                                if(InfoCProcess.byteArrayOutputStream == null) {
                                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_infoc_process_btarr_null",null);
                                }
                                if(InfoCProcess.headByteArray == null) {
                                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_infoc_process_headerarr_null",null);
                                }
                                bCloud = false;
                            }
                        } catch(IOException e) {
                            // An IOException from encoding is logged and handled like missing
                            // buffers, so nothing is sent.
                            bCloud = false;
                            Bundle params = new Bundle();
                            params.putString(e.getClass().getSimpleName(),e.getLocalizedMessage());
                            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_infoc_process_e", params);
                        }

                        if(bCloud) {
                            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_infoc_process_success",null);
                        }
                        if(bCloud) {
                            URL requestUrl = new URL(url);
                            connection = (HttpURLConnection) requestUrl.openConnection();
                            // These timeouts apply to connecting and to reading the response.
                            connection.setConnectTimeout(HTTP_TIMEOUT);
                            connection.setReadTimeout(HTTP_TIMEOUT);

                            int fileSize = (int) file.length();
                            LogUtils.log("Send File Size : %d", fileSize);

                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            connection.connect();
                            // The header bytes are written before the body bytes on the same
                            // stream, so the server receives them as one request body in that
                            // order.
                            OutputStream oStr = connection.getOutputStream();
                            byte[] headerByteArray = InfoCProcess.headByteArray.toByteArray();
                            oStr.write(headerByteArray);
                            byte[] bodyByteArray = InfoCProcess.byteArrayOutputStream.toByteArray();
                            oStr.write(bodyByteArray);
                            oStr.flush();
                            int responseCode;
                            // If the second getResponseCode call also throws, that exception falls
                            // through to the outer catch and the result stays false.
                            try {
                                responseCode = connection.getResponseCode();
                            } catch (IOException e) {
                                //继续读取
                                responseCode = connection.getResponseCode();
                            }
                            String responseString = null;
                            try{
                                // getInputStream throws for error status codes, so responseString
                                // can stay null here, and only the analytics event records why.
                                responseString = new String(read(connection.getInputStream()), "UTF-8");
                            }catch(Exception e){
                                Bundle params = new Bundle();
                                params.putString(e.getClass().getSimpleName(),e.getLocalizedMessage());
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_get_input_stream_e",params);
                            }
                            if (EnvConfig.LOG) {
                                LogUtils.log("Http Response Code : %d", responseCode);
                                LogUtils.log("Http Response Message : %s", connection.getResponseMessage() + '\n' + responseString);
                            }
                            // For the callback, success means HTTP 200 alone; whether the body
                            // contains result=1 only decides which analytics event is logged.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                result = true;
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_server_ok",null);

                                if(!TextUtils.isEmpty(responseString) && !responseString.contains("result=1")) {
                                    //失败上报原始
                                    Bundle bundle = new Bundle();
                                    bundle.putString("error",responseString);
                                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_infoc_post_unsuccess", bundle);
                                }else if(!TextUtils.isEmpty(responseString) && responseString.contains("result=1")) {
                                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_infoc_post_success", null);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("error","response is null");
                                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_infoc_post_unsuccess", bundle);
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("responseCode",String.valueOf(responseCode));
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_server_not_ok",bundle);
                            }
                        }
                    } catch (Exception e) {
                        Bundle params = new Bundle();
                        params.putString(e.getClass().getSimpleName(),e.getLocalizedMessage());
                        MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_event_e", params);
                        LogUtils.log(e.getMessage());
                    } finally {
                        if (connection != null) {
                            try {
                                // The nested finally makes disconnect run even when getting or
                                // closing the input stream throws, for example on an error
                                // response.
                                try {
                                    connection.getInputStream().close();
                                } finally {
                                    connection.disconnect();
                                }
                            } catch (Exception e) {
                                Bundle params = new Bundle();
                                params.putString(e.getClass().getSimpleName(),e.getLocalizedMessage());
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_ru_post_event_close_c_e", params);
                            }
                        }
                        // The shared static buffers are closed after every attempt, including
                        // failed encoding or sending, and this happens before the next queued
                        // upload can call process again.
                        if(InfoCProcess.headByteArray != null) {
                            try {
                                InfoCProcess.headByteArray.close();
                            } catch(Exception ex) {

                            }
                        }
                        if(InfoCProcess.byteArrayOutputStream != null) {
                            try {
                                InfoCProcess.byteArrayOutputStream.close();
                            } catch(Exception ex) {

                            }
                        }

                    }
                    LogUtils.log(TAG, "#post data end#");
                    // Copied into a final local because result is reassigned above and the
                    // anonymous Runnable below can only capture final or effectively final values.
                    fResult = result;
                    // The callback runs on the Handler's thread, and any exception it throws is
                    // swallowed so it cannot reach the worker or the executor.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onCompleted(fResult);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it; the whole body
     * is held in memory, so a large response costs that much heap.
     */
    public static byte[] read(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }
}
