/*
 * Wraps a ready-made SQL condition string with its own named parameters so it can sit inside a
 * WhereCondition tree. addToStatementParams merges those parameters into the statement's shared
 * map, and the text is rendered through the printer's prepareSyntax.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.EntryDescriptor;
import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.Map;

// ------------- class SyntaxCondition -----------------------------------------
public final class SyntaxCondition extends WhereItem
{
    private String syntax = null;
    private Map<String, ? extends Object> params = null;

    public SyntaxCondition(final String syntax_,
    					   final Map<String, ? extends Object> params_,
    					   final Object... syntaxParams_)
    {
        // The syntax is formatted with syntaxParams before it is stored, so the stored text is
        // already final.
        this(StringTools.format(syntax_, syntaxParams_), params_);
    }

    public SyntaxCondition(final String syntax)
    {
        this(syntax, null);
    }

    public SyntaxCondition(final String syntax,
                           final Map<String, ? extends Object> params)
    {
        super();
        // Checked only when Java assertions are enabled: pass null instead of an empty map, and
        // give params only when the syntax contains PARAM.
        assert CommonTools.check(params == null || params.size() > 0) : "sinnlos leeres param-map mitgegeben -> bitte einfach null übergeben";
        assert CommonTools.check(CollectionTools.sizeOf(params) == 0 || StringTools.contains(syntax, "PARAM")) : "wenn params angeg. werden dann sollte die syntax auch welche benutzen - sonst sind sie ja sinnloser weise angegeben.";
        this.syntax = syntax;
        this.params = params;
    }

    @Override
    public void addToStatementParams(final Map params)
    {
        if (this.params != null)
        {
            for (Object key : this.params.keySet())
            {
                // put runs before the check, so on a clash the shared map already holds this
                // condition's value when the exception is thrown. A key previously mapped to null
                // does not count as a clash.
                Object oldItem =
                        params.put(key, this.params.get(key));
                if (oldItem != null)
                    throw new PersistenceException(
                            "param '"+key+"' already exists in parameter table");
            }
        }
    }

    @Override
    public String generateSyntax(final JDBCStatement stmt,
                                 final JDBCSyntaxPrinter printer,
                                 final EntryDescriptor entryDesc)
    {
        return printer.prepareSyntax(stmt, syntax, null, params);
    }
}
