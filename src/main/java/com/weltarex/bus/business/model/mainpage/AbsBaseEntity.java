/*
 * Response type whose payload is an untyped Object and adds nothing.
 */
package com.weltarex.bus.business.model.mainpage;

import com.weltarex.bus.business.framework.model.BusinessResponse;

public class AbsBaseEntity extends BusinessResponse<Object> {
}
