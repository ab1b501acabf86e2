package at.grz.core;

import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.tools.CommonTools;

public class VariantTools
{

  // ******************************** Public Methods *************************


  /**
   * Vergleich zweier Variants mit einem per code uebergebenen BOL_OP.
   * <br>
   * @param _var1SrcAddr  Variant als source address (sender) (vordefiniertes Wert-Attr)
   * @param _var2DstAddr  Variant als destination address (receiver) (vordef. Wert)
   * @param _nBolOpCode  BOL_OPERATOR als code - sollte ein BOL_OPERATOR sein...
   * @return  true, wenn der Vergleich von source und destination true ergibt, false sonst
   *   oder bei unbekanntem code
   */
  public static boolean compareByCode(Variant _var1SrcAddr, Variant _var2DstAddr, int _nBolOpCode)
  {
    BaseConstants.CompareTyp _eComp;

    // Only these two codes are handled: 65532 maps to GREATER, 65533 to LESS; every other code
    // returns false.
    switch (_nBolOpCode)
    {
      case 65532:
        _eComp = BaseConstants.CompareTyp.GREATER;
        break;
      case 65533:
        _eComp = BaseConstants.CompareTyp.LESS;
        break;
      default:
        return false;
    }
    return matches(_var1SrcAddr, _var2DstAddr, _eComp);
  } // end of compareByCode





  /**
   * Vergleich von zwei Variants mit dem kompar-typ.
   * <br>
   * @param _var1SrcAddr  linke stelle
   * @param _var2DstAddr  rechte stelle
   * @param _eCompTyp     Vergleichtyp
   * @return true, wenn das Vergleichsergebnis dem Vergleichtyp entspricht
   */
  public static boolean matches(Variant _var1SrcAddr, Variant _var2DstAddr,
                                BaseConstants.CompareTyp _eCompTyp)
  {
    // True only when the normalized result equals the requested type exactly.
    return compareValues(_eCompTyp, _var1SrcAddr, _var2DstAddr) == _eCompTyp;
  } // end matches
	


  /**
   * Vergleich zweier Variants.
   * Wrapper-Methode fuer variant.compare(...), behandelt zusaetzlich den
   * Wertvergleich IS_ONE_OF.
   * @param _compOp                     Vergleichtyp
   * @param _var1SrcAddr                linke stelle, wert oder (var) lt Vergleichtyp
   * @param _var2DstAddr                rechte stelle
   * @return                            {@link BaseConstants.CompareTyp}
     IS_ONE_OF    <==> ist enthalten in Variant[] der rechten stelle, sonst NOT_EQUAL
     EQUAL        <==> e==v beide vars (bei EQUAL / NOT_EQUAL)
     NOT_EQUAL    <==> !e==v
     sonst das Ergebnis von variant.compare(...)
   */
  public static BaseConstants.CompareTyp compareValues(BaseConstants.CompareTyp _compOp, Variant _var1SrcAddr, Variant _var2DstAddr)
  {
    BaseConstants.CompareTyp _lRet;
    Variant[]       _aDstAddr;

    // For IS_ONE_OF the right variant must hold a Variant[], checked via CommonTools.assertTrue.
    // The result is IS_ONE_OF or NOT_EQUAL, and an empty array gives NOT_EQUAL.
    if (_compOp == BaseConstants.CompareTyp.IS_ONE_OF)
    {
      // splitten des variant-verbundes
      CommonTools.assertTrue(_var2DstAddr.getValue() instanceof Variant[],
                  "BOL.compare bei IS_ONE_OF: Wert des Ziel-Wert-Varaints müßte Variant[] sein!");
      _aDstAddr = (Variant[]) _var2DstAddr.getValue();
      int _nIsAt = indexOfVariant(_var1SrcAddr, _aDstAddr);
      _lRet = ((_nIsAt == -1) ? BaseConstants.CompareTyp.NOT_EQUAL : BaseConstants.CompareTyp.IS_ONE_OF);
    }
    else
    { // no "is one of" query
      BaseConstants.CompareTyp _compareRes = _var1SrcAddr.compare(_var2DstAddr, false, true);
      // EQUAL and NOT_EQUAL collapse the raw result to EQUAL or NOT_EQUAL, so any non-equal
      // ordering counts as NOT_EQUAL.
      if((_compOp == BaseConstants.CompareTyp.NOT_EQUAL)
         || (_compOp == BaseConstants.CompareTyp.EQUAL))
        _lRet = (_compareRes == BaseConstants.CompareTyp.EQUAL) ? BaseConstants.CompareTyp.EQUAL : BaseConstants.CompareTyp.NOT_EQUAL;
      else
        _lRet = _compareRes;
    }
    return _lRet;
  }// end compareValues
  
  






  /**
   * Sucht variant in variant-array an erster stelle des vorkommens
   * <br>
   * @param _refIn_var1Src
   * @param _refIn_varArr
   * @return index, an stelle des vorkommens, oder -1, wenn nicht gefunden
   */
  private static int indexOfVariant(Variant _refIn_var1Src, Variant... _refIn_varArr)
  {
    for(int _ii = 0; _ii < _refIn_varArr.length; _ii++)
    {
      // Matching relies on Variant.equals; a null source throws NullPointerException.
      if (_refIn_var1Src.equals(_refIn_varArr[_ii]))
        return _ii;
    }
    return -1;
  } // end indexOfVariant

}
