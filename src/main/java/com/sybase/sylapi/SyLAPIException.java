package com.sybase.sylapi;

/**
 * An instance of this class will be thrown if any error occurs
 * during the calls. 
 */

public class SyLAPIException extends Exception
{
    private int _reason    = 0;
  /**
   * Constructs an instance of SyLAPIException with no detail message.
   */
    public SyLAPIException() 
    {
    }

  /**
   * Constructs an instance of SyLAPIException with the specified detail message.
   */
    public SyLAPIException(String msg) 
    {
        // The message is passed to Exception, so getMessage() returns it.
        super(msg);
    }
}
