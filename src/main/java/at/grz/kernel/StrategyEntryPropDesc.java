package at.grz.kernel;

import java.util.Map;

/**
 * Diese Entryprop des nutzt ein Statehy um die properties auf folgende weise zu lösen. Es gibt nur properties für get und nicht für set. Durch das Startegy pattern wir eine Abhängigkeit des Get und Set wie z.b. beim Reflection weggefallen.
 *
 */
public class StrategyEntryPropDesc extends AbstractEntryPropDesc {
	/**
	 * Only the first constructor sets a strategy. With the others it must be set through
	 * setGetPropertyStrategy before getProperty is called.
	 */
	private GetPropertyStrategy getPropertyStrategy=null;
	public StrategyEntryPropDesc(String name, byte dataType, GetPropertyStrategy getPropertyStrategy) {
		super(name, dataType);
		setGetPropertyStrategy(getPropertyStrategy);
	}
	public StrategyEntryPropDesc(String name, byte dataType, String accessor, boolean mapFail){
		super(name,dataType,accessor,mapFail);
	}
	public StrategyEntryPropDesc(String name,byte dataType, String accessor, boolean mapFail, int length, int scale){
		super(name, dataType, accessor, null, mapFail, IgnoreFor.NOTHING,length,scale);
	}
	public StrategyEntryPropDesc(String name, byte dataType,String accessor, String reverseMap, boolean mapFail, int length, int scale){
		super(name,dataType, accessor, reverseMap, mapFail, IgnoreFor.NOTHING,length,scale);
	}
	public GetPropertyStrategy getGetPropertyStrategy() {
		return getPropertyStrategy;
	}
	public void setGetPropertyStrategy(GetPropertyStrategy getPropertyStrategy) {
		this.getPropertyStrategy = getPropertyStrategy;
	}
	@Override
	public Object getProperty(Object obj) {
		return getGetPropertyStrategy().getProperty(obj);
	}
	@Override
	public Map<String, Object> getOldKeys(Object obj) {
		return null;
	}
	@Override
	public Object setProperty(Object obj, Object value) {
		// Writing is never supported here, so every call throws KernelException.
		throw new KernelException("no setPropertyStrategy defined!");
	}

}
