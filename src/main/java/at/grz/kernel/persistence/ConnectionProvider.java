package at.grz.kernel.persistence;

import java.sql.Connection;

public interface ConnectionProvider {
	/**
	 * @return eine Id die zum Zurüchgeben einer Connection verwendet wird, die mit diesem Dienst erzeugt wurde 
	 */
	public Object getConnectionId();
	/**
	 * stellt die connection wieder zur verfügung resourcen können freigegeben werden
	 * @param con die abzuliefernde connection
	 */
	public void releaseConnection(Connection con);
	
	/**
	 * releaseConnection does nothing here, so subclasses only supply the connection id.
	 */
	public static abstract class Stub implements ConnectionProvider{
		
		@Override
		public void releaseConnection(Connection con){}
		
	}
	
	/**
	 * static implementation für einen static connection provider.
	 * die connection wird nicht wieder zurückgegeben.
	 *
	 */
	public static class Static extends Stub{
		/**
		 * The same id is returned on every call.
		 */
		private final Object id;
		public Static(Object connectionId){
			id=connectionId;
		}
		@Override
		public Object getConnectionId() {
			return id;
		}
	}
}
