package ctrip.foundation;

/**
 * Marks request and response classes whose names and fields are serialized as they are, so the
 * shrinker must keep them.
 */
public @interface ProguardKeep {
}
