package com.weltarex.bus.business.api;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.weltarex.bus.business.fragment.ScreenSupport;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.PassageListModel;
import com.weltarex.bus.business.model.SaleRecordModel;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.TaskModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.model.mainpage.MenuEntity;
import com.weltarex.bus.business.model.mainpage.StaticEntity;
import com.weltarex.bus.business.model.manager.LineCodeInfo;
import com.weltarex.bus.business.model.manager.LineModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.http.HttpTestSupport;
import replacement.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * BusApi's jobs against the replacement bus server: each call through the HTTP layer, parsed
 * into its model and handed back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BusApiTest {

    static BusServer server;

    /** A callback that keeps what it got and on which thread. */
    static class Result<T> implements RequestCallback<T> {
        T model;
        int code = -1;
        String msg;
        boolean done;
        boolean onMain;

        public void onSuccess(T model) {
            this.model = model;
            finish();
        }

        public void onError(int statusCode, String msg) {
            this.code = statusCode;
            this.msg = msg;
            finish();
        }

        private void finish() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Result<T> await() throws Exception {
            HttpTestSupport.await(() -> done);
            return this;
        }
    }

    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        map.put("sign", "unchecked");
        return map;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScreenSupport.startServer();
    }

    @Before
    public void setUp() {
        UserManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs the driver in as the login screen does and keeps the session. */
    static UserModel login(String phone, String password) throws Exception {
        Result<UserModel> result = new Result<>();
        BusApi.login(map("loginId", phone, "loginPwd", password, "version", "2.0"), result);
        result.await();
        if (result.model != null && result.model.getCode() == 1) {
            UserManager.getInstance(null).setUser(result.model);
        }
        return result.model;
    }

    @Test
    public void tasksOfADayAndTheirDetail() throws Exception {
        Result<TaskModel> all = new Result<>();
        BusApi.getTaskList(map("userId", "12", "date", "2019-09-03", "taskType", "0", "companyId", "3"), all);
        assertTrue(all.await().onMain);
        assertEquals(2, all.model.getData().size());
        assertEquals("S0101", all.model.getData().get(0).getScheduleNumber());
        assertEquals(3, all.model.getData().get(0).getStationList().size());

        Result<TaskModel> done = new Result<>();
        BusApi.getTaskList(map("userId", "12", "date", "2019-09-03", "taskType", "1", "companyId", "3"), done);
        for (TaskModel.TaskModelItem item : done.await().model.getData()) {
            assertEquals(2, item.getStatusCode());
        }
        assertEquals(102, done.model.getData().get(done.model.getData().size() - 1).getScheduleId());

        Result<TaskDetailModel> detail = new Result<>();
        BusApi.getInstance().getTaskDetail(map("userId", "12", "scheduleId", "101", "companyId", "3"), detail);
        TaskDetailModel.TaskDetailItem terminal = detail.await().model.getData().getStationList().get(2);
        assertEquals("浦东机场", terminal.getStationName());
        assertEquals(1, terminal.getUpDown());
        assertEquals("31.1443", terminal.getLatitude());
        assertEquals(12, detail.model.getData().getDriverId());
    }

    @Test
    public void passengersByStation() throws Exception {
        Result<PassageListModel> list = new Result<>();
        BusApi.getPassengerList(map("userId", "12", "scheduleId", "101"), list);
        PassageListModel.Data data = list.await().model.getData();
        assertEquals(3, data.getPassengerCount());
        int checked = 0;
        for (com.weltarex.bus.business.model.StationModel station : data.getStationList()) {
            for (com.weltarex.bus.business.model.OrderModel order : station.getOrderList()) {
                for (com.weltarex.bus.business.model.TicketModel ticket : order.getTicketList()) {
                    checked += ticket.getCheckStatusCode() == 2 ? 1 : 0;
                }
            }
        }
        assertEquals(checked, data.getCheckedCount());
        assertEquals("人民广场", data.getStationList().get(0).getStationName());
        assertEquals(2, data.getStationList().get(0).getStationPassageCount());
        assertEquals("浦东机场", data.getStationList().get(0).getOrderList().get(0).getToStationName());
        assertEquals(2, data.getStationList().get(1).getOrderList().get(0).getTicketList().get(0).getCheckStatusCode());

        Result<PassageListModel> upDown = new Result<>();
        BusApi.getPassengerUpDownList(map("userId", "12", "scheduleId", "101", "companyId", "3"), upDown);
        assertEquals(3, upDown.await().model.getData().getStationList().size());
        assertEquals(3, upDown.model.getData().getStationList().get(2).getStationPassageCount());
    }

    @Test
    public void salesOfADay() throws Exception {
        Result<SaleRecordModel> sales = new Result<>();
        BusApi.getSaleRecord(map("userId", "12", "companyId", "3", "date", "2019-09-03", "type", "1"), sales);
        assertEquals(2, sales.await().model.getData().size());
        SaleRecordModel.SaleOrderListItem first = sales.model.getData().get(0);
        assertEquals("人民广场", first.getFromStation());
        assertEquals(40.0, first.getRealPaymentFee(), 0);
        assertEquals("08:30", first.getSendTime());
    }

    @Test
    public void linesByPageAndTheirQrCode() throws Exception {
        String token = login("13800000000", "secret12").getData().getToken();
        Result<LineModel> page = new Result<>();
        BusApi.getInstance().getLine(map("pageIndex", "2", "pageSize", "2", "token", token, "lineName", ""), page);
        assertEquals(1, page.await().model.getData().size());
        assertEquals(3, page.model.getCount());
        assertEquals("L003", page.model.getData().get(0).getLineNumber());

        Result<LineModel> stale = new Result<>();
        BusApi.getInstance().getLine(map("pageIndex", "1", "pageSize", "2", "token", "stale", "lineName", ""), stale);
        assertEquals(1001, stale.await().model.getCode());

        Result<LineCodeInfo> info = new Result<>();
        BusApi.getInstance().getLineCode(map("enterprise_admin_token", token, "lineId", "1"), info);
        assertEquals(server.baseUrl() + "/l/L001", info.await().model.getData().getShortUrl());

        Result<Bitmap> image = new Result<>();
        BusApi.loadBitmap(info.model.getData().getQrCodeUrl().split("\\?")[0], map("enterprise_admin_token", token, "lineId", "1"), image);
        HttpTestSupport.await(() -> image.done);
        assertEquals(200, image.model.getWidth());
    }

    @Test
    public void homeSummaryAndTodaysCharts() throws Exception {
        server.today = "2019-09-03";
        String token = login("13800000000", "secret12").getData().getToken();
        Result<MenuEntity> menu = new Result<>();
        BusApi.getMainPageMenu(map("token", token), menu);
        assertEquals(55.0, menu.await().model.getData().getSaleAmount(), 0.01);
        assertEquals(3, menu.model.getData().getTicketCount());

        Result<StaticEntity> charts = new Result<>();
        BusApi.getStaticEntity(map("token", token), charts);
        StaticEntity.Channel own = charts.await().model.getData().get(0).getChart().get(0);
        assertEquals("自营", own.getChannelName());
        assertEquals(2, own.getChannel().get(7).getCount(), 0);
        assertEquals("今日不同渠道实收", charts.model.getData().get(1).getChartDesc());

        Result<StaticEntity> stale = new Result<>();
        BusApi.getStaticEntity(map("token", "stale"), stale);
        assertEquals(1001, stale.await().model.getCode());
    }

    @Test
    public void positionDeviceAndPushTokenAndLogout() throws Exception {
        String token = login("13900000000", "secret14").getData().getToken();
        Result<BusinessResponse> location = new Result<>();
        BusApi.uploadLocation(map("userId", "14", "scheduleId", "101", "latitude", "31.2", "longitude", "121.4", "companyId", "3"), location);
        assertEquals(1, location.await().model.getCode());
        assertEquals("121.4", server.locations.get(0).getString("longitude"));

        Result<BusinessResponse> device = new Result<>();
        BusApi.uploadDeviceId(map("deviceId", "dev-1", "userId", "14", "companyId", "3"), device);
        Result<BusinessResponse> push = new Result<>();
        BusApi.uploadToken(map("token", "push-1", "userId", "14", "companyId", "3"), push);
        device.await();
        push.await();
        assertEquals("dev-1", server.drivers.getJSONObject(1).getString("deviceId"));
        assertEquals("push-1", server.drivers.getJSONObject(1).getString("pushToken"));

        Result<BusinessResponse> logout = new Result<>();
        BusApi.logout(map("userId", "14", "companyId", "3"), logout);
        logout.await();
        assertTrue(!server.tokens.containsKey(token));
    }

    @Test
    public void companyPhoneAndErrors() throws Exception {
        Result<com.weltarex.bus.business.model.ConstactModel> contact = new Result<>();
        BusApi.getContact(map("companyId", "3"), contact);
        assertEquals("4000000000", contact.await().model.getData().getContactPhone());

        int port = server.port();
        server.stop();
        try {
            Result<TaskModel> down = new Result<>();
            BusApi.getTaskList(map("userId", "12", "date", "2019-09-03", "taskType", "0", "companyId", "3"), down);
            assertEquals(604, down.await().code);
            assertNotNull(down.msg);
        } finally {
            server = new BusServer(port);
        }
    }
}
