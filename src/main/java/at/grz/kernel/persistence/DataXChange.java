/*
 * Abstract bridge between one property of a dataset object and one JDBC column or parameter. Each
 * subclass holds a typed value and implements four hooks: two convert that value to and from
 * Object, one binds it to a PreparedStatement and one reads it from a ResultSet. getResultCol
 * reads a column and pushes the result into the object through propDesc. getCurrentParamValue
 * loads the value either from the object through propDesc or from a map keyed by propertyName.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.AbstractEntryPropDesc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class DataXChange {
    private static Logger logger;
    protected String propertyName = null;
    protected AbstractEntryPropDesc propDesc = null;
    static{
        try {
            logger = Logger.getLogger(DataXChange.class);
        }catch (DataXChangeFailure e) {
        }
    }
    public void setPropertyName(String propName){
    	propertyName = propName;
    }
    
    public String getPropertyName(){
        return propertyName;
    }
    
    public void setPropDesc(AbstractEntryPropDesc propertyDesc){
        propDesc = propertyDesc;
    }
    
    public AbstractEntryPropDesc getPropDesc(){
        return propDesc;
    }
    
    protected abstract void setAsParam(int index, PreparedStatement pst) throws SQLException;
    
    protected abstract void getValueFromResultSet(int index, ResultSet rest) throws SQLException;
    
    public Object getResultCol(int index, ResultSet rest, Object datasetobject)
        throws SQLException
    {
        // wasNull only refers to the column read last, so the value has to be read before the
        // check.
        getValueFromResultSet(index, rest);
        if(rest.wasNull())
            setObjectValue(null);
        // propDesc must be set here; the result is whatever setProperty returns, e.g. the same
        // object for ReflectionEntryPropDesc.
        return propDesc.setProperty(datasetobject, getObjectValue());
    }
    
    protected abstract void setObjectValue(Object obj);
    
    protected abstract Object getObjectValue();
    
    public void getCurrentParamValue(Object datasetobject, Map<String, ?> propertytable)
    {
        // A descriptor takes precedence; the map is consulted only when propDesc is null.
        if(propDesc != null)
            setObjectValue(propDesc.getProperty(datasetobject));
        else
        {
            Object obj = propertytable.get(propertyName);
            // A missing key and a key mapped to null both log this warning and set the value to
            // null.
            if(obj == null)
                logger.warn((new StringBuilder()).append("Warning: no value for parameter ").append(propertyName).append(" found in paramtable").toString());
            setObjectValue(obj);
        }
    }
    
    public void getParameters(AbstractEntryPropDesc pdesc){
        // Copies the name and the descriptor from pdesc, so getResultCol and getCurrentParamValue
        // can use the descriptor.
        propertyName = pdesc.getName();
        propDesc = pdesc;
    }
    
    protected String dumpValue(){
        Object o = getObjectValue();
        if(o == null)
            return "null";
        
        // Booleans print as "1" or "0", matching how BooleanDataXChange stores them.
        if(o instanceof Boolean){
            if (((Boolean)o).booleanValue()){
                return "1";
            }else{
                return "0";
            }
        }
        return o.toString();
    }
    
    @Override
    public String toString(){
        // Output looks like "at.grz.kernel.persistence.BigDecimalDataXChange, properyName ==
        // amount, value == 12.50".
        StringBuilder sbuf = new StringBuilder(64);
        sbuf.append(getClass().getName());
        sbuf.append(", properyName == ");
        sbuf.append(propertyName);
        sbuf.append(", value == ");
        sbuf.append(dumpValue());
        return sbuf.toString();
    }
}
