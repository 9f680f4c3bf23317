/*
 * Static logging front end. Each level method first calls append, which keeps a timestamped copy
 * in logBuffer and echoes the message at debug level, but only while enabled is true. It then
 * writes to Android Log when the build is eng or userdebug, or when the THShortcut tag is loggable
 * at that level. The tagged variants log under "THShortcut/" plus the tag but test loggability on
 * the plain THShortcut tag. All exceptions inside the logger are swallowed.
 */
package com.galverix.shortcut.circle.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    /**
     * Grows by one line per message while enabled; nothing in this class clears it.
     */
    public static String logBuffer = "";
    /**
     * True on eng and userdebug builds, where every level is written regardless of isLoggable.
     */
    public static final boolean debuggable = "eng".equals(Build.TYPE)
            || "userdebug".equals(Build.TYPE);
    /**
     * Off by default, so append does nothing until a caller sets it.
     */
    public static boolean enabled = false;

    @SuppressLint("SimpleDateFormat")
    public static void append(String message){
        try {
            if (enabled){

                // get date
                Date date = new Date();

                // format date to HH:mm:ss:SSS
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
                String dateFormatted = formatter.format(date);

                logBuffer += dateFormatted+": "+message+"\n";
                // This echo uses the GALVERIX-suffixed tag at debug level, whatever level the
                // caller used.
                Log.d("THShortcut/GALVERIX", message);
            }
        }catch (Exception ignored){
        }
    }
    
    /**
     * Only the message goes to the buffer; the exception's stack trace is passed to Log.e alone.
     */
    public static void logException(String message, Exception e) {
	  try {
        	append(message);
		if (debuggable || Log.isLoggable("THShortcut", Log.ERROR)) {
		    Log.e("THShortcut", message, e);
		}
	  } catch(Exception ignored) {}
    }

    public static void verboseWithTag(String tag, String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.VERBOSE)) {
                // Formatting runs only when arguments are given, so a message with a literal % and
                // no arguments is logged as is. With arguments, a bad format string throws, and
                // nothing reaches Log for that call.
                if (args == null || args.length == 0)
                    Log.v("THShortcut/"+tag, message);
                else
                    Log.v("THShortcut/"+tag, String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    public static void verbose(String message, Object... args) {
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.VERBOSE)) {
                if (args == null || args.length == 0)
                    Log.v("THShortcut", message);
                else
                    Log.v("THShortcut", String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    public static void debugWithTag(String tag, String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.DEBUG)) {
                if (args == null || args.length == 0)
                    Log.d("THShortcut/"+tag, message);
                else
                    Log.d("THShortcut/"+tag, String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    public static void debug(String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.DEBUG)) {
                if (args == null || args.length == 0)
                    Log.d("THShortcut", message);
                else
                    Log.d("THShortcut", String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    public static void infoWithTag(String tag, String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.INFO))  {
                if (args == null || args.length == 0)
                    Log.i("THShortcut/"+tag, message);
                else
                    Log.i("THShortcut/"+tag, String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    public static void info(String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.INFO))  {
                if (args == null || args.length == 0)
                    Log.i("THShortcut", message);
                else
                    Log.i("THShortcut", String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    public static void warnWithTag(String tag, String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.WARN)) {
                if (args == null || args.length == 0)
                    Log.w("THShortcut/"+tag, message);
                else
                    Log.w("THShortcut/"+tag, String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    public static void warn(String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.WARN)) {
                if (args == null || args.length == 0)
                    Log.w("THShortcut", message);
                else
                    Log.w("THShortcut", String.format(message, args));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Follows the same path as the other levels at ERROR. Unlike logException it takes no
     * Throwable, so callers pass only a message.
     */
    public static void error(String message, Object... args){
        try {
            append(message);
            if (debuggable || Log.isLoggable("THShortcut", Log.ERROR)) {
                if (args == null || args.length == 0)
                    Log.e("THShortcut", message);
                else
                    Log.e("THShortcut", String.format(message, args));
            }
        } catch (Exception ignored) {}
    }
}
