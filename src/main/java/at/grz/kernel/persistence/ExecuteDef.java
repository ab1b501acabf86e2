/*
 * Collects the settings for one execution: the target database, an optional collection of archive
 * table names, an EntryDescriptor and the policy for existing entries. Each setter returns the
 * same instance, so calls chain, as in new ExecuteDef().setExecuteOn(x).setOnExisting(y).
 */
package at.grz.kernel.persistence;

import at.grz.kernel.DBsToLoadFrom;
import at.grz.kernel.EntryDescriptor;
import at.grz.kernel.OnExisting;
import at.cyveto.elb_base.tools.CommonTools;

import java.util.Collection;

public class ExecuteDef
{
    protected DBsToLoadFrom     executeOn       = DBsToLoadFrom.ARBEITSDB;
    /**
     * Stays null until set; the setter stores the caller's collection itself, not a copy.
     */
    protected Collection<String> archivTables   = null;
    protected EntryDescriptor   descriptor      = null;
    protected OnExisting        onExisting      = OnExisting.ERROR;

    
    public ExecuteDef() {}
	
	public boolean isExecuteOnArchivDB()
	{
		// Only ARCHIVDB gives true; the default ARBEITSDB gives false.
		return executeOn == DBsToLoadFrom.ARCHIVDB;
	}
	
	public ExecuteDef setExecuteOn(DBsToLoadFrom executeOn)
	{
        // This check runs only with assertions enabled; otherwise DBsToLoadFrom.ALL is stored like
        // any other value.
        assert CommonTools.checkAssertion(DBsToLoadFrom.ALL != executeOn) : "ExecuteDef.setExecuteOnArchivDB(): DBsToLoadFrom.ALL nicht erlaubt ...";
		this.executeOn = executeOn;
		return this;
	}
	
	public Collection<String> getArchivTables()
	{
		return archivTables;
	}
	
	public ExecuteDef setArchivTables(Collection<String> archivTables)
	{
		this.archivTables = archivTables;
		return this;
	}
	
	public ExecuteDef setOnExisting(OnExisting onExisting)
	{
		this.onExisting = onExisting;
		return this;
	}
	
	public OnExisting getOnExisting()
	{
		return onExisting;
	}
	
	public EntryDescriptor getDescriptor() 
	{
		return descriptor;
	}
	
	public ExecuteDef setDescriptor(EntryDescriptor descriptor) 
	{
		this.descriptor = descriptor;
		return this;
	}
}
