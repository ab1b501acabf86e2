/*
 * Callback pair: handleObject gets a list and an object and may throw CancelFetchingException;
 * finish gets the list.
 */
package at.grz.kernel.persistence;

import java.util.List;

public interface FetchHandler
{
    public abstract boolean handleObject(List<?> list, Object obj) throws CancelFetchingException;

    public abstract void finish(List<?> list);
}
