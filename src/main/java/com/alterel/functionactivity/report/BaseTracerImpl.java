/*
 * Tracer for any table name whose build overloads pass a column name and a long or int value to
 * set and return this, so calls chain.
 */
package com.alterel.functionactivity.report;

public class BaseTracerImpl extends BaseTracer {

	public BaseTracerImpl(String tableName) {
		super(tableName);
	}

	public BaseTracerImpl build(String columnName, long data) {
		this.set(columnName, data);
		return this;
	}
	
	public BaseTracerImpl build(String columnName, int data) {
		this.set(columnName, data);
		return this;
	}
}
