/*
 * Computes an MD5 fingerprint of an installed package's first signing certificate. calcCertMd5 and
 * getPkgSignatureMD5(String) look the package up through PackageManager and pass its signatures to
 * getPkgSignatureMD5(Signature[]). That method parses the first signature as X.509, Base64-encodes
 * its encoded form, and hashes that text through getMD5String and toHexString. It returns the
 * lowercase hex digest paired with the certificate's issuer name.
 */
package com.alterel.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.ixvatra.security.MoSecurityApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class GetPkgSignatureHash {
    /**
     * 将byte数组转换为MD5字符串
     * @param bytes
     * @return 小写32字节
     */
    public String getMD5String(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bytes);
            // Uses no separator, so the 16-byte digest becomes 32 hex characters.
            return toHexString(messageDigest.digest(), "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将指定byte数组转换为16进制字符串
     */
    private String toHexString(byte[] bytes, String separator) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns a signed byte into 0–255. For example, byte -1 gives "ff",
            // and 10 gives "a", which is padded to "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex).append(separator);
        }
        return builder.toString();
    }

    //计算证书MD5应该使用此函数
    public String calcCertMd5(String packageName){
        Context mAppContext = MoSecurityApplication.getInstance().getApplicationContext();
        PackageManager pm = mAppContext.getPackageManager();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        String md5 = "";
        try {
            // Only NameNotFoundException is caught, which leaves md5 as the empty string.
            // Otherwise the first array element, the digest, is returned.
            packageInfo = pm.getPackageInfo(packageName,	flags);
            String[] pkgSignatureMD5 = getPkgSignatureMD5(packageInfo.signatures);
            md5 = pkgSignatureMD5[0];
        } catch (PackageManager.NameNotFoundException e) {
            //找不到包就是找不到就好像没有麻，继续执行，签名为空即可
        }
        return md5;
    }

    /**
     * Null when there is no PackageManager or the package is not installed.
     */
    public String[]	getPkgSignatureMD5(String packageName){
        Context mAppContext = MoSecurityApplication.getInstance().getApplicationContext();

        PackageManager pm = mAppContext.getPackageManager();

        if (null != pm) {
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName,	flags);
                return getPkgSignatureMD5(packageInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return null;
    }

    public String[]	getPkgSignatureMD5(Signature[] packageInfo_signatures) {
        // Only the first signer is used. An empty array or a null first entry gives null.
        if (packageInfo_signatures.length == 0
                || packageInfo_signatures[0] == null) {
            return null;
        }
        String[] X509Certs = new String[2];
        Signature signer = packageInfo_signatures[0];

        try {
            byte[] cert = signer.toByteArray();
            if(cert.length > 0)
            {
                InputStream input = new ByteArrayInputStream(cert);
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                String base64String = Base64.encodeToString(
                        c.getEncoded(),
                        Base64.NO_WRAP);
                // Hashes the Base64 text rather than the raw certificate bytes, so the digest
                // differs from a plain MD5 of the certificate.
                X509Certs[0] = getMD5String(base64String.getBytes());
                X509Certs[1] = c.getIssuerDN().toString();

                return X509Certs;
            }
        } catch (Exception e) {
            // On a parse or digest error the array is still returned, with any entries not yet
            // filled left null. Zero-length certificate bytes return null instead.
            e.printStackTrace();
            return X509Certs;
        }

        return null;
    }
}
