/*
 * Inherits all of SyncIPCPrvidor's behaviour unchanged and declares nothing of its own.
 */
package com.alterel.synipc;

public class SyncIPCPrvidor_booster extends SyncIPCPrvidor 
{
}
