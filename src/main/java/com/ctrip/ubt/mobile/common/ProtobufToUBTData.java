package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Package;

import java.util.List;

public class ProtobufToUBTData {

    /**
     * The real-time monitors as one package for the HTTP sender.
     */
    public static Package monitorSubPackListToUBTMonitorCache(List<Package.SubPack> subPacks) {
        return new Package.Builder().part(subPacks).build();
    }
}
