/*
 * An Error wrapping a cause, optionally with the statement that was running; its message appends
 * that statement's dump with error details.
 */
package at.grz.kernel.persistence;

import org.apache.commons.lang.StringUtils;

public class PersistenceError extends Error
{	private JDBCStatement errorStmt = null; 
	
	public PersistenceError(Throwable cause)
	{	this(cause, null);
	}
	
	public PersistenceError(Throwable cause, JDBCStatement errorStmt)
	{	super(cause);
		this.errorStmt = errorStmt;
	}
	
	public String getMessage()
	{	StringBuilder msg = new StringBuilder(128);
		String superMsg = super.getMessage(); 
		// Throwable(cause) uses cause.toString() as its message, so this is empty only for a null
		// cause.
		if(!StringUtils.isEmpty(superMsg))
		{	msg.append(superMsg);
			msg.append("\n");
		}
		if(this.errorStmt != null)
		{	msg.append("current statement: ");
			msg.append(this.errorStmt.dumpStatement(true));
		}
		
		return msg.toString();
	}
}
