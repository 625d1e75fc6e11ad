/*
 * Lists, for each of three services, the class that implements it, the Proxy class that calls it
 * remotely, and the name used to look it up. The names come from Class.getName, so
 * PROCESS_CPU_MANAGER is "com.alterel.synipc.IProcessCpuManager", which matches the literal
 * DESCRIPTOR in IProcessCpuManager.Stub. Renaming or moving an interface changes this name but not
 * that literal.
 */
package com.alterel.synipc;

import com.alterel.autostarts.core.AutostartService;
import com.alterel.cloudconfig.cube.base.CloudConfigGetterImpl;
import com.alterel.watcher.ProcessCPUWatcher;

public class ServiceDefine {

	public static final String PROCESS_CPU_MANAGER = IProcessCpuManager.class.getName();
	public static final String AUTO_START_SERVICE = IAutostartService.class.getName();
	public static final String CLOUD_CONFIG_GETTER = ICloudConfigGetter.class.getName();

    protected static class ServiceClassInfo {
        /**
         * Raw Class references, kept so the table can name both sides of a service without
         * creating instances.
         */
        protected Class serviceClass;
        protected Class proxyClass;
        protected String serviceDesc;
        private ServiceClassInfo(Class s , Class p, String desc) {
            serviceClass = s;
            proxyClass = p;
            serviceDesc = desc;
        }
    }

    /**
     * A fixed table of three entries. Each one pairs the service-side implementation with the
     * Proxy used to reach it and the name built from its interface.
     */
    protected static final ServiceClassInfo services[] = new ServiceClassInfo[] {
            new ServiceClassInfo(ProcessCPUWatcher.class, IProcessCpuManager.Stub.Proxy.class, PROCESS_CPU_MANAGER),
            new ServiceClassInfo(AutostartService.class, IAutostartService.Stub.Proxy.class, AUTO_START_SERVICE),
            new ServiceClassInfo(CloudConfigGetterImpl.class, ICloudConfigGetter.Stub.Proxy.class, CLOUD_CONFIG_GETTER)
    };

}
