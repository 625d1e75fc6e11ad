/*
 * The request methods a Request can use; POST is the only one.
 */
package com.alterel.sdk.cmtalker;

public enum HttpMethod {
    POST
}
