package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.collections.CollectionTools;

import java.lang.reflect.Array;
import java.util.Map;

/**
 * Konvertiert eine {@link Map} in ein Key-Value 2-dimensionales Array des Ziel-Typen,
 * z.B. Map->String[][] oder Map->Integer[][].
 *
 */
public final class MapToArrayConverter implements ConditionalConverter
{
	/**
	 * {@link ConditionalConverter#accepts(Object, Class)}
	 * @param pObject Input-Objekt, das vom Converter akzeptiert werden soll
	 * @param pClass Output-Klasse, in die das Input-Objekt konvertiert werden soll.
	 * @return true <b>nur</b> dann, wenn pObject ein Map-Objekt und pClass ein
	 *         <b>zweidimensionales</b> Array-Objekt ist.
	 */
	public boolean accepts(Object pObject, Class<?> pClass)
	{
		try
		{
			if (pObject instanceof Map<?, ?>)
			{
				// Exactly two dimensions only: String[][] is accepted, but String[] and
				// String[][][] are not.
				return pClass.isArray() &&
					pClass.getComponentType().isArray() &&
					!pClass.getComponentType().getComponentType().isArray();
			}
		}
		catch (MapToArrayConverterFailure e)
		{
			//Ich wills eh nicht wissen.
		}

		return false;
	}

	public Class<?> getTargetType()
	{
		return null;
	}

	/**
	 * Konvertiert pObject in das Array vom Typ pArrayType.
	 * Jeder Eintrag der Map wird zu einem Paar [Key, Value], wobei Key und Value
	 * in den Komponententyp des Arrays konvertiert werden.
	 */
	public Object convert(Object pObject, Class<?> pArrayType, Object pParameter) throws Exception
	{
		try
		{
			Map<Object, Object> lMap = (Map<Object, Object>) pObject;
			// Keys and values share the innermost component type, e.g. Integer for Integer[][].
			Class<?> lComponentType = pArrayType.getComponentType().getComponentType();
			Object lArray = Array.newInstance(lComponentType,
				CollectionTools.asIntArray(new int[] { lMap.size(), 2 }));

			int i = 0;
			// Rows follow the map's iteration order. For example, an insertion-ordered {"1"="2",
			// "3"="4"} converted to Integer[][] gives {{1,2},{3,4}}. Each key and value goes
			// through Converter, so a failing one throws CommonRuntimeException.
			for (Map.Entry<Object, Object> lEntry : lMap.entrySet())
			{
				Object lSubArray = Array.get(lArray, i);
				Array.set(lSubArray, 0, Converter.convert(lEntry.getKey(), lComponentType));
				Array.set(lSubArray, 1, Converter.convert(lEntry.getValue(), lComponentType));

				i++;
			}

			return lArray;
		}
		catch (MapToArrayConverterFailure e)
		{
			return null;
		}
	}
}
