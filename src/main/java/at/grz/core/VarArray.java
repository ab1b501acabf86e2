/*
 * A Vector of Variant values with a deep clone and deprecated wrappers over Vector methods. Its
 * constructors presize it with null slots or fill it from strings. copyTo writes this array's
 * variants into an equal-sized target.
 */
package at.grz.core;

import java.util.Vector;

import org.apache.log4j.Logger;

public class VarArray extends Vector<Variant>
{
  private static Logger log;
  static {try {log = Logger.getLogger(VarArray.class); } catch (VarArrayException vaex){}}
  
  // ******************************** Constructors ***************************

  public VarArray()
  {

  }

  public VarArray(int _nSize)
  {
    super(_nSize);
    // super(_nSize) only reserves capacity; setSize makes the size _nSize with null entries, so
    // set(idx, ...) in the String[] constructor stays in range.
    setSize(_nSize);
  }

  public VarArray(String[] _values)
  {
    this(_values.length);
    for(int idx = _values.length -1;0 <= idx; idx--)
    {
      set(idx, new Variant(_values[idx]));
    }
  }

  // ******************************** Public Methods *************************

  public VarArray clone()
  {
    // Builds a deep copy through Variant.clone, keeping null slots as null; any exception is
    // logged and null returned.
    int _nNbr = size();
    VarArray _resVArr = new VarArray();
    Variant _var = null;
    try
    {
      for (int _itr = 0; _itr < _nNbr; _itr++)
      {
        _var = get(_itr);
        if (_var != null)
          _resVArr.add((Variant)_var.clone());
        else
          _resVArr.add(null);
      } // end for
      return _resVArr;

    } catch (Exception _ex)
    {
      log.error("trace of clone", _ex);
      return null;
    }
  }

  @Deprecated
  public void addVariant(Variant _vVar) 
  {
    try {add(_vVar); } catch (VarArrayException vaex){}
  }

  @Deprecated
  public void insertVariant(Variant _vVar, int _nPos) 
  {
    try {add(_nPos, _vVar); } catch (VarArrayException vaex){}
  }

  @Deprecated
  public boolean removeVariant(Variant _vVar) 
  {
    try {return remove(_vVar); } catch (VarArrayException vaex){ return false;}
  }

  @Deprecated
  public void removeAt(int _nPos) 
  {
    try {remove(_nPos); } catch (VarArrayException vaex){}
  }

  @Deprecated
  public void setVariant(int _nPos, Variant _vVar)
  {
    try {set(_nPos, _vVar);} catch (VarArrayException vaex){}
  }

  @Deprecated
  public Variant getVariant(int _nPos) 
  {
    // Only a VarArrayException leads here; an out-of-range index still throws.
    try {return get(_nPos);} catch (VarArrayException vaex){}
    return null;
  }

  /**
   * Kopiert alle Elemente (variants) in das uebergebene array.
   * @param _arr
   * @return true, wenn alles ok, false moeglich <br>
   *                 1. wenn das Kopieren eines Elements eine InvalidVariantException wirft
   *                 2. wenn size() != _arr.size()
   */
  public boolean copyTo(VarArray _arr)
  {
    // Sizes must match, else nothing is copied.
    if( size() != _arr.size())
      return false;
    try
    {
      for(int idx = size() -1;0 <= idx; idx--)
      {
        // A null target slot receives the same Variant object, shared with this array; an existing
        // target variant is overwritten through assign instead.
        if(_arr.get(idx) == null)
          _arr.set(idx, get(idx));
        else
          _arr.get(idx).assign(get(idx));
      }
      return true;
    }
    catch (InvalidVariantException ivex)
    {
      log.error("--> Error in VarArray.copyTo(...): " +ivex.toString());
      return false;
    }
  }

}
