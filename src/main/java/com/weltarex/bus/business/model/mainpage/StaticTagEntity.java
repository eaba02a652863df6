/*
 * Main-page response whose payload is a single String.
 */
package com.weltarex.bus.business.model.mainpage;

import com.weltarex.bus.business.framework.model.BusinessResponse;

public class StaticTagEntity extends BusinessResponse<String> implements BaseEntity {
}
