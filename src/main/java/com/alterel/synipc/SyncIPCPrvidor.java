/*
 * A ContentProvider whose only working entry point is getType, which serves as a trigger to start
 * the socket IPC server in the provider's process. The first getType call builds and runs an
 * IPCServerSocket on the shared socket name while holding a lock. Later calls find mIpcServer set
 * and only return the fixed type string. query, insert, delete and update always throw.
 */
package com.alterel.synipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garvelin.check.ConflictCommons;
import com.drarivik.duba.socketbinder.BindSocketName;
import com.drarivik.duba.socketbinder.server.IPCServerSocket;

public class SyncIPCPrvidor extends ContentProvider {

    /**
     * The authority is the fixed prefix followed by whatever ConflictCommons.getSuffix returns.
     */
    public final static String AUTHORITY = "com.alterel.SyncIPCPrvidor" + ConflictCommons.getSuffix();
    public final static String CONTENT_AUTHORITY = "content://" + AUTHORITY;    

    /**
     * Guarded by this; it stays null until a server has both initialized and run.
     */
    private IPCServerSocket mIpcServer = null;

    @Override
    public boolean onCreate() {
        
        return false;
    }

    private final void checkUnUsed(){
        // An unchecked exception, so every data operation fails at its caller.
        throw new RuntimeException("Not Used");
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        checkUnUsed();
        return null;
    }

    @Override
    public String getType(Uri uri) {
        
        synchronized (this) {
            if (mIpcServer == null) {
                IPCServerSocket ipcServer = new IPCServerSocket(BindSocketName.SOCKETNAME);
                // A failed Init throws and leaves mIpcServer null, so the next getType retries
                // with a new IPCServerSocket.
                if(!ipcServer.Init()){
                    throw new RuntimeException("init ipc socket error");
                }
                ipcServer.run();
                // Stored only after run returns. A concurrent getType waits on the lock and then
                // sees it set, so no second server is started.
                mIpcServer = ipcServer;
            }
        }
        
        return "SyncIPCPrvidor";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUnUsed();
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUnUsed();
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        checkUnUsed();
        return 0;
    }
    
}
