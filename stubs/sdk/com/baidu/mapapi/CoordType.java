package com.baidu.mapapi;

/** Stand-in for the Baidu Map SDK's CoordType: the datum of the coordinates the app exchanges with the map. */
public enum CoordType {
    BD09LL,
    GCJ02
}
