/*
 * Encodes a batch of package CPU queries into a binary request and writes the decoded server reply
 * back onto the same query objects. getPostData lays out a fixed header, a count byte and one
 * fixed-size record per query. It then XOR-encodes from offset 8 and stores a CRC32 at offset 2.
 * decodeAndsetResultToQueryData XOR-decodes the reply to UTF-8 JSON, parses it into a
 * PkgBatchQueryResult and hands results out by position, so results must come back in the order
 * the queries were sent.
 */
package com.alterel.cleancloud.core.appcpu;

import android.text.TextUtils;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.core.util.EnDeCodeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPkgQueryDataEnDeCode {

	/**
	 * Header offsets: 0 total size (short), 2 CRC32 (int), 6 channel (short), 8 client version
	 * (int), 12 MCC (short), 14 six language bytes, 20 sixteen BSSID-hash bytes, ending at 36.
	 */
	public static final int QUERY_POST_DATA_HEAD_SIZE = 2 + 4 + 2 + 4 + 2 + 6 + 16;//36
	/**
	 * Each record holds 16 bytes of package MD5 from its hex string, 4 bytes of version code and 1
	 * byte of environment id.
	 */
	public static final int DATA_BODY_ITEM_SIZE = 16 + 4 + 1;//21
	/**
	 * Returns null for a null or empty list, or for a null langCode, wifiBssidHash or crcCodeByte
	 * shorter than 6, 16 or 1 bytes; only the first 6 and 16 bytes are copied.
	 */
	public static byte[] getPostData(
					Collection<IKAppCPUCloudQuery.AppCPUQueryData> listQueryData,
					short channelID, 
					int clientVersionCode,
					short mccId,
					byte[] langCode, 
					byte[] wifiBssidHash,
					byte[] crcCodeByte
			){
		
		byte[] retData = null;
		if (listQueryData == null || listQueryData.isEmpty()){
			return retData;
		}
		
		if (langCode == null 
				|| langCode.length < 6){
			return retData;	
		}
		
		if (wifiBssidHash == null
				|| wifiBssidHash.length < 16){
			return retData;
		}
		
		if (crcCodeByte == null
				|| crcCodeByte.length < 1){
			return retData;
		}
		
		int listDataCount = listQueryData.size();
		// The count must fit its single byte; at the cap the size is 36 + 1 + 255 * 21 = 5392,
		// which still fits the short size field.
		if (listDataCount > 255){
			return retData;
		}
		// header + one byte for the item count + items
		short packageSize = (short) 
				(QUERY_POST_DATA_HEAD_SIZE + 1 + (listDataCount*DATA_BODY_ITEM_SIZE));
		// Three items give 36 + 1 + 3 * 21 = 100 bytes; offsets 2 to 5 stay zero until the CRC is
		// written last.
		retData = new byte[packageSize];
		
		EnDeCodeUtils.copyShortToBytes(packageSize, retData, 0);
		EnDeCodeUtils.copyShortToBytes(channelID, retData, 6);
		EnDeCodeUtils.copyIntToBytes(clientVersionCode, retData, 8);
		EnDeCodeUtils.copyShortToBytes(mccId, retData, 12);
		System.arraycopy(langCode, 0, retData, 14, 6);
		System.arraycopy(wifiBssidHash, 0, retData, 20, 16);
		retData[QUERY_POST_DATA_HEAD_SIZE] = (byte)listDataCount;
		
		int pkgContentIndex = QUERY_POST_DATA_HEAD_SIZE + 1;//data start offset;
		// Each mInnerData must be a KAppCPUCommonData.PkgQueryInnerData or the cast throws;
		// records follow the collection's iteration order.
		for (IKAppCPUCloudQuery.AppCPUQueryData queryData : listQueryData){
			
			EnDeCodeUtils.copyHexStringtoBytes(
					((KAppCPUCommonData.PkgQueryInnerData)queryData.mInnerData).mPkgMd5HexString, 
					retData, 
					pkgContentIndex, 
					16);//copy pkg md5 string
			
			EnDeCodeUtils.copyIntToBytes(queryData.mQueryParam.getPkgVersionCode(), 
					retData, 
					pkgContentIndex + 16);//copy pkg version code 
			retData[pkgContentIndex + 16 + 4/*sizeof(int)*/] = 
					queryData.mQueryParam.getEnvId();
			
			pkgContentIndex += DATA_BODY_ITEM_SIZE;
		}
		//main part encode
		EnDeCodeUtils.xorEncodeBytes(retData, 8, retData.length - 8, crcCodeByte);
		
		//calculate crc
		CRC32 crc32 = new CRC32();
		// The CRC runs after encoding, from offset 6 to the end plus the key bytes, so it covers
		// the plain channel and the encoded body but not the size field.
		crc32.update(retData, 6, retData.length - 6);
		crc32.update(crcCodeByte);
		
		int crcValue = (int)crc32.getValue();
		EnDeCodeUtils.copyIntToBytes(crcValue, retData, 2);
			
		return retData;
	}
	
	/**
	 * Decodes in place, so the caller's array no longer holds the raw reply. Returns null for a
	 * null array.
	 */
	public static String getResultString(
			byte[] srvResopnseData, 
			byte[] key){

		String retStr = null;
		
		if (srvResopnseData == null) {
			return retStr;
		}
		
		EnDeCodeUtils.xorEncodeBytes(srvResopnseData, 0, srvResopnseData.length, key);
		
		try {
			retStr = new String(srvResopnseData, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return retStr;
	}

	/**
	 * Always returns an object. mErrorCode stays -1 for an empty string, bad JSON, a reply with
	 * neither key, or a JSON error partway through "s". A top-level "e" sets -2 with mErrorMsg,
	 * and a fully parsed "s" sets 0.
	 */
	public static PkgBatchQueryResult getResultDataFromJsonString(
			String jsonStr){
		
		PkgBatchQueryResult queryResult = new PkgBatchQueryResult();
		queryResult.mErrorCode = -1;
		if (TextUtils.isEmpty(jsonStr)){
			return queryResult;
		}
		
		try {
			
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("e")){
				queryResult.mErrorCode = -2;
				queryResult.mErrorMsg = jsonObj.getString("e");
			}else if (jsonObj.has("s")){
				JSONArray jsonArray = jsonObj.getJSONArray("s");
				if (jsonArray != null){
					int arraylen = jsonArray.length();
					ArrayList<IKAppCPUCloudQuery.AppCPUQueryResult> listResult = new ArrayList<IKAppCPUCloudQuery.AppCPUQueryResult>(arraylen);
					for (int i = 0; i < arraylen; i++){
						JSONObject jsobj = null;
						IKAppCPUCloudQuery.AppCPUQueryResult appCPUQueryResult = new IKAppCPUCloudQuery.AppCPUQueryResult();
						jsobj = jsonArray.getJSONObject(i);
						// Inside an item "e" is an integer flag; only 1 means data, while any
						// other value or a missing key gives status 2 with sign 0.
						if (jsobj.has("e") && jsobj.getInt("e") == 1){//result for query is data
							appCPUQueryResult.mSignId = 1; 
							appCPUQueryResult.mQueryStatus = 1;
							appCPUQueryResult.mShowInfo = new IKAppCPUCloudQuery.ShowInfo();
							//------------------extract data---------------
							if (jsobj.has("a")){
								appCPUQueryResult.mAvgCPUUsage = (byte) jsobj.getInt("a");
							}
							if (jsobj.has("m")){
								appCPUQueryResult.mMaxCPUUsage = (byte) jsobj.getInt("m");
							}
							if (jsobj.has("c")){
								appCPUQueryResult.mShowInfo.mExceptionDesc = jsobj.getString("c");
							}
							
							//------------------extract data for upgrade----------------
							if (jsobj.has("h")){
								appCPUQueryResult.mCanUpgrade = jsobj.getInt("h") == 1;
							}
							if (jsobj.has("u")){
								appCPUQueryResult.mShowInfo.mUpgradeDesc = jsobj.getString("u");
							}
							//------------------extract data for replace----------------
							if (jsobj.has("l")){
								appCPUQueryResult.mShowUninstallTips = jsobj.getInt("l") == 1;
							}
							if (jsobj.has("r")){
								appCPUQueryResult.mShouldReplaceApp = jsobj.getInt("r") == 1;
							}
							if (jsobj.has("d")){
								appCPUQueryResult.mShowInfo.mReplaceDesc = jsobj.getString("d");
							}
							if (jsobj.has("t")){
								appCPUQueryResult.mReplacePkgName = jsobj.getString("t");
							}
							if (jsobj.has("g")){
								// A "g" of 0 marks a language mismatch; any other value clears it.
								appCPUQueryResult.mResultLangMissmatch = 
										(jsobj.getInt("g") == 0);
							}
								
						}else{//result for query is no sign
							appCPUQueryResult.mQueryStatus = 2;
							appCPUQueryResult.mSignId = 0;
						}
						
						listResult.add(appCPUQueryResult);
					}
					
					queryResult.mResults = listResult;
					
					queryResult.mErrorCode = 0;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return queryResult;
	}
	
	/**
	 * Returns false only for a null collection. The nth query gets the nth result, queries beyond
	 * the result count get -110, and surplus results are ignored.
	 */
	public static boolean setResultToQueryData(
			PkgBatchQueryResult queryResult,
			Collection<IKAppCPUCloudQuery.AppCPUQueryData> appCPUQueryDataCollection){
		
		if (appCPUQueryDataCollection == null){
			return false;
		}
		
		Iterator<IKAppCPUCloudQuery.AppCPUQueryResult> iter = null;
		if (queryResult != null && queryResult.mResults != null){
			iter = queryResult.mResults.iterator();
		}
		
		for(IKAppCPUCloudQuery.AppCPUQueryData appCPUQueryData : appCPUQueryDataCollection){
			
			if (queryResult == null){//逻辑错误的情况
				appCPUQueryData.mErrorCode = -100;
			}else if (queryResult.mResults == null){//服务发错误的情况
				// A nonzero parse error is copied to every query; a zero code without results
				// becomes -101.
				if (queryResult.mErrorCode != 0){
					appCPUQueryData.mErrorCode = queryResult.mErrorCode;
				}else{
					appCPUQueryData.mErrorCode = -101;
				}
			}else { //没有错误的情况
				if (iter != null && iter.hasNext()){
					appCPUQueryData.mErrorCode = 0;
					appCPUQueryData.mResult = iter.next();
					appCPUQueryData.mResult.mResultExpired = false;
					((KAppCPUCommonData.PkgQueryInnerData)appCPUQueryData.mInnerData).mResultLangMissmatchInner = false;
					//set the show info type
					appCPUQueryData.mResult.mShowInfoResultSource = 1;
					appCPUQueryData.mResult.mShowInfoResultType = 3;
					appCPUQueryData.mResultSource = 1;
				}else {
					appCPUQueryData.mErrorCode = -110;
				}
			}

		}
		
		return true;
	}
	
	/**
	 * A null response yields a null string, then error code -1 on every query; otherwise the
	 * response array is decoded in place.
	 */
	public static boolean decodeAndsetResultToQueryData(
			byte[] srvResopnseData,
			byte[] key,
			Collection<IKAppCPUCloudQuery.AppCPUQueryData> appCPUQueryDataCollection){
		
		String jsonStr = getResultString(srvResopnseData, key);
		
		PkgBatchQueryResult queryResult = getResultDataFromJsonString(jsonStr);
		
		return setResultToQueryData(queryResult, appCPUQueryDataCollection);
	}	
	
	/**
	 * mResults is package-private, so only this package fills it.
	 */
	public static class PkgBatchQueryResult{
		public int mErrorCode;
		public String mErrorMsg;
		Collection<IKAppCPUCloudQuery.AppCPUQueryResult> mResults;
	}
}
