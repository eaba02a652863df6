package ctrip.business;

/**
 * The state of a request, kept by ThreadStateManager under the request's token.
 */
public enum ThreadStateEnum {
    activite, cancel, finish
}
