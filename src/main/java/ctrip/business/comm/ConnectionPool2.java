/*
 * Holds a fixed set of async connections built once from the configured count and hands out the
 * lowest-weighted connection that is not broken, choosing at random among ties; closeAll stops
 * each connection's heartbeat but keeps it in the list.
 */
package ctrip.business.comm;

import ctrip.business.iplist.IpStrategyDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionPool2 {

	private List<AsyncConnection> connections = new CopyOnWriteArrayList<AsyncConnection>();

	private Random random = new Random();

	ConnectionPool2(){

		int maxConnectionCount = CommConfig.getInstance().getSOTPSwitchProvider().getAsyncConnectionCount();
		// Counts below 0 or above 10 fall back to 1; a count of 0 is kept and builds no
		// connections.
		if(maxConnectionCount < 0 || maxConnectionCount > 10){
					 maxConnectionCount = 1;
		}

		for (int i = 0; i < maxConnectionCount; i++) {

			AsyncConnection connection= new AsyncConnection (AsyncConnection.ConnectionType.NORMAL,IpStrategyDispatcher.getDispatcher());
			connections.add(connection);

		}

	}

	AsyncConnection pickConnection(){

		List<AsyncConnection> availableConnections = new ArrayList<AsyncConnection> ();
		double minWeight = -1;

		// collect candidates whose weight is the lowest seen so far, then pick one at random
		for (AsyncConnection asyncConnection : connections) {

			if(asyncConnection.status == AsyncConnection.ConnectionStatus.BROKEN){
			    continue;
			}
			if (minWeight == -1) {
				minWeight = asyncConnection.getPerformanceWeight();
				availableConnections.add(asyncConnection);
			}else if (asyncConnection.getPerformanceWeight() < minWeight){

				minWeight = asyncConnection.getPerformanceWeight();
				availableConnections.clear();
				availableConnections.add(asyncConnection);

			}
			else if(asyncConnection.getPerformanceWeight() == minWeight){
				availableConnections.add(asyncConnection);
			}

		}
		// Weights 3, 1, 1 leave the two weight-1 connections, each chosen with chance 1/2; if
		// every connection is broken or the pool is empty, the list is empty and nextInt(0) throws
		// IllegalArgumentException.
		return availableConnections.get(random.nextInt(availableConnections.size()));
	}

	public void closeAll(){

		for (AsyncConnection asyncConnection : connections) {
			if(null != asyncConnection)
			{
				asyncConnection.stopHeartbeat();

			}
		}
	}

}
