/*
 * Gives the app one static entry point for its backend calls, with one method per endpoint. Each
 * endpoint method passes its URL constant, the caller's parameter map and a small parser into
 * sendRequest, or into sendJson for login. That helper builds an OkHttp request, runs it through
 * HttpExecutor, reads the body and turns it into a typed model with Gson. The parsed model or an
 * error code and message then goes to the caller's RequestCallback through a ResponseDispatcher
 * tied to the main looper. getInstance refreshes the shared HttpConfig with the logged-in user's
 * token cookie, so call it before any request that needs the session.
 */
package com.weltarex.bus.business.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.callback.ResponseCallback;
import com.weltarex.bus.business.framework.constants.DTransferConstants;
import com.weltarex.bus.business.framework.http.HttpConfig;
import com.weltarex.bus.business.framework.http.HttpExecutor;
import com.weltarex.bus.business.framework.http.RequestFactory;
import com.weltarex.bus.business.framework.http.ResponseDispatcher;
import com.weltarex.bus.business.framework.http.ResponseReader;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.CheckTicketModel;
import com.weltarex.bus.business.model.ConstactModel;
import com.weltarex.bus.business.model.PassageListModel;
import com.weltarex.bus.business.model.SaleRecordModel;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.TaskModel;
import com.weltarex.bus.business.model.TaskOrderDate;
import com.weltarex.bus.business.model.UnderLineSaleModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.model.mainpage.MenuEntity;
import com.weltarex.bus.business.model.mainpage.StaticEntity;
import com.weltarex.bus.business.model.manager.LineCodeInfo;
import com.weltarex.bus.business.model.manager.LineModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds no instance state; the lone instance exists only so callers can reach the non-static
 * methods getTaskDetail, getLine and getLineCode.
 */
public class BusApi {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread no matter
     * which thread the HTTP response arrives on.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a partly built object.
     */
    private static volatile BusApi instance = null;
    /**
     * Shared by every request, so each success or error handled by sendRequest and sendJson is
     * delivered through the same main-thread handler.
     */
    private static ResponseDispatcher dispatcher = new ResponseDispatcher(mainHandler);

    private BusApi() {
    }

    /**
     * Lazily creates the singleton, but pushes the current config into HttpExecutor on every call.
     * A token saved after login therefore reaches later requests once getInstance is called again.
     */
    public static BusApi getInstance() {
        // Runs before the null check on purpose: it must run each time, not just on first
        // creation, so the cookie follows the current user.
        HttpExecutor.setConfig(getClient());
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from both building one.
        if (BusApi.instance == null) {
            synchronized (BusApi.class) {
                if (BusApi.instance == null) {
                    BusApi.instance = new BusApi();
                }
            }
        }
        return BusApi.instance;
    }

    /**
     * Turns a raw response body into a typed model; any exception it throws becomes an error with
     * code 1 in sendRequest and sendJson.
     */
    interface ResponseParser<T> {
        T parse(String result) throws Exception;
    }

    /**
     * Returns the shared HttpConfig after copying the saved session token into its headers as a
     * cookie.
     */
    public static HttpConfig getClient() {
        HttpConfig builder = HttpConfig.getInstance();
        UserModel user = UserManager.getInstance(BussinessApplication.getAppInstance())
                .getUser();
        // Without user data or a token, setHeaders is skipped and the config keeps whatever
        // headers it already had.
        if (user.getData() != null && user.getData().getToken() != null) {
            Map<String, String> headers = new HashMap<String, String>();
            // With token abc, the header becomes Cookie: enterprise_admin_token=abc. Building a
            // new map each time replaces the header set rather than adding to it.
            headers.put("Cookie", "enterprise_admin_token=" + user.getData().getToken());
            builder.setHeaders(headers);
        }
        return builder;
    }

    /**
     * Always returns a fresh HashMap, so a null or empty input gives an empty, writable map and
     * RequestFactory never touches the caller's map.
     */
    public static Map<String, String> copyMap(Map<String, String> map) {
        Map<String, String> result = new HashMap<String, String>();
        // Example: for null the result stays {}; for {page=1} the result is a separate map holding
        // page=1.
        if (map != null && !map.isEmpty()) {
            result.putAll(map);
        }
        return result;
    }

    /**
     * Copies each entry onto the OkHttp builder and returns that same builder, so calls can be
     * chained; a null map leaves it unchanged.
     */
    public static Request.Builder addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return builder;
        }
        Set<Entry<String, String>> entries = headers.entrySet();
        for (Entry<String, String> entry : entries) {
            // OkHttp's header() replaces any earlier value for that name instead of adding a
            // second header line.
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * Sends json as a body with the given content type and delivers the parsed result like
     * sendRequest. It is used for endpoints that take a JSON body rather than a parameter map.
     */
    public static <T extends BusinessResponse> void sendJson(String url, String json,
                                                             final RequestCallback<T> callback,
                                                             final ResponseParser<T> parser) {
        // Starts as null and is assigned only if building succeeds, since the build runs inside
        // the try below.
        Request request = null;
        try {
            // The third argument is the media type given to the request body.
            Request.Builder builder = RequestFactory.createJsonRequest(url, json,
                    "application/json");
            // Always false: no token header is added
            if (!"".equals("")) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", "");
                request = addHeaders(builder, headers).build();
            }

            // The final request always comes straight from the builder, with only what
            // RequestFactory put on it.
            request = builder.build();
        } catch (Exception e) {
        }

        // HttpExecutor runs the call and reports through ResponseCallback; its onSuccess and
        // onError decide what reaches the caller.
        HttpExecutor.execute(request,
                new ResponseCallback() {

                    @Override
                    public void onError(int code, String msg) {
                        // Transport failures keep the executor's own code and message; only
                        // reading and parsing failures below are given code 1.
                        dispatcher.postError(code, msg, callback);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // Reading the body can throw too, so it sits inside the same try as
                        // parsing, and both failures map to one error path.
                        ResponseReader wrapper = new ResponseReader(response);
                        try {
                            String body = wrapper.readBody();
                            // A parsed model reaches the caller only when both parser and callback
                            // exist.
                            if ((parser != null) && (callback != null)) {
                                dispatcher.postSuccess(callback,
                                        parser.parse(body));
                            } else if (callback != null) {
                                // With no parser, the caller still learns the call succeeded but
                                // gets a null model.
                                dispatcher.postSuccess(callback, null);
                            }
                        } catch (Exception e) {
                            // Prefers the exception's own message; a blank one is replaced by the
                            // fixed parse-error text so the callback never gets an empty message.
                            if (!TextUtils.isEmpty(e.getMessage()))
                                dispatcher.postError(1, e.getMessage(), callback);
                            else
                                dispatcher.postError(1, "parse response json data error", callback);
                        }
                    }
                });
    }

    /**
     * Downloads an image and decodes it into a Bitmap. Unlike the JSON helpers, it calls the
     * callback directly and not through the dispatcher, so callbacks run on the executor's
     * callback thread.
     */
    public static void loadBitmap(String url, Map<String, String> params,
                                  final RequestCallback<Bitmap> callback) {
        Request request;
        try {
            // Request building errors are caught here and reported at once with code 1, and the
            // method returns without touching the network.
            request = RequestFactory.createRequest(url, copyMap(params)).build();
        } catch (Exception e1) {
            callback.onError(1, e1.getMessage());
            return;
        }

        HttpExecutor.execute(request, new ResponseCallback() {

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // Reads the whole body into memory before decoding, so very large images are
                    // held twice, once as bytes and once as the bitmap.
                    byte[] bytes = response.body().bytes();
                    // BitmapFactory returns null rather than throwing when the bytes are not an
                    // image it can decode.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // So a non-image body still reaches onSuccess, with a null bitmap.
                    callback.onSuccess(bitmap);
                } catch (Exception e) {
                    callback.onError(1, e.getMessage());
                }
            }
        });
    }


    /**
     * The common path for form-style endpoints: copy the params, build the request, execute it,
     * parse the body with the given parser and post the result or error through the dispatcher.
     */
    public static <T extends BusinessResponse> void sendRequest(String url, Map<String, String> params,
                                                                final RequestCallback<T> callback, final ResponseParser<T> parser) {
        Request request;
        try {
            // Unlike sendJson, a build failure is reported at once with code 1 and the method
            // returns before anything is sent.
            request = RequestFactory.createRequest(url, copyMap(params)).build();
        } catch (Exception e1) {
            callback.onError(1, e1.getMessage());
            return;
        }
        // Same delivery flow as in sendJson: network errors keep their code, while reading or
        // parsing failures become code 1.
        HttpExecutor.execute(request,
                new ResponseCallback() {

                    @Override
                    public void onError(int code, String msg) {
                        dispatcher.postError(code, msg, callback);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        ResponseReader wrapper = new ResponseReader(response);
                        try {
                            String body = wrapper.readBody();
                            // A parser with no callback still reads the body but posts nothing, so
                            // a fire-and-forget request can pass a null callback.
                            if ((parser != null) && (callback != null)) {

                                dispatcher.postSuccess(callback,
                                        parser.parse(body));
                            } else if (callback != null) {
                                // Same as in sendJson: success with no parser gives the callback a
                                // null result.
                                dispatcher.postSuccess(callback, null);
                            }
                        } catch (Exception e) {
                            // Uses the exception message when present, so Gson syntax errors
                            // surface their own text; otherwise it falls back to the fixed string.
                            if (!TextUtils.isEmpty(e.getMessage()))
                                dispatcher.postError(1, e.getMessage(), callback);
                            else
                                dispatcher.postError(1, "parse response json data error", callback);
                        }
                    }
                });
    }

    /**
     * Logs in by posting the credentials as a JSON body. The UserModel that comes back is what
     * getClient reads for the token, once it is stored through UserManager.
     */
    public static void login(Map<String, String> reqdata, final RequestCallback<UserModel> callback) {

        Gson gson = new Gson();
        // Gson writes the map as a flat JSON object with string values, e.g. {user=a, pwd=b}
        // becomes {"user":"a","pwd":"b"}.
        String json = gson.toJson(reqdata);

        // Each endpoint passes a raw ResponseParser; parse returns Object and delegates to a typed
        // parseResponse, and the result is handed to a callback typed for that model.
        sendJson(DTransferConstants.LOGIN_URL, json, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public UserModel parseResponse(String result) throws Exception {
                // The anonymous TypeToken subclass captures the full type at runtime, since Java
                // erases generic types and Gson needs the concrete class.
                UserModel resp = ResponseReader.fromJson(new TypeToken<UserModel>() {
                }.getType(), result);
                return resp;
            }
        });
    }


    /**
     * Requests a verification code; only the shared BusinessResponse envelope is parsed, since no
     * data model is expected.
     */
    public static void sendVerificationCode(Map<String, String> reqdata, final RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.SEND_CODE, reqdata, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Submits the forgotten-password form and parses just the BusinessResponse envelope to report
     * success or failure.
     */
    public static void commitForgetPassword(Map<String, String> reqdata, final RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.COMMIT_FORGET_PWD, reqdata, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * 获取任务列表
     */
    public static void getTaskList(Map<String, String> map, RequestCallback<TaskModel> callback) {

        // Posts the filter map to the task-list endpoint and parses the body as a TaskModel.
        sendRequest(DTransferConstants.GET_TASK_LIST, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public TaskModel parseResponse(String result) throws Exception {
                TaskModel resp = ResponseReader.fromJson(new TypeToken<TaskModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * 获取行程的信息
     */
    public void getTaskDetail(Map<String, String> map, RequestCallback<TaskDetailModel> callback) {
        // An instance method, unlike most here, so it is called as
        // getInstance().getTaskDetail(...), which also refreshes the auth header first.
        sendRequest(DTransferConstants.GET_TASK_DETAIL, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public TaskDetailModel parseResponse(String result) throws Exception {
                TaskDetailModel resp = ResponseReader.fromJson(new TypeToken<TaskDetailModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Sends a status change for a task; only the envelope comes back, so callers check its fields
     * for the outcome.
     */
    public static void changeTaskStatus(Map<String, String> map, RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.CHANGE_TASK_STATUS, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Fetches order tasks and parses them into TaskOrderDate through the same sendRequest flow.
     */
    public static void getOrderTask(Map<String, String> map, RequestCallback<TaskOrderDate> callback){
        sendRequest(DTransferConstants.GET_ORDER_TASK, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public TaskOrderDate parseResponse(String result) throws Exception {

                TaskOrderDate resp = ResponseReader.fromJson(new TypeToken<TaskOrderDate>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Reports the device position to the server; each call is a separate request, so frequent
     * calls mean frequent network traffic.
     */
    public static void uploadLocation(Map<String, String> map, RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.UPLOAD_LOCATION, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Registers the device identifier from the map; the reply is only the envelope.
     */
    public static void uploadDeviceId(Map<String, String> map, RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.UPLOAD_DEVICE_ID, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Sends the token held in the map to the upload endpoint and returns just the envelope.
     */
    public static void uploadToken(Map<String, String> map, RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.UPLOAD_TOKEN, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Calls the logout endpoint; it sends the request only and leaves any stored user data
     * untouched.
     */
    public static void logout(Map<String, String> map, RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.USER_LOGIN_OUT, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }


    /**
     * Sends the ticket data to be checked and parses the server's verdict into CheckTicketModel.
     */
    public static void checkTicket(Map<String, String> map, RequestCallback<CheckTicketModel> callback) {
        sendRequest(DTransferConstants.CHECK_TICKET, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public CheckTicketModel parseResponse(String result) throws Exception {

                CheckTicketModel resp = ResponseReader.fromJson(new TypeToken<CheckTicketModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Uses a different endpoint from getPassengerList but parses into the same PassageListModel,
     * so both responses must share that shape.
     */
    public static void getPassengerUpDownList(Map<String, String> map, RequestCallback<PassageListModel> callback) {
        sendRequest(DTransferConstants.GET_PASSAGER_UPDOWN_LIST, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public PassageListModel parseResponse(String result) throws Exception {

                PassageListModel resp = ResponseReader.fromJson(new TypeToken<PassageListModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Fetches the passenger list with the caller's filters and parses it into PassageListModel.
     */
    public static void getPassengerList(Map<String, String> map, RequestCallback<PassageListModel> callback) {
        sendRequest(DTransferConstants.GET_PASSAGER_LIST, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public PassageListModel parseResponse(String result) throws Exception {

                PassageListModel resp = ResponseReader.fromJson(new TypeToken<PassageListModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }


    /**
     * Loads contact details and parses them into ConstactModel, whose name is kept as it stands.
     */
    public static void getContact(Map<String, String> map, RequestCallback<ConstactModel> callback) {
        sendRequest(DTransferConstants.GET_CONSTACT, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public ConstactModel parseResponse(String result) throws Exception {

                ConstactModel resp = ResponseReader.fromJson(new TypeToken<ConstactModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }


    /**
     * Advances or sets the station step on the server; only the envelope is returned.
     */
    public static void changeStationStep(Map<String, String> map, RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.CHANGE_STATION_STEP, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Loads the offline sale schedule as an UnderLineSaleModel.
     */
    public static void getUnderLineSaleSchedule(Map<String, String> map, RequestCallback<UnderLineSaleModel> callback) {
        sendRequest(DTransferConstants.GET_UNDER_SALE_SCHEDULE, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public UnderLineSaleModel parseResponse(String result) throws Exception {

                UnderLineSaleModel resp = ResponseReader.fromJson(new TypeToken<UnderLineSaleModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }


    /**
     * Updates the remaining count on the server and returns just the envelope.
     */
    public static void changeLeftCount(Map<String, String> map, RequestCallback<BusinessResponse> callback) {
        sendRequest(DTransferConstants.CHANGE_LEFT_COUNT, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse parseResponse(String result) throws Exception {

                BusinessResponse resp = ResponseReader.fromJson(new TypeToken<BusinessResponse>() {
                }.getType(), result);

                return resp;
            }
        });
    }


    /**
     * The only endpoint typed with a parameterized envelope, BusinessResponse<Integer>, so the
     * callback's generic type must match that exactly.
     */
    public static void getLeftCountByLoop(Map<String, String> map, RequestCallback<BusinessResponse<Integer>> callback) {
        sendRequest(DTransferConstants.GET_LEFT_COUNT_BY_LOOP, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public BusinessResponse<Integer> parseResponse(String result) throws Exception {

                // Passing the parameterized type lets Gson bind the envelope's type parameter to
                // Integer rather than its default number type.
                BusinessResponse<Integer> resp = ResponseReader.fromJson(new TypeToken<BusinessResponse<Integer>>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Loads sale records for the given filters into SaleRecordModel.
     */
    public static void getSaleRecord(Map<String, String> map, RequestCallback<SaleRecordModel> callback) {
        sendRequest(DTransferConstants.GET_SALE_RECORD, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public SaleRecordModel parseResponse(String result) throws Exception {

                SaleRecordModel resp = ResponseReader.fromJson(new TypeToken<SaleRecordModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }


    /**
     * Today's charts. Network errors reach the callback through onError, and parsing starts only
     * after a successful response.
     */
    public static void getStaticEntity(Map<String, String> map, RequestCallback<StaticEntity> callback) {
        // The body is parsed straight into StaticEntity through the shared sendRequest flow.
        sendRequest(DTransferConstants.GET_STATIC_TODAY_PAGE, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public StaticEntity parseResponse(String result) throws Exception {

                StaticEntity resp = ResponseReader.fromJson(new TypeToken<StaticEntity>() {
                }.getType(), result);
                return resp;
            }
        });
    }

    /**
     * Loads the main-page menu configuration into MenuEntity.
     */
    public static void getMainPageMenu(Map<String, String> map, RequestCallback<MenuEntity> callback) {
        sendRequest(DTransferConstants.GET_MAIN_PAGE_MENU, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public MenuEntity parseResponse(String result) throws Exception {

                MenuEntity resp = ResponseReader.fromJson(new TypeToken<MenuEntity>() {
                }.getType(), result);

                return resp;
            }
        });
    }


    /**
     * 获取线路信息
     */
    public void getLine(Map<String, String> map, RequestCallback<LineModel> callback) {
        // An instance method like getTaskDetail, so it is reached through getInstance(), which
        // refreshes the cookie header before the request.
        sendRequest(DTransferConstants.GET_LINE, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public LineModel parseResponse(String result) throws Exception {

                LineModel resp = ResponseReader.fromJson(new TypeToken<LineModel>() {
                }.getType(), result);

                return resp;
            }
        });
    }

    /**
     * Also an instance method; posts to the code endpoint and parses the reply into LineCodeInfo.
     */
    public void getLineCode(Map<String, String> map, RequestCallback<LineCodeInfo> callback) {
        sendRequest(DTransferConstants.GET_CODE, map, callback, new ResponseParser() {

            @Override
            public Object parse(String result) throws Exception {
                return parseResponse(result);
            }

            public LineCodeInfo parseResponse(String result) throws Exception {

                LineCodeInfo resp = ResponseReader.fromJson(new TypeToken<LineCodeInfo>() {
                }.getType(), result);

                return resp;
            }
        });
    }
}
