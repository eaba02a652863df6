package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Response envelope whose payload is a list of strings; declares no members itself.
 */
public class TaskOrderDate extends BusinessResponse<List<String>> implements Serializable {
}
