/*
 * Turns queued analytics messages into protobuf packages and sends them over TCP, with a real-time
 * path and store-to-database paths alongside. process() takes the dispatcher's message list and
 * passes it to makeProtobufPackageData, which groups it into Packages no larger than
 * Constant.PROTOBUF_PACK_MAX_SIZE by halving ranges. makeMobData gzips, AES-encrypts and wraps
 * each Package; makeTcpSendData frames it and sendTCPData writes it. Grouping goes through the
 * instance map packSubPackMap, which mergeCommonForSubPackList fills and packageSubPackToPackage
 * reads, so those two steps must run in that order. Messages are acked to the dispatcher only
 * after a non-empty TCP response.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.Producer;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Header;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.TcpConnector;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import ctrip.foundation.util.GzipUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;
import ctrip.foundation.util.ExceptionUtil;
import com.ctrip.ubt.mobile.util.TcpConnectUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

public class SendDataState implements IState {
    private final static String LOG_TAG = "UBTMobileAgent-SendDataState";

    /**
     * Scratch map from a Common to the SubPack holding every record merged under it so far; it is
     * cleared at the start of each merge, so its contents describe only the latest call to
     * mergeCommonForSubPackList.
     */
    private Map<Common, Package.SubPack> packSubPackMap = new ConcurrentHashMap<Common, Package.SubPack>();

    /**
     * Returns the live map itself, not a copy, so what callers see changes on the next merge.
     */
    public Map<Common, Package.SubPack> getpackSubPackMap() {
        return packSubPackMap;
    }

    /**
     * Frames a payload as a 4-byte protocol version field holding 1, then a 4-byte length field,
     * then the payload; for a 300-byte payload the length field holds 300 and the buffer is 308
     * bytes long.
     */
    private byte[] makeTcpSendData(byte[] plainDataBytes) {
        byte[] protocalVersion = new byte[4];
        byte[] dataLength = new byte[4];
        NumberUtil.encodeBigEndian(1, protocalVersion, 0);
        NumberUtil.encodeBigEndian(plainDataBytes.length, dataLength, 0);
        byte[] sendBuffer = NumberUtil.byteMerge(protocalVersion, dataLength);
        sendBuffer = NumberUtil.byteMerge(sendBuffer, plainDataBytes);
        return sendBuffer;
    }

    /**
     * Returns the raw response bytes. With the long-connection setting the shared TcpConnector is
     * used and realTime picks its real-time or normal send; otherwise a new TcpConnectUtil
     * connection is opened for this single request, and null comes back when createConnection
     * fails.
     */
    private byte[] sendTCPData(byte[] plainDataBytes, boolean realTime) {
        byte[] tcpRspBytes = null;
        if (DispatcherContext.getInstance().useTCPLongConnection()) {
            if (realTime) {
                tcpRspBytes = TcpConnector.getInstance().sendRealTimeData(plainDataBytes);
            } else {
                tcpRspBytes = TcpConnector.getInstance().sendNormalData(plainDataBytes);
            }

        } else {
            TcpConnectUtil tcpConnectUtil = new TcpConnectUtil();
            if (!tcpConnectUtil.createConnection()) {
                LogCatUtil.e(LOG_TAG, "Can't to connect the TCP server list.");
            } else {
                tcpRspBytes = tcpConnectUtil.sendTcpReq(plainDataBytes);
            }
        }
        return tcpRspBytes;
    }

    /**
     * Sends one SubPack on its own as a real-time Package. An oversized Package is logged and
     * dropped but still returns true, the same as a successful send; false comes only from a
     * failed makeMobData or a response that convertResponseCode does not map to 200.
     */
    public boolean realTimeSendSubPackData(Package.SubPack subPack) {
        List<Package.SubPack> packs = new ArrayList<>();
        Package ubtPack;
        //单子包进行发送。
        packs.add(subPack);
        ubtPack = new Package.Builder().part(packs).build();
        if (ubtPack.toByteArray().length > Constant.PROTOBUF_PACK_MAX_SIZE) {
            LogCatUtil.d(LOG_TAG, "Discard! Due to packageProtobuf is too long:" + ubtPack.toString());
            return true;
        }

        MobData mobData = makeMobData(ubtPack);
        if (mobData == null) {
            return false;
        }
        byte[] sendData = mobData.toByteArray();
        if (sendData != null) {
            byte[] tcpSendBuffer = makeTcpSendData(sendData);
            byte[] tcpRspBytes;
            tcpRspBytes = sendTCPData(tcpSendBuffer, true);

            int ret = convertResponseCode(tcpRspBytes);
            if (ret != 200) {
                return false;
            }
        }
        return true;
    }

    //构建protobuf数据
    public UBTPackage makeProtobufData(List<Message> messageList, int start, int end) {
        // An inverted range yields null, which makeProtobufPackageData skips; the range is
        // inclusive at both ends, so start == end covers exactly one message.
        if (start > end)
            return null;

        UBTPackage pack = new UBTPackage();

        List<Package.SubPack> protobufList = new ArrayList<>();

        // ids gathers each message id in range order, so the caller can ack exactly these messages
        // once the package has been sent.
        for (int i = start; i <= end; ++i) {
            Message message = messageList.get(i);
            pack.ids.add(message.getId());
            protobufList.add(message.getSubPack());
        }

        //合并公参相同的数据,构成二级公参字典
        mergeCommonForSubPackList(protobufList);

        //按二级公参字典生产protobuf包
        Package ubtPack;
        // Reads the map that mergeCommonForSubPackList has just filled, so the Package holds one
        // SubPack per distinct Common in the range, not one per message.
        ubtPack = packageSubPackToPackage(packSubPackMap);

        //检查大小，不符合大小要求打上标记
        if (ubtPack.toByteArray().length > Constant.PROTOBUF_PACK_MAX_SIZE) {
            // A single oversized message leaves flag at its Delete default, with its id still
            // listed and no Package set. A wider range is marked FAIL with its ids cleared, so the
            // caller splits it in half.
            if (start == end) {
                LogCatUtil.w(LOG_TAG, "The single SubPack is too long, so discard:" + ubtPack.toString());
            } else {
                pack.flag = Flag.FAIL;
                pack.ids.clear();
            }
        } else {
            pack.flag = Flag.OK;
            pack.ubtPackage = ubtPack;
        }
        return pack;
    }

    //构建protobuf数据，过大时二分拆包
    public List<UBTPackage> makeProtobufPackageData(List<Message> messageList, int start, int end) {
        // Splits by halving until every piece fits. For indices 0..9 a FAIL range becomes 0..4 and
        // 5..9, then 0..4 may become 0..2 and 3..4, and so on. Recursion ends because a
        // one-message range never comes back FAIL. Only OK packs reach the result; a Delete pack
        // is left out. Null or empty input returns null, not an empty list.
        if (messageList == null || messageList.isEmpty())
            return null;

        List<UBTPackage> packageList = new ArrayList<>();

        if (start > end)
            return packageList;

        UBTPackage pack = makeProtobufData(messageList, start, end);
        if (pack != null) {
            if (pack.flag == Flag.FAIL) {
                int mid = (start + end) / 2;
                List<UBTPackage> leftList = makeProtobufPackageData(messageList, start, mid);
                List<UBTPackage> rightList = makeProtobufPackageData(messageList, mid + 1, end);
                packageList.addAll(leftList);
                packageList.addAll(rightList);
            } else if (pack.flag == Flag.OK) {
                packageList.add(pack);
            }
        }


        return packageList;
    }

    /**
     * Runs one send round and returns Constant.Load_Queue on the TCP path. When the dispatcher
     * switches to HTTP, the round is handed to HTTPSendData and its return value is passed back
     * instead.
     */
    @Override
    public int process() {
        // Without a network, cleanMessageList is called and the round ends with nothing sent or
        // acked.
        if (!NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
            LogCatUtil.w("UBTMobileAgent", "Network is not available, so ignore this times send.");
            DispatcherContext.getInstance().cleanMessageList();
            return Constant.Load_Queue;
        }

        if (DispatcherContext.getInstance().switchTcpToHttp()) {
            HTTPSendData httpSendData = new HTTPSendData();
            int ret = httpSendData.httpSendUBTData();
            return ret;
        }

        LogCatUtil.d(LOG_TAG, "TCP start send data");

        List<Message> messageList = DispatcherContext.getInstance().getMessageList();
        // An empty list would give the range 0..-1, but makeProtobufPackageData returns null for
        // an empty list before looking at the range; the null check below covers that.
        List<UBTPackage> packageList = makeProtobufPackageData(messageList, 0, messageList.size() - 1);


        int max = DispatcherContext.getInstance().getMaxPackageCount();
        if (packageList != null) {
            // Only the first max packages are sent in this round, and the rest are not acked.
            // subList returns a view backed by the same list.
            if (packageList.size() > max) {
                packageList = packageList.subList(0, max);
            }
            for (UBTPackage pack : packageList) {
                if (pack.flag == Flag.OK) {
                    MobData mobData = makeMobData(pack.ubtPackage);
                    byte[] sendData = mobData == null ? null : mobData.toByteArray();
                    if (sendData != null) {
                        byte[] tcpSendBuffer = makeTcpSendData(sendData);
                        byte[] tcpRspBytes;
                        tcpRspBytes = sendTCPData(tcpSendBuffer, false);

                        int ret = convertResponseCode(tcpRspBytes);
                        // Ids are acked only when convertResponseCode maps the response to 200;
                        // otherwise they stay unacked.
                        if (ret == 200) {
                            DispatcherContext.getInstance().ack(pack.ids);
                        }
                    }
                } else {
                    DispatcherContext.getInstance().ack(pack.ids);
                }
            }
        }
        return Constant.Load_Queue;
    }

    //make data with protobuf, gzip and AES.
    public MobData makeMobData(Package ubtPackage) {
        MobData.Builder mobBuilder = new MobData.Builder();

        MobData.Header.Builder headerBuilder = new MobData.Header.Builder();
        headerBuilder.type(2);
        // Math.random() lies in [0, 1), so multiplying by one million and truncating gives 0 to
        // 999999; adding 1 keeps serialno within 1..1000000.
        long num = (long) (Math.random() * 1E06) + 1;
        headerBuilder.serialno(num);
        headerBuilder.vid(UBTMobileAgent.getInstance().vid);
        headerBuilder.sendts(System.currentTimeMillis());

        mobBuilder.header(headerBuilder.build());

        byte[] protobufData;
        try {
            long t = System.currentTimeMillis();
            // The Package is gzipped before it is AES-encrypted, because encrypted output does not
            // compress. Any Throwable from either step returns null, and each caller in this class
            // checks for null before sending.
            byte[] clipData = ubtPackage.toByteArray();
            clipData = GzipUtil.compress(null, clipData);
            protobufData = AESCipherUtil.encrypt(clipData);

            LogCatUtil.d(LOG_TAG, "makeMobData compress and encipher cost:" + (System.currentTimeMillis() - t));

        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "makeMobData compress or encrypt error!" + ExceptionUtil.getExceptionDetailInfor(e));
            return null;
        }

        mobBuilder.data(ByteString.of(protobufData));
        return mobBuilder.build();
    }

    /**
     * Reads nothing from the response except its size. Null or zero length gives 0, and any
     * response of one byte or more counts as 200.
     */
    public int convertResponseCode(byte[] tcpRspBuffer) {
        if (tcpRspBuffer == null || tcpRspBuffer.length < 1) {
            return 0;
        }
        return 200;
    }

    //real time send with protobuf and gzip, failed data goes back to the real time queue.
    public boolean realTimeSendProtobufCachedata(Package ubtPackage, List<Package.SubPack> packList) {
        // Always returns true. An oversized Package goes back to the real-time queue only when
        // packList has more than one SubPack; a single oversized SubPack is logged and dropped. A
        // failed makeMobData, or a response not mapped to 200, also puts packList back on the
        // real-time queue.
        if (ubtPackage.toByteArray().length > Constant.PROTOBUF_PACK_MAX_SIZE) {
            if (packList.size() > 1) {
                Producer.getInstance().realTimeSendQueueAdd(packList);
            }
            LogCatUtil.d(LOG_TAG, "packageProtobuf is too long:" + ubtPackage.toString());
        } else {
            MobData mobData = makeMobData(ubtPackage);
            byte[] sendData = mobData == null ? null : mobData.toByteArray();
            if (sendData != null) {
                byte[] tcpSendBuffer = makeTcpSendData(sendData);
                byte[] tcpRspBytes;
                tcpRspBytes = sendTCPData(tcpSendBuffer, true);

                int ret = convertResponseCode(tcpRspBytes);
                if (ret != 200) {
                    Producer.getInstance().realTimeSendQueueAdd(packList);
                }
            } else {
                Producer.getInstance().realTimeSendQueueAdd(packList);
            }
        }

        return true;
    }

    /**
     * Stores packList in the database under an m_monitor Message at level "1" that expires after
     * the dispatcher's TTL for m_monitor; the Message itself is built with no SubPack.
     */
    public void realTimeSendFailSaveToDB(Header header, List<Integer> messageId, List<Package.SubPack> packList) {
        long currentTM = System.currentTimeMillis();
        long ttl = DispatcherContext.getInstance().getTTLByType("m_monitor");
        Message m = new Message("m_monitor", "1", (short) 99, currentTM, null);

        m.setExpireTime(currentTM + ttl);
        Producer.getInstance().addToDB(m, packList);
    }

    /**
     * Picks the table name and level from the first non-empty list, checked in the order trace,
     * metric, monitor, pv, action, malfunction. A SubPack holding both traces and actions is
     * therefore saved as m_trace. If none of these six lists has records, tn and level stay null
     * and are passed on as null.
     */
    public void realTimeSubPackSaveToDB(Package.SubPack subPack) {
        long currentTM = System.currentTimeMillis();
        String tn = null;
        String level = null;

        if (subPack.trace.size() > 0) {
            tn = "m_trace";
            level = "3";
        } else if (subPack.metric.size() > 0) {
            tn = "m_metric";
            level = "3";
        } else if (subPack.monitor.size() > 0) {
            tn = "m_monitor";
            level = "1";
        } else if (subPack.pv.size() > 0) {
            tn = "m_pv";
            level = "2";
        } else if (subPack.action.size() > 0) {
            tn = "m_action";
            level = "3";
        } else if (subPack.malfunction.size() > 0) {
            tn = "m_malfunction";
            level = "1";
        }


        long ttl = DispatcherContext.getInstance().getTTLByType(tn);
        List<Package.SubPack> packList = new ArrayList<>();
        packList.add(subPack);
        Message m = new Message(tn, level, (short) 99, currentTM, subPack);

        // The TTL is added to a millisecond clock reading, so it is taken in milliseconds; a TTL
        // of 60000 expires the message one minute after creation.
        m.setExpireTime(currentTM + ttl);
        Producer.getInstance().addToDB(m, packList);
    }


    //合并subpack列表中common相同的数据
    public void mergeCommonForSubPackList(List<Package.SubPack> subPackList) {
        List<UserAction> combineActionList;
        List<UserTrace> combineTraceList;
        List<Monitor> combineMonitorList;
        List<PageView> combinePVList;
        List<UserMetric> combineMetricList;
        List<Hybrid> combineHybridList;
        List<Malfunction> combineMalFunctionList;

        packSubPackMap.clear();
        for (int i = 0; i < subPackList.size(); ++i) {
            Package.SubPack subPack = subPackList.get(i);

            if (subPack != null) {
                // SubPacks are grouped by equal Common values. Given A (common c1, actions), B
                // (c1, traces) and C (c2, actions), the map ends with c1 mapped to A's actions
                // plus B's traces, and c2 mapped to C's actions.
                Package.SubPack tempSubPackValue = packSubPackMap.get(subPack.common);

                if (tempSubPackValue == null) {
                    tempSubPackValue = new Package.SubPack.Builder().common(subPack.common).build();
                }

                // Each input SubPack adds only its first non-empty list, in the order action,
                // trace, monitor, pv, metric, hybrid, malfunction. Each branch copies the stored
                // records and then the new ones into a fresh list and builds a new SubPack from
                // the stored one, so earlier records keep their place ahead of later ones.
                if (subPack.action.size() > 0) {
                    combineActionList = new ArrayList();
                    combineActionList.addAll(tempSubPackValue.action);
                    combineActionList.addAll(subPack.action);
                    tempSubPackValue = new Package.SubPack.Builder(tempSubPackValue).action(combineActionList).build();
                } else if (subPack.trace.size() > 0) {
                    combineTraceList = new ArrayList();
                    combineTraceList.addAll(tempSubPackValue.trace);
                    combineTraceList.addAll(subPack.trace);
                    tempSubPackValue = new Package.SubPack.Builder(tempSubPackValue).trace(combineTraceList).build();
                } else if (subPack.monitor.size() > 0) {
                    combineMonitorList = new ArrayList();
                    combineMonitorList.addAll(tempSubPackValue.monitor);
                    combineMonitorList.addAll(subPack.monitor);
                    tempSubPackValue = new Package.SubPack.Builder(tempSubPackValue).monitor(combineMonitorList).build();
                } else if (subPack.pv.size() > 0) {
                    combinePVList = new ArrayList();
                    combinePVList.addAll(tempSubPackValue.pv);
                    combinePVList.addAll(subPack.pv);
                    tempSubPackValue = new Package.SubPack.Builder(tempSubPackValue).pv(combinePVList).build();
                } else if (subPack.metric.size() > 0) {
                    combineMetricList = new ArrayList();
                    combineMetricList.addAll(tempSubPackValue.metric);
                    combineMetricList.addAll(subPack.metric);
                    tempSubPackValue = new Package.SubPack.Builder(tempSubPackValue).metric(combineMetricList).build();
                } else if (subPack.hybrid.size() > 0) {
                    combineHybridList = new ArrayList();
                    combineHybridList.addAll(tempSubPackValue.hybrid);
                    combineHybridList.addAll(subPack.hybrid);
                    tempSubPackValue = new Package.SubPack.Builder(tempSubPackValue).hybrid(combineHybridList).build();
                } else if (subPack.malfunction.size() > 0) {
                    combineMalFunctionList = new ArrayList();
                    combineMalFunctionList.addAll(tempSubPackValue.malfunction);
                    combineMalFunctionList.addAll(subPack.malfunction);
                    tempSubPackValue = new Package.SubPack.Builder(tempSubPackValue).malfunction(combineMalFunctionList).build();
                }

                packSubPackMap.put(subPack.common, tempSubPackValue);
            }
        }
    }

    //合并包
    private Package packageSubPackToPackage(Map<Common, Package.SubPack> packSubPackMap) {
        // Gathers every SubPack in the map into one Package. The order follows the
        // ConcurrentHashMap's iteration order, not the order of the messages. The parameter
        // shadows the field of the same name.
        Package.Builder packageBuilder = new Package.Builder();
        List<Package.SubPack> subPacks = new ArrayList<>();
        for (Common key : packSubPackMap.keySet()) {
            subPacks.add(packSubPackMap.get(key));
        }
        packageBuilder.part(subPacks);
        return packageBuilder.build();
    }

    /**
     * Delete is the starting flag of every UBTPackage, and it is kept only for a single message
     * too large to send alone.
     */
    private enum Flag {    //ok:成功；fail:失败；delete:可删除
        OK,
        FAIL,
        Delete
    }

    /**
     * Result of makeProtobufData for one message range: the ids of the messages, the built Package
     * and its Flag.
     */
    public static class UBTPackage {
        /**
         * Message ids in range order; emptied when the range is marked FAIL.
         */
        private List<Integer> ids;
        /**
         * Set only when flag is OK and null otherwise.
         */
        private Package ubtPackage;
        private Flag flag;

        private UBTPackage() {
            ids = new ArrayList<>();
            ubtPackage = null;
            flag = Flag.Delete;
        }

        public List<Integer> getIds() {
            return ids;
        }

        public Package getPackage() {
            return ubtPackage;
        }

        public Flag getFlag() {
            return flag;
        }
    }
}
