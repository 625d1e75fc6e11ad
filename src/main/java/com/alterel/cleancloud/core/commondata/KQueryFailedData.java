/*
 * Holds the details of one failed request and formats them as key=value pairs joined by '&'.
 */
package com.alterel.cleancloud.core.commondata;

/**
 * One failed clean cloud request as the cm_cleancloud_queryfailed report carries it.
 */
public class KQueryFailedData {
	public int m_query_type;
	public boolean m_is_abroad;
	public boolean m_retry_success;
	public int m_network_type;
	public int m_error_code;
	public int m_response_code;
	public int m_post_size;
	public String m_failed_msg;

	public String getStatisticsString() {
		// '&' and '=' in the message become spaces so they cannot split or fake a pair; a null
		// message gives empty text.
		String msg = m_failed_msg == null ? "" : m_failed_msg.replace('&', ' ').replace('=', ' ');
		return "querytype=" + m_query_type
				+ "&isabroad=" + (m_is_abroad ? 1 : 0)
				+ "&retrysuccess=" + (m_retry_success ? 1 : 0)
				+ "&networktype=" + m_network_type
				+ "&errorcode=" + m_error_code
				+ "&responsecode=" + m_response_code
				+ "&postsize=" + m_post_size
				+ "&failedmsg=" + msg;
	}
}
