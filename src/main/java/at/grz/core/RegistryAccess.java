/*
 * Wraps the Windows registry calls of the Registry singleton in two layers: instance methods that
 * forward each raw call to Registry.getInstance() and turn a RegistryAccessException into 0, and
 * static helpers that work with key handles and Java values. openKey or createKey yield a handle
 * (0 on failure), which the query, read, write, set and delete helpers take, and closeKey and
 * flushKey finish. queryValue decodes REG_SZ, REG_DWORD and REG_MULTI_SZ data into String, Integer
 * and a Vector of String. encodeValue does the reverse for setValue. readValue and writeValue pick
 * string or integer handling from a Variant's type code.
 */
package at.grz.core;

import at.grz.jnitools.win32.Registry;

import java.util.List;
import java.util.Vector;

public class RegistryAccess extends Registry
{ 
  /**
   * Each instance method passes its arguments unchanged to the Registry singleton and returns its
   * status code. A RegistryAccessException becomes the return value 0, and the output arrays keep
   * whatever the call left in them.
   */
  public int RegOpenKeyEx(int root_key, String browse_path, int mode,
      int[] ret_phandle)
  {
    try
    {
      return getRegistry().RegOpenKeyEx(root_key, browse_path, mode, ret_phandle);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }

  public int RegCreateKeyEx(int root_key, String createpath, int flags,
      int[] ret_phandle, int[] ret_disposition)
  {
    try
    {
      return getRegistry().RegCreateKeyEx(root_key, createpath, flags, ret_phandle,
          ret_disposition);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }

  public int RegQueryValueEx(int handle, String valuename, int[] req_type,
      byte[] out_value, int[] out_size)
  {
    try
    {
      return getRegistry().RegQueryValueEx(handle, valuename, req_type, out_value,
          out_size);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }

  public int RegSetValueEx(int handle, String valuename, int type,
      byte[] rgbbuffer, int bufferlen)
  {
    try
    {
      return getRegistry().RegSetValueEx(handle, valuename, type, rgbbuffer, bufferlen);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }

  
  public int RegDeleteKey(int hkey, String delpath)
  {
    try {
      return getRegistry().RegDeleteKey(hkey, delpath);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }
  
  public int RegDeleteValue(int handle, String valuename)
  {
    try
    {
      return getRegistry().RegDeleteValue(handle, valuename);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }

  public int RegEnumValue(int hkey, int arraypos, byte[] out_valuename, int[] inout_namesize, 
                            int[] out_detect_type, byte[] out_value, int[] inout_valuesize)
  {
    try
    {
      return getRegistry().RegEnumValue(hkey, arraypos, out_valuename, inout_namesize, 
                                     out_detect_type, out_value, inout_valuesize);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }
  
  
  public int RegEnumKey(int hkey, int arraypos, byte[] out_keyname, int maxnamesize)
  {
    try
    {
      return getRegistry().RegEnumKey(hkey, arraypos, out_keyname, maxnamesize);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }
  
  
  public int RegCloseKey(int hkey)
  {
    try
    {
      return getRegistry().RegCloseKey(hkey);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }
  
  
  public int RegFlushKey(int phandle)
  {
    try
    {
      return getRegistry().RegFlushKey(phandle);
    }
    catch (RegistryAccessException e)
    {
      return 0;
    }
  }

  
  // ******************************** Statics ********************************

  public static final int HKEY_CLASSES_ROOT  = 0x80000000;
  public static final int HKEY_CURRENT_USER   = 0x80000001;
  public static final int HKEY_LOCAL_MACHINE  = 0x80000002;
  public static final int HKEY_USERS         = 0x80000003;

  /**
   * Access masks passed as mode or flags to openKey and createKey.
   */
  public static final int KEY_READ         = 0x00020019;
  public static final int KEY_WRITE        = 0x00020006;
  public static final int KEY_ALL_ACCESS  = 0x000F003F;

  
  /**
   * Registry data type codes. queryValue decodes only REG_SZ, REG_DWORD and REG_MULTI_SZ, and
   * encodeValue produces only those three.
   */
  public static final int REG_NONE         = 0;
  public static final int REG_SZ          = 1;
  public static final int REG_EXPAND_SZ   = 2;
  public static final int REG_SZ_ALT      = REG_SZ;
  public static final int REG_DWORD       = 4;
  public static final int REG_MULTI_SZ    = 7;

  /**
   * The status every static helper compares against to decide success.
   */
  public static final int ERROR_SUCCESS = 0;


  
  /**
   * Every call in this class, instance or static, goes through this shared instance.
   */
  public static Registry getRegistry()
  {
    return Registry.getInstance();
  }
  
  
  /**
   * Returns ret_phandle[0] only when the call reports ERROR_SUCCESS; any other status or a
   * RegistryAccessException gives 0, so 0 means no key was opened. The caller releases a nonzero
   * handle with closeKey.
   */
  public static int openKey(int root_key, String browse_path, int mode)
  {
    try
    {
      int[] ret_phandle = new int[1];
      if (getRegistry().RegOpenKeyEx(root_key, browse_path, mode, ret_phandle) == ERROR_SUCCESS)
        return ret_phandle[0];
    }
    catch (RegistryAccessException e)
    {
    }
    return 0;
  }
  
  
  /**
   * Same contract as openKey; the disposition written by RegCreateKeyEx lands in a local array and
   * is discarded.
   */
  public static int createKey(int root_key, String createpath, int flags)
  {
    try
    {
      int[] ret_phandle = new int[1];
      int[] ret_disposition = new int[1];
      if (getRegistry().RegCreateKeyEx(root_key, createpath, flags, ret_phandle, 
                                                          ret_disposition) == ERROR_SUCCESS)
        return ret_phandle[0];
    }
    catch (RegistryAccessException e)
    {
    }
    return 0;
  }

  
  
  /**
   * Fills value from queryValue: the first group of type codes stores result.toString(), and the
   * second parses that text with Integer.valueOf, so a non-numeric text there throws an uncaught
   * NumberFormatException. Returns false when the value is absent or of an undecoded registry
   * type; any other type code throws IllegalArgumentException.
   */
  public static boolean readValue(int handle, String valuename, Variant value)
  {
    try
    {
      Object result = queryValue(handle, valuename);
      if (result == null)
        return false;
     
      switch (value.getType())
      {
        case 0:
        case 3:
        case 4:
        case 5:
        case 6:
        case 10:
        case 11:
          value.setStringValue(result.toString());
          break;
        case 1:
        case 2:
        case 7:
        case 8:
        case 9:
          value.setIntegerValue(Integer.valueOf(result.toString()));
          break;
        default:
          throw new IllegalArgumentException("value.getType() == " + value.getType());
      }
    }
    catch (RegistryAccessException e)
    {
      return false;
    }
    return true;
  }
  
  
  
  /**
   * Reads in two calls: the first passes a null buffer so only type_ref[0] and size[0] are filled,
   * and the second reads the data into a buffer of that size. Returns null when either call fails
   * or the type is not one of the three decoded ones, REG_EXPAND_SZ included.
   */
  public static Object queryValue(int handle, String valuename)
  {
    int[] type_ref = new int[1];
    byte[] buffer = null;
    int[] size = new int[1];
    int offset, i, number;
    Object result = null;
    String tmpstr;
    
    type_ref[0] = 0;
    number = 0;
    
    if (getRegistry().RegQueryValueEx(handle, valuename, type_ref, null, size) != ERROR_SUCCESS)
      return null;
    switch (type_ref[0])
    {
      case REG_SZ:
        buffer = new byte[size[0]];
        if (getRegistry().RegQueryValueEx(handle, valuename, type_ref, buffer, size) == ERROR_SUCCESS)
        {
          tmpstr = new String(buffer);
          // The text ends at the first zero char, or with the data when it has no NUL terminator.
          // The bytes are decoded with the platform default charset.
          result = tmpstr.indexOf(0) < 0 ? tmpstr : tmpstr.substring(0, tmpstr.indexOf(0));
        }
        break;
      case REG_DWORD:
        // A DWORD is always read into exactly 4 bytes, whatever size[0] reported.
        buffer = new byte[4];
        if (getRegistry().RegQueryValueEx(handle, valuename, type_ref, buffer, size) == ERROR_SUCCESS)
        {
          // Walks from the top byte down, so buffer[0] is least significant; (b + 0x100) % 0x100
          // maps a signed byte to 0..255, e.g. -1 to 255. Bytes {0x01, 0x02, 0, 0} give 2 * 256 +
          // 1 = 513, and four 0xFF bytes wrap to -1.
          for (i = 3; i >= 0; i--)
          {
            number = number * 0x100 + ((buffer[i] + 0x100) % 0x100);
          }
          result = Integer.valueOf(number);
        }
        break;
      case REG_MULTI_SZ:
        buffer = new byte[size[0]];
        if (getRegistry().RegQueryValueEx(handle, valuename, type_ref, buffer, size) == ERROR_SUCCESS)
        {
          offset = 0;
          result = new Vector<Object>();
          // Stops before the last byte, the list terminator. For the 6 bytes a\0bc\0\0 it yields
          // "a" (offset becomes 2), then "bc" (offset 5), then ends, giving [a, bc]. The inner
          // scan is also bounded by size[0] when a string has no closing zero.
          while (offset < (size[0] - 1))
          {
            for (i = 0; offset + i < size[0] && buffer[offset + i] != 0; i++);
            ((Vector<Object>)result).add(new String(buffer, offset, i));
            offset += i + 1;
          }
        }
         break;
      default:
        break;
    }
    return result;
  }
  
 
  /**
   * A missing or undecoded value returns default_value; an Integer is returned as is, and anything
   * else is parsed from its text, so non-decimal text throws NumberFormatException.
   */
  public static int queryInt(int handle, String valuename, int default_value) throws NumberFormatException
  {
    Object tmpobj = queryValue(handle, valuename);
    if (tmpobj == null)
      return default_value;
    Integer tmpint = null;
    if (tmpobj instanceof Integer)
      tmpint = (Integer) tmpobj;
    else
      tmpint = Integer.valueOf(tmpobj.toString());
    return tmpint.intValue();
  }
  
  
  /**
   * Any non-null result is returned as its toString(), so a REG_DWORD gives its decimal text and a
   * REG_MULTI_SZ the Vector form such as [a, bc].
   */
  public static String queryString(int handle, String valuename, String default_value)
  {
    try
    {
      Object ret_val = queryValue(handle, valuename);
      return (ret_val == null) ? default_value : ((ret_val != null) ? ret_val.toString() : null);
    }
    catch (RegistryAccessException e)
    {
      return null;
    }
  }

  
  /**
   * Only a REG_MULTI_SZ value yields a List; a String or Integer result makes the cast throw
   * ClassCastException, and an absent value returns null.
   */
  public static List<?> queryList(int handle, String valuename) throws ClassCastException
  {
    try
    {
      return (List<?>) queryValue(handle, valuename);
    }
    catch (RegistryAccessException e)
    {
      return null;
    }
  }
  
  
  /**
   * The first group of type codes writes getNumberValue(), the second getStringValue();
   * encodeValue then picks the registry type from that object's Java class. Type code 0 and
   * unknown codes throw IllegalArgumentException.
   */
  public static boolean writeValue(int handle, String valuename, Variant value)
  {
    try
    {
      Object value_data = null;
      // a null variant removes the value from the registry
      if (value.isNull())
        return deleteValue(handle, valuename);
      switch (value.getType())
      {
        case 1:
        case 2:
        case 7:
        case 8:
        case 9:
          value_data = value.getNumberValue();
          break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 10:
        case 11:
          value_data = value.getStringValue();
          break;
        default:
          throw new IllegalArgumentException("value.getType() == " + value.getType());
      }
      return setValue(handle, valuename, value_data);
    }
    catch (RegistryAccessException e)
    {
      return false;
    }
  }

  
  
  /**
   * encodeValue yields {buffer, length, type}; false comes back when it returns null or
   * RegSetValueEx reports anything but ERROR_SUCCESS.
   */
  public static boolean setValue(int handle, String valuename, Object value_data)
  {
    try
    {
      Object[] bytes_type;
      
      bytes_type = encodeValue(value_data);
      if (bytes_type == null)
        return false;
      return (getRegistry().RegSetValueEx(handle, valuename, ((Integer)bytes_type[2]).intValue(), 
                                                  (byte[])bytes_type[0], ((Integer)bytes_type[1]).intValue()) == ERROR_SUCCESS);
    }
    catch (RegistryAccessException e)
    {
      return false;
    }
  }
  

  /**
   * Unlike most helpers here, this and flushKey do not catch RegistryAccessException, so it
   * reaches the caller.
   */
  public static boolean deleteValue(int handle, String valuename)
  {
    return (getRegistry().RegDeleteValue(handle, valuename) == ERROR_SUCCESS);
  }

  
  public static boolean closeKey(int phandle)
  {
    try
    {
      return (getRegistry().RegCloseKey(phandle) == ERROR_SUCCESS);
    }
    catch (RegistryAccessException e)
    {
      return false;
    }
  }
    
  
  public static boolean flushKey(int phandle)
  {
    return (getRegistry().RegFlushKey(phandle) == ERROR_SUCCESS);
  }
  
  
  /**
   * Converts a value into {buffer, length, registry type}.
   */
  private static Object[] encodeValue(Object value_data)
  {
    try
    {
      int i, leng_data, type, offset, pos;
      int number = 0;
      List<?> tmplist;
      byte[] buffer;
      String tmpstr;
      
      i = leng_data = 0;
      type = 0;
      buffer = null;
      number = 0;
      
      // Byte and Short are widened with sign extension, so (byte) -1 becomes 0xFFFFFFFF; any other
      // class leaves number at 0.
      if (value_data instanceof Boolean)
        number = ((Boolean)value_data).booleanValue() ? 1 : 0;
      else if (value_data instanceof Byte)
        number = ((Byte)value_data).byteValue();
      else if (value_data instanceof Short)
        number = ((Short)value_data).shortValue();
      else if (value_data instanceof Integer)
        number = ((Integer)value_data).intValue();
      
      if (value_data instanceof Boolean || value_data instanceof Short || value_data instanceof Integer
          || value_data instanceof Byte)
      {
        type = REG_DWORD;
        leng_data = 4;
        buffer = new byte[leng_data];
        // little endian
        for (i = 0; i < leng_data; i++)
        {
          // Lowest byte first: 513 yields {0x01, 0x02, 0x00, 0x00}, the order queryValue reads
          // back; the unsigned shift keeps sign bits from refilling the top.
          buffer[i] = (byte)(number & 0xFF);
          number >>>= 8; 
        }
        return new Object[] {buffer, leng_data, type};
      }
      else if (value_data instanceof List)
      {
        tmplist = (List<?>) value_data;
        type = REG_MULTI_SZ;
        leng_data = 0;
        // Each element takes its text length plus a terminating zero, and one more byte ends the
        // list: ["a", "bc"] needs 2 + 3 + 1 = 6 bytes, and an empty list a single zero byte.
        for (i = tmplist.size() - 1; i >= 0; i--)
        {
          leng_data += tmplist.get(i).toString().length() + 1;
        }
        leng_data++;
        buffer = new byte[leng_data];
        offset = 0;
        for (i = 0; i < tmplist.size(); i++)
        {
          tmpstr = tmplist.get(i).toString();
          for (pos = 0; pos < tmpstr.length(); pos++)
          {
            // Each char is cast to a byte, keeping only its low 8 bits.
            buffer[offset + pos] = (byte)tmpstr.charAt(pos);
          }
          buffer[offset + pos] = 0;
          offset += pos + 1;
        }
        buffer[offset] = 0;
        return new Object[] {buffer, leng_data, type};
      }
      
      // Anything else, Long and String included, becomes REG_SZ: its text plus a terminating zero
      // in the platform default charset, so "hi" becomes 3 bytes. A null value_data throws
      // NullPointerException here.
      tmpstr = value_data.toString() + "\0";
      buffer = tmpstr.getBytes();
      return new Object[] {buffer, Integer.valueOf(buffer.length), Integer.valueOf(REG_SZ)};
    }
    catch (RegistryAccessException e)
    {
      return null;
    }
  }
  
}
