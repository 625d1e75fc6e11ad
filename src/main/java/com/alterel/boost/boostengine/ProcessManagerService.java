/*
 * Serves the IProcessManager interface with no behaviour: each lifecycle callback is empty, and
 * scene queries always return an empty list.
 */
package com.alterel.boost.boostengine;

import android.os.RemoteException;

import com.alterel.synipc.IProcessManager;
import com.alterel.synipc.IServerService;

import java.util.ArrayList;
import java.util.List;

public class ProcessManagerService extends IProcessManager.Stub implements IServerService {

    @Override
    public void initialize() {
    }

    @Override
    public void uninitialize() {
    }

    @Override
    public List<String> getCurrentScenes() throws RemoteException {

        // A new empty list is returned on every call, so callers never share one instance.
        return new ArrayList<String>();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onIdle() {
    }
}
