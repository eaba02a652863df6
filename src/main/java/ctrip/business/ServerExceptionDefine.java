/*
 * Defines numeric error codes and turns them into user-facing Chinese messages. getExceptionMsg
 * maps a code through a switch, and getErrorMessageWithFailTask appends the text a CommTask gives
 * for its failure type.
 */
package ctrip.business;

import ctrip.business.comm.CommTask;

public class ServerExceptionDefine {

	
	public static final int EXP_FROM_SERVER_COMMON = 10001;
	public static final int EXP_FORCE_UPDATE = 886886; //强制更新

	public static final int EXP_NETWORK_NOTAVAILABLE = 90001; //网络无效
	public static final int EXP_NETWORK_NOGOOD = 90002; //网络阻塞
	public static final int EXP_REQUEST_TIMEOUT = 90003; //请求超时
	public static final int EXP_SERVICE_FAIL = 90004; //请求默认任务错误
	
	public static final int EXP_NO_SUCH_BUSINESS = 91002;
	//被风控拦截
	public static final int EXP_ANTI_BOT = 90005;
	//服务繁忙
	public static final int EXP_SERVICE_BUSY_FAIL = 303002;
	//价格异常
	public static final int EXP_ILLEGAL_PRICE = 90006;

	public static String getErrorMessageWithFailTask(int exceptionCode, CommTask task){
		// Dereferences task directly, so a null task throws NullPointerException. For
		// EXP_FROM_SERVER_COMMON the result is only the task's text, because that code maps to an
		// empty message.
		return getExceptionMsg(exceptionCode) + task.getFormattedFailType();
	}
	
	public static String getExceptionMsg(int exceptionCode){
		
		String excpetionMsg = "";
		switch (exceptionCode) {
			
			case EXP_FROM_SERVER_COMMON:
				excpetionMsg = "";
			    break;
			case EXP_NETWORK_NOTAVAILABLE:
				excpetionMsg = "未连接到互联网，请检查网络配置。\n您也可以拨打示例公司客服电话咨询";
				break;
			case EXP_NETWORK_NOGOOD:
				excpetionMsg = "网络不给力，请稍后再试试吧";
			break;
			case EXP_REQUEST_TIMEOUT:
				excpetionMsg = "抱歉，加载超时，请重试";
			break;
			case EXP_SERVICE_FAIL:
				excpetionMsg = "抱歉，加载失败，请重试";
			break;
			case EXP_NO_SUCH_BUSINESS:
				excpetionMsg = "没有找到相关服务";
			break;
			case EXP_ILLEGAL_PRICE:
				excpetionMsg = "获取价格出错，请稍后重试";
			break;
			// Codes without a case of their own, including EXP_FORCE_UPDATE, EXP_ANTI_BOT and
			// EXP_SERVICE_BUSY_FAIL, get this generic retry message.
			default:
				excpetionMsg = "出错啦，请您稍后重试";
		}
		return excpetionMsg;
	}
}
