package com.sybase.sylapi;

import java.util.ArrayList;

/**
 * SyLAPINative is a class that wraps native methods for the
 * SyLAPI JNI library.
 *
 * NOTE: Do not instantiate this class directly - use SyLAPI instead
 */
class SyLAPINative {

    /**
     * Static, so the library is loaded at most once per class loader. Any later constructor skips
     * loading, and its libraryPath is then ignored.
     */
    public static boolean loaded = false;
    /**
     * Base names only; System.mapLibraryName adds the platform prefix and suffix, for example
     * "libsylapij.so" or "sylapij.dll".
     */
    private static final String _sylapij = "sylapij";
    private static final String _unic = "sybunic";
    /**
    * Instantiate a SyLAPINative. This will result in the
    * JNI library getting loaded.
    *
    * NOTE: Do not instantiate this class directly - use SyLAPI instead
    */
    public SyLAPINative() {
        ctx = 0;
        if(!loaded) {
            // Searches java.library.path. If the library is missing this throws
            // UnsatisfiedLinkError before loaded is set, so the next construction tries again.
            System.loadLibrary(_sylapij);
            loaded = true;
            // On Windows also load the sybunic library;
            //  failures are ignored
            if(System.getProperty("os.name", "").startsWith("Win")){
                try {
                    // Throwable is caught so that an UnsatisfiedLinkError here does not undo the
                    // already-successful main load.
                    System.loadLibrary(_unic);
                } catch ( Throwable th) {
                }
            }
        }
    }

    public SyLAPINative(String libraryPath) {
        ctx = 0;
        if(!loaded) {
	    // For example "/opt/lib" + "/" + "libsylapij.so". System.load needs an absolute path, so
	    // libraryPath must be absolute; a trailing separator on it produces a doubled one.
	    String osLibName = System.mapLibraryName(_sylapij);
	    String sep = System.getProperty("file.separator");
	    String lib = libraryPath + sep + osLibName;
            System.load(lib); 
            loaded = true;
            // On Windows also load the sybunic library;
            //  failures are ignored
            if(System.getProperty("os.name", "").startsWith("Win")){
                try {
		    osLibName = System.mapLibraryName(_unic);
		    lib = libraryPath + sep + osLibName;
                    System.load(lib);
                } catch ( Throwable th) {
                }
            }
        }
    }

    public native String nVersion();

    public native String nHostID();

    /**
    * Initialize the native library
    */
    public native void nInit(int policyID, 
                        String productName, 
                        String instance, 
                        String licenseSrc, 
                        SyLAPIListener lsnr, String templatePropFile, String propFile,
                        String unilibLang, String localizedMessageDirectory)
        throws SyLAPIException;

    /**
     * SyLAPI passes 0xffffffff here, which sets every bit.
     */
    public native void nSetTracings(int tracing);

    /**
    * store a name-value property ( retrievable with 
    *    nRetrieveProp() below)
    *
    * @param keyname -  key
    * @param keyval  -  value
    * @param encrypt - true will cause property to be encrypted
    */
    public native void nStoreProp(String keyname, String keyval, boolean encrypt)
        throws SyLAPIException;

    public native String nRetrieveProp(String keyname, boolean decrypt)
        throws SyLAPIException;

    /**
    * Set the install date of the application
    *
    *    @param date - the number of seconds from the epoch of when 
    *                          the application was installed
    */
    public native void nSetInstallDate(long date)
        throws SyLAPIException;

    /**
    * Gets the date the application was originally installed
    *
    *    @return date - the number of seconds from the epoch of when 
    *                          the application was installed
    */
    public native long nGetInstallDate()
        throws SyLAPIException;

    /**
     * The returned license is the object to pass back to nCheckin.
     */
    public native SyLAPILicense nCheckout(String featurename, 
                        String version, 
                        String filter, 
                        String dupGroup, 
                        int checkoutQty, int flags)
        throws SyLAPIException;


    /**
    * Checkin a license.
    *
    * @param s - an instance of SyLAPILicense which was returned
    * from checkout()
    */
    public native void nCheckin(SyLAPILicense s)
        throws SyLAPIException;

    /**
    * Free up memory. Call when you are finished 
    */
    public native void nFree()
        throws SyLAPIException;


    /**
    * Enable / disable email notification.
    *
    * @param notify - boolean, true to enable, false to disable 
    */
    public native void nEnableEmailNotif(boolean notify) 
        throws SyLAPIException;

    /**
     * sends a heartbeat to the license server
     */
    public native void nHeartbeat()
        throws SyLAPIException;

    /**
     * tell LAPI to use a new license source
     */
    public native void nConfig(String newLicenseSource)
        throws SyLAPIException;

    /**
     * Enable / disable automatic heartbeats
     */
    public native void nEnableAutoHeartbeats(boolean enabled) 
        throws SyLAPIException;

    /**
     * Get the heartbeat interval
     */
    public native int nGetHeartbeatInterval() 
        throws SyLAPIException;

    /**
     * Get the number of CPUs (logical)
     *
     * @return a count of how many logical CPUs exist in the system
     */
    public native int nGetLogicalCPUs() 
        throws SyLAPIException;

    /**
     * Get the number of CPUs (physical)
     *
     * @return a count of how many physical CPUs exist in the system
     */
    public native int nGetPhysicalCPUs() 
        throws SyLAPIException;

    /**
     * Get the number of CPU chips installed
     *
     * @return a count of how many CPU chips exist in the system
     */
    public native int nGetCPUChips() 
        throws SyLAPIException;

    /**
     * Get the number of CPUs (physical sockets)
     *
     * @return a count of how many physical CPU sockets exist in the system
     */
    public native int nGetCPUSockets() 
        throws SyLAPIException;

    /**
    * Set the number of seconds before a checked out license
    * will be automatically checked back in.
    *
    * @param seconds  number of seconds to linger
    *
    */
    public native void nSetLinger(int seconds)
        throws SyLAPIException;

    /**
     * Takes the borrow period in seconds ahead of the checkout arguments, which follow in the same
     * order as nCheckout.
     */
    public native SyLAPILicense nBorrow(int timeoutSeconds, 
                                         String featurename, 
                                         String version, 
                                         String filter, 
                                         String dupGroup, 
                                         int checkoutQty, int flags)
        throws SyLAPIException;

    public native void nBorrowReturn(String featurename) 
        throws SyLAPIException;


    /**
     * flags is an OR of the private SYLAPI_R_* values in SyLAPI; the list element type is not
     * declared.
     */
    public native ArrayList nGetReport(int flags)
        throws SyLAPIException;

    public native void nWorkaroundCR646450(boolean enable);

    public long ctx = 0;        /* for internal use */

}
