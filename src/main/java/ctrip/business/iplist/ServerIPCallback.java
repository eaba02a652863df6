/*
 * Receives a server preference code with fresh global and oversea lists.
 */
package ctrip.business.iplist;

import java.util.List;

public interface ServerIPCallback {
    void onServerIPList(int preferCode, List<String> globalIPList, List<String> overseaIPList);
}
