package com.alterel.sdk.cmtalker;

/** How a Request sends its arguments. */
public enum ProtocalType {
    /** Every argument as a form field: numbers and text as text, byte arrays byte for byte. */
    PostInStrings
}
