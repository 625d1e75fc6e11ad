/*
 * Serializes one report string into a binary body and a separate fixed header, and leaves both in
 * the two public static streams for a caller to read. The body also carries device, app and locale
 * details gathered from Android and SDK helpers. process builds the body field by field from
 * fixed-size shorts and ints and from strings. Each string is written as a 2-byte length followed
 * by its UTF-8 bytes XORed with a single key, via convert and getEncryption. A CRC32 over the
 * finished body and a length derived from a running byte count go into the header, and a failure
 * while writing is reported as an analytics event and leaves both streams null.
 */
package com.cmcm.dmc.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cmcm.dmc.sdk.DmcContext;
import com.cmcm.dmc.sdk.base.AdvertisingIdHelper;
import com.cmcm.dmc.sdk.base.ContextUtils;
import com.cmcm.dmc.sdk.base.DmcConfig;
import com.cmcm.dmc.sdk.base.Utils;
import com.ixvatra.security.MoSecurityApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

public class InfoCProcess {
    /**
     * Body bytes from the latest process call; reset to null at the start of every call, and null
     * after an empty report string or a failure during writing.
     */
    public static ByteArrayOutputStream byteArrayOutputStream = null;
    /**
     * Header bytes from the latest process call, built only after the body is complete; null in
     * the same cases as the body stream.
     */
    public static ByteArrayOutputStream headByteArray = null;

    /**
     * Gathers each device and app value in its own try block, so a failing source leaves its
     * default (empty string or zero) in place instead of aborting the report; only errors while
     * writing the streams abort. Callers read the two static fields afterwards rather than a
     * return value.
     */
    @SuppressLint("InvalidAnalyticsName")
    public static void process(String report_data) throws IOException {
        // Clearing both results first means a caller never sees output from a previous call when
        // this one returns early or fails.
        headByteArray = null;
        byteArrayOutputStream = null;

        // Empty or null report data is logged as an analytics event and produces no output at all.
        if (TextUtils.isEmpty(report_data)) {
            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_process_infoc_report_data_null", null);
            return;
        }

        // Fixed values written into the body and header; they are kept as strings and parsed back
        // to numbers when written.
        String public_index = String.valueOf(4);
        String proto_ver = String.valueOf(1);
        String product = String.valueOf(Integer.parseInt("362"));
        String xaid = "";
        try {
            // The device id is only collected when the upload-check object exists and allows it;
            // otherwise the field is written with length 0.
            if (DmcConfig.getInstance().uploadCheck != null && DmcConfig.getInstance().uploadCheck.isUploadAid()) {

                xaid = Utils.getAndroidID(ContextUtils.getContext());
            }
        } catch (Exception e) {

        }
        String ver = "";
        try {

            ver = String.valueOf(Utils.getAppVersionCode(ContextUtils.getContext()));
        } catch (Exception e) {

        }

        String channel = "";
        try {

            channel = DmcContext.getInstance().getChannel();
        } catch (Exception e) {

        }

        String pkg_name = "";
        try {

            pkg_name = ContextUtils.getContext().getPackageName();
        } catch (Exception e) {

        }

        String child_channel = "";
        try {

            child_channel = DmcContext.getInstance().getChildChannel();
        } catch (Exception e) {

        }

        String[] mccmnc = null;
        try {

            mccmnc = Utils.getMccMnc(ContextUtils.getContext());
        } catch (Exception e) {

        }

        short mcc = 0;
        short mnc = 0;
        // Both codes are used only when the helper returns a two-element array; a missing, empty
        // or unparsable entry leaves that code at 0. For example {"123", "45"} yields mcc 123 and
        // mnc 45.
        if (mccmnc != null && mccmnc.length == 2) {
            try {
                mcc = (short) (TextUtils.isEmpty(mccmnc[0]) ? 0 : Integer.parseInt(mccmnc[0]));
            } catch (Exception e) {

            }
            try {
                mnc = (short) (TextUtils.isEmpty(mccmnc[1]) ? 0 : Integer.parseInt(mccmnc[1]));
            } catch (Exception e) {

            }
        }


        String langurage = "";
        try {

            langurage = Locale.getDefault().getLanguage();
        } catch (Exception e) {

        }

        String brand = "";
        try {

            brand = Utils.getBranch();
        } catch (Exception e) {

        }
        String model = "";
        try {
            if (TextUtils.isEmpty(Build.MODEL)) {
                model = "";
            } else {
                model = Build.MODEL;
            }
        } catch (Exception e) {

        }

        String country = "";
        try {

            country = Locale.getDefault().getCountry();
        } catch (Exception e) {

        }
        String osver = "";
        try {
            if (TextUtils.isEmpty(Build.VERSION.RELEASE)) {
                osver = "";
            } else {
                osver = Build.VERSION.RELEASE;
            }
        } catch (Exception e) {

        }
        String api_level = String.valueOf(0);
        try {

            api_level = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {

        }
        String xdpi = String.valueOf(0);
        String ydpi = String.valueOf(0);
        short height = 0;
        short width = 0;
        WindowManager mWindowManager = null;
        try {
            mWindowManager = (WindowManager) ContextUtils.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
        } catch (Exception e) {

        }
        // Starts as a fresh DisplayMetrics whose fields are zero, so a missing window service
        // still yields zero sizes and densities. If reading the metrics throws, dm becomes null
        // and the defaults set above are kept.
        DisplayMetrics dm = new DisplayMetrics();
        if (mWindowManager != null) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(metrics);
                dm = metrics;
            } catch (Exception e) {
                dm = null;
            }
        }
        if (dm != null) {
            try {
                // Pixel counts are narrowed to short, so a 1920-pixel height is written as 1920.
                height = (short) dm.heightPixels;
            } catch (Exception e) {

            }

            try {
                width = (short) dm.widthPixels;
            } catch (Exception e) {

            }
            try {
                xdpi = String.valueOf(dm.xdpi);
            } catch (Exception e) {

            }
            try {
                ydpi = String.valueOf(dm.ydpi);
            } catch (Exception e) {

            }
        }

        String timezone = "";
        try {

            timezone = TimeZone.getDefault().getID();
        } catch (Exception e) {

        }

        // Seconds since the epoch, narrowed to int for the 4-byte field written after the time
        // zone.
        int time = (int) (System.currentTimeMillis() / 1000);

        int totalBodyLen = 0;
        // Body layout from here: the public index short; length-prefixed device id, version code,
        // channel, package and child channel; mcc and mnc shorts; length-prefixed language, brand,
        // model, country and OS version; shorts for API level, x and y density, height and width;
        // length-prefixed time zone; the 4-byte time; length-prefixed advertising id; a fixed
        // short; and last the length-prefixed report data.
        byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(public_index)));
            totalBodyLen += 2;


            // Each string field follows one pattern. When convert returns null for an empty value,
            // a length of 0 is written with no bytes. Otherwise the 2-byte length is the encoded
            // byte count cast to short, followed by the bytes. A language of "en" gives length 2
            // followed by two XORed bytes.
            byte[] xaid_c = convert(xaid);
            if (xaid_c == null || xaid_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) xaid_c.length)));
                byteArrayOutputStream.write(xaid_c);
                totalBodyLen += xaid_c.length;

            }
            totalBodyLen += 2;
            byte[] ver_c = convert(ver);
            if (ver_c == null || ver_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) ver_c.length)));
                byteArrayOutputStream.write(ver_c);
                totalBodyLen += ver_c.length;
            }


            totalBodyLen += 2;
            byte[] channel_c = convert(channel);
            if (channel_c == null || channel_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) channel_c.length)));
                byteArrayOutputStream.write(channel_c);
                totalBodyLen += channel_c.length;
            }

            totalBodyLen += 2;
            byte[] pkg_name_c = convert(pkg_name);
            if (pkg_name_c == null || pkg_name_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) pkg_name_c.length)));
                byteArrayOutputStream.write(pkg_name_c);
                totalBodyLen += pkg_name_c.length;
            }

            totalBodyLen += 2;
            byte[] child_channel_c = convert(child_channel);
            if (child_channel_c == null || child_channel_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) child_channel_c.length)));
                byteArrayOutputStream.write(child_channel_c);
                totalBodyLen += child_channel_c.length;
            }

            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(mcc)));
            totalBodyLen += 2;
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(mnc)));
            totalBodyLen += 2;
            totalBodyLen += 2;

            byte[] language_setting_c = convert(langurage);
            if (language_setting_c == null || language_setting_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) language_setting_c.length)));
                byteArrayOutputStream.write(language_setting_c);
                totalBodyLen += language_setting_c.length;
            }
            totalBodyLen += 2;

            byte[] brand_c = convert(brand);
            if (brand_c == null || brand_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) brand_c.length)));
                byteArrayOutputStream.write(brand_c);
                totalBodyLen += brand_c.length;
            }

            totalBodyLen += 2;
            byte[] model_c = convert(model);
            if (model_c == null || model_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) model_c.length)));
                byteArrayOutputStream.write(model_c);
                totalBodyLen += model_c.length;
            }

            totalBodyLen += 2;
            byte[] country_setting_c = convert(country);
            if (country_setting_c == null || country_setting_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) country_setting_c.length)));
                byteArrayOutputStream.write(country_setting_c);
                totalBodyLen += country_setting_c.length;
            }

            totalBodyLen += 2;
            byte[] osver_c = convert(osver);
            if (osver_c == null || osver_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) osver_c.length)));
                byteArrayOutputStream.write(osver_c);
                totalBodyLen += osver_c.length;
            }

            // SDK_INT was turned into a string earlier and is parsed back here; the default "0"
            // writes 0.
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(Short.parseShort(api_level))));
            totalBodyLen += 2;
            // Densities round-trip through their string form and are truncated toward zero, so
            // 420.5 is written as 420.
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) (int) Float.parseFloat(xdpi))));
            totalBodyLen += 2;
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) (int) Float.parseFloat(ydpi))));
            totalBodyLen += 2;
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(height)));
            totalBodyLen += 2;
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(width)));
            totalBodyLen += 2;

            totalBodyLen += 2;
            byte[] timezone_c = convert(timezone);
            if (timezone_c == null || timezone_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) timezone_c.length)));
                byteArrayOutputStream.write(timezone_c);
                totalBodyLen += timezone_c.length;
            }
            byteArrayOutputStream.write(ByteUtils.intToByte4(time));

            totalBodyLen += 4;
            // Unlike the values gathered above, this lookup has no try of its own, so an exception
            // from it aborts the whole report through the outer catch.
            String advertisingId = AdvertisingIdHelper.getInstance().getId();
            byte[] gid_c = convert(advertisingId);
            if (gid_c == null || gid_c.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {

                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) gid_c.length)));
                byteArrayOutputStream.write(gid_c);
                totalBodyLen += gid_c.length;
            }

            totalBodyLen += 2;
            // A fixed short sits between the advertising id and the report data.
            byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                    (short) 101)));

            // The report data is never empty here because of the early return, so a null result
            // only comes from the encoding step failing; it is then written with length 0.
            byte[] reportData_c = convert(report_data);
            if (reportData_c == null) {
                totalBodyLen += 2;
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf(
                        (short) 0)));
            } else {
                totalBodyLen += 2;
                byteArrayOutputStream.write(ByteUtils.shortToByte2(Short.valueOf((short) reportData_c.length)));
                byteArrayOutputStream.write(reportData_c);
                totalBodyLen += reportData_c.length;
            }


            // The checksum covers every body byte written so far, report data included. If
            // computing it throws, the event is logged and the header carries 0 in the checksum
            // slot.
            CRC32 crc32 = new CRC32();

            try {

                crc32.update(byteArrayOutputStream.toByteArray());
            } catch (Exception e) {
                crc32 = null;

                Bundle b = new Bundle();
                b.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_process_infoc_crc32_e", b);
            }

            byteArrayOutputStream.flush();

            final int SIZE_Packet_Len = 2;
            final int SIZE_Header = 17;

            // totalBodyLen leaves out the 2-byte field after the advertising id
            int total_size = totalBodyLen + SIZE_Header;
            // The header's first field is the total size minus its own 2 bytes: a totalBodyLen of
            // 200 gives total_size 217 and packet_len 215.
            int packet_len = total_size - SIZE_Packet_Len;
            int data_format = Integer.parseInt("2");

            // Header layout: packet length short, protocol version as one byte, product id as a
            // 4-byte int, data format short, then the 4-byte checksum.
            headByteArray = new ByteArrayOutputStream();
            headByteArray.write(ByteUtils.shortToByte2(Short.valueOf((short) packet_len)));
            headByteArray.write(ByteUtils.byteToByte(Byte.parseByte(proto_ver)));
            headByteArray.write(
                    ByteUtils.intToByte4(Integer.parseInt(product)));
            headByteArray.write(ByteUtils.shortToByte2(Short.valueOf(
                    (short) data_format)));

            if (crc32 != null) {

                // getValue returns the checksum as an unsigned value in a long; the int cast keeps
                // its low 32 bits.
                headByteArray.write(ByteUtils.intToByte4((int) crc32.getValue()));
            } else {

                headByteArray.write(ByteUtils.intToByte4(0));

            }
            headByteArray.flush();

        } catch (Exception e) {
            // Any write or parse failure discards both partial streams, so callers see null rather
            // than a truncated report.
            headByteArray = null;
            byteArrayOutputStream = null;

            Bundle b = new Bundle();
            b.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_process_infoc_e", b);
        }
    }

    /**
     * Returns null for a null or empty string and also when encoding throws, and every caller
     * writes a zero-length field for null.
     */
    private static final byte[] convert(String input) {
        if (!TextUtils.isEmpty(input)) {
            try {

                return getEncryption(input);
            } catch (final Exception e) {

            }
        }
        return null;
    }

    /**
     * Encodes the string as UTF-8 and XORs each byte with a fixed key; XORing the result again
     * restores the UTF-8 bytes. Empty input returns null, and a failed encoding is logged and
     * returns null.
     */
    @SuppressLint("InvalidAnalyticsName")
    public static byte[] getEncryption(String parameter) {
        byte[] bts = null;

        if (!TextUtils.isEmpty(parameter)) {
            try {

                bts = parameter.getBytes("UTF-8");
            } catch (Exception e) {

                Bundle b = new Bundle();
                b.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_process_infoc_getEncryption_e", b);
                return bts;
            }

            int key = 136;

            for (int i = 0; i < bts.length; i++) {

                // With a key of 136, the byte 0x41 becomes 0xC9; the cast back to byte keeps only
                // the low 8 bits of the int result.
                bts[i] = (byte) (bts[i] ^ key);
            }
        }
        return bts;
    }
}
