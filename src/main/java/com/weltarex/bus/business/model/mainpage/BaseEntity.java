/*
 * Empty marker interface implemented by the main-page menu and tag responses.
 */
package com.weltarex.bus.business.model.mainpage;

public interface BaseEntity {
}
