package at.cyveto.elb_base.breakable;

/**
 * The breakable interface is used by an implementor to enable
 * abandoning ongoing processing.
 * <br>
 * It consists of simply one method that must be implemented:
 * {@link #doBreak()}.
 * @see BreakException
 */
public interface Breakable {

	/**
	 * The method by which the breakable implementor will be
	 * signaled that processing has to be canceled.
	 */
	public void doBreak();

}
