package com.sybase.sylapi;

/**
 *   A helper class to get the Version of SyLAPI
 *   Provide version and copyright information
 */

/*
 *   Singleton object for the SyLAPI version
 */
public class SyLAPIVersion
{
    /**
     * volatile is required for the double-checked lock in getInstance. Without it, another thread
     * could see a non-null instance before the strings written before publication are visible.
     */
    private static volatile SyLAPIVersion _SyLAPIVersion;

    private static final String NAME =	"SyLAPI";
    private static final String VERSION = "2.2.0.9";
    private static final String VERSSTRING = "2.2.0.9/P/2/OPT";
    private static final String BUILDDATE = "Thu May 3 13:51:41 2012";
    private static final String CURRENT_YEAR = "2011";

    /**
     * These are static but written only inside getInstance, before the volatile publish.
     */
    private static String _VersionString;
    private static String _Copyright;

    // private constructor to prevent instantiation
    private SyLAPIVersion()
    {
    }

    // Design pattern for making sure there is
    // just one instance.
    public static SyLAPIVersion getInstance()
    {
        // Acquire a lock and create an instance 
        // if none exists.  
        if( _SyLAPIVersion == null )
            synchronized( SyLAPIVersion.class ) {
                // Need to check again: multiple
                // threads could have entered
                // the block waiting for the lock.
                if( _SyLAPIVersion == null ) {
                    // Publish the instance only once its strings are set.
                    SyLAPIVersion vers = new SyLAPIVersion();
                    vers.setVersionString();
                    vers.setCopyright();
                    // This volatile write happens after the static strings are set, so any reader
                    // that sees the instance also sees the strings.
                    _SyLAPIVersion = vers;
                }
            }
            // Every call returns the same instance.
            return _SyLAPIVersion;
    }

    /**
     * Returns only the bare version. getVersionString adds the name, the build tags and the build
     * date.
     */
    public String getVersion()
    {
        return VERSION;
    }

    // Form a human readable string of the product name,
    // version string and build date.
    private void setVersionString()
    {
        _VersionString = NAME + "/" + VERSSTRING + "/" +BUILDDATE;
    }

    public String getVersionString()
    {
        return _VersionString;
    }
    // Form a human readable string
    // with copyright information.
    private void setCopyright()
    {
        // Uses the platform line separator; the last line has none after it.
        String lineSep = System.getProperty("line.separator");
        _Copyright = 
        new StringBuilder()
        .append("Confidential property of Sybase, Inc.").append(lineSep)
        .append("Copyright 2005, ").append(CURRENT_YEAR).append(lineSep)
        .append("Sybase, Inc.  All rights reserved.").append(lineSep)
        .append(lineSep)
        .append("Unpublished rights reserved under U.S. copyright laws.").append(lineSep)
        .append("This software contains confidential and trade secret information of Sybase,").append(lineSep)
        .append("Inc.   Use,  duplication or disclosure of the software and documentation by").append(lineSep)
        .append("the  U.S.  Government  is  subject  to  restrictions set forth in a license").append(lineSep)
        .append("agreement  between  the  Government  and  Sybase,  Inc.  or  other  written").append(lineSep)
        .append("agreement  specifying  the  Government's rights to use the software and any").append(lineSep)
        .append("applicable FAR provisions, for example, FAR 52.227-19.").append(lineSep)
        .append("Sybase, Inc. 1 Example Plaza, Exampleville, CA 00000, USA")
        .toString();
    }

    public String getCopyright()
    { 
        return _Copyright;
    }
}
