package com.weltarex.bus.business.model.mainpage;

/**
 * The banner row of the home feed; it carries no data.
 */
public class BannerEntity implements BaseEntity {
}
