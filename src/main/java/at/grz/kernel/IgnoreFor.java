package at.grz.kernel;

/**
 * Bei welchen Statements eine Property nicht beachtet wird.
 */
public enum IgnoreFor {
	/** in allen Statements verwendet (Standard) */
	NOTHING,
	/** in keinem Insert, Update oder Delete verwendet, und kein impliziter Join im Select */
	ALL;

	/**
	 * All four checks give the same answer; only ALL is ignored, and null counts like NOTHING.
	 */
	public static boolean ignoreForSelect(final IgnoreFor ignoreFor) {
		return ignoreFor == ALL;
	}

	public static boolean ignoreForInsert(final IgnoreFor ignoreFor) {
		return ignoreFor == ALL;
	}

	public static boolean ignoreForUpdate(final IgnoreFor ignoreFor) {
		return ignoreFor == ALL;
	}

	public static boolean ignoreForDelete(final IgnoreFor ignoreFor) {
		return ignoreFor == ALL;
	}
}
