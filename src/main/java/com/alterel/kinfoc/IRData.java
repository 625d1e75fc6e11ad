/*
 * Contract for reporting one pooled data item through a KInfocClient. The item carries a type code
 * and an untyped payload.
 */
package com.alterel.kinfoc;

public interface IRData {

	/**
	 * 
	 *上报信息
	 */
	void reportData(KInfocClient kInfocClient, InfocDataItemBase dataItem);

	/**
	 * 
	 * 数据池里的一条信息
	 */
	public static class InfocDataItemBase {
		/**
		 * 0：未知类型 1:普通数据 2:Activity触发 3:Service触发 4:紧急数据
		 */
		public static final int INFOC_DATA_ITEM_TYPE_UNKNOWN = 0;

		/**
		 * Type codes for itemType. Each one's meaning is given in the comment above the unknown
		 * code.
		 */
		public static final int INFOC_DATA_ITEM_TYPE_NORMAL = 1;
		public static final int INFOC_DATA_ITEM_TYPE_ACTIVITY = 2;
		public static final int INFOC_DATA_ITEM_TYPE_SERVICE = 3;
		public static final int INFOC_DATA_ITEM_TYPE_URGENT = 4;

		public int itemType = INFOC_DATA_ITEM_TYPE_UNKNOWN;

		/**
		 * Payload of the item. Its class is not fixed here, so receivers must cast it by itemType.
		 */
		public Object dataItemObj = null;

	}

}
