/*
 * Holds one borrowed license's name, numeric ID and borrow period, and renders them as a single
 * line of text.
 */
package com.sybase.sylapi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyLAPIBorrowed implements SyLAPIConstants
{
    public String   name = "";
    public Date     start = null;
    public Date     end = null;
    public int   ID = -1;

    public SyLAPIBorrowed()
    {
    }

    public String toString()
    {
	    // Output has the form "name (ID) start -> end". Each date is written as
	    // day-month-year:hour:minute in the default locale and lowercased, or as the word null
	    // when unset.
	    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy:HH:mm");
        StringBuffer sb = new StringBuffer("");
        sb.append(name); sb.append(" (");
        sb.append(ID);   sb.append(") ");
	if(start == null)
		sb.append("null");
	else
            sb.append(format.format(start).toLowerCase()); 
        sb.append(" -> "); 
	if(end == null)
		sb.append("null");
	else
        	sb.append(format.format(end).toLowerCase());
        return sb.toString();
    }
}
