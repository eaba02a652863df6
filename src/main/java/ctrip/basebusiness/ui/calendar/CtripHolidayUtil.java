/*
 * Supplies holiday names and day types for calendar cells from a process-wide singleton. At
 * construction, holidayCells is loaded from a file cache if that file is under seven days old. The
 * list is replaced, and the cache rewritten, when the remote Holiday config arrives. Lookups build
 * dayTypeMap and holidayNameMap from holidayCells on first use, and fall back to DateUtil while no
 * cells are loaded. Day-type lookups use yyyyMMdd keys produced by formatDateKey.
 */
package ctrip.basebusiness.ui.calendar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtripHolidayUtil {

	/**
	 * One holiday entry from the config. StartDay is read as MMDD, WorkDay as a comma-separated
	 * list of suffixes appended to the year, and HolidayDay as the suffix for name lookups.
	 */
	public static class HolidayInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String HolidayName;
		public String StartDay;
		public String EndDay;
		/**
		 * Number of consecutive days marked as holiday, counting from StartDay.
		 */
		public int HolidayCount;
		public String HolidayDay;
		public String WorkDay;
		public String NoWorkDay;
	}

	public static class HolidayCell implements Serializable {
		private static final long serialVersionUID = 1L;
		public String Year;
		/**
		 * All holidays of one year; Year is the prefix of every key built from these entries.
		 */
		public ArrayList<HolidayInfo> HolidayList;
	}

	/**
	 * Being volatile lets the double-checked locking in getInstance publish a fully constructed
	 * object.
	 */
	private static volatile CtripHolidayUtil instance;
	private ArrayList<HolidayCell> holidayCells = new ArrayList<HolidayCell>();
	private Map<String, Integer> dayTypeMap = new HashMap<String, Integer>();
	private Map<String, String> holidayNameMap = new HashMap<String, String>();
	/**
	 * Resolved when the singleton is created, so FoundationContextHolder.context must already be
	 * set by then.
	 */
	private final String cachePath = FoundationContextHolder.context.getFilesDir() + "/holiday_local.serl";

	public static CtripHolidayUtil getInstance() {
		if (instance == null) {
			synchronized (CtripHolidayUtil.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// constructing an instance.
				if (instance == null) {
					instance = new CtripHolidayUtil();
				}
			}
		}
		return instance;
	}

	private CtripHolidayUtil() {
		// Fills holidayCells from a fresh cache file if one exists. fetchHolidayConfig then
		// registers for the remote data that replaces it.
		isCacheStale();
		fetchHolidayConfig();
	}

	public String getHolidayName(String ymd) {
		if (ymd == null || ymd.length() < 8)
			return "";
		// With no cells loaded, the name comes from DateUtil instead.
		if (holidayCells == null || holidayCells.size() <= 0) {
			return DateUtil.getHolidayString(ymd);
		} else {
			if (holidayNameMap == null || holidayNameMap.size() == 0) {
				// The name map is built only while it is empty, so a later replacement of
				// holidayCells leaves an already built map as it is.
				buildHolidayNameMap();
				if (holidayNameMap.containsKey(ymd))
					return holidayNameMap.get(ymd);
				return "";
			} else {
				if (holidayNameMap.containsKey(ymd))
					return holidayNameMap.get(ymd);
				return "";
			}
		}
	}

	public int getDayType(Calendar calendar) {
		// Returns -1 for a null calendar, for a key shorter than eight characters, or for a day
		// with no entry. Stored values are 1 for work days and 2 for holidays.
		if (calendar == null)
			return -1;
		if (holidayCells == null || holidayCells.size() <= 0) {
			// Works on clones so the caller's calendar is not changed. The DateUtil fallback is
			// given the date moved forward one month.
			Calendar nextMonthCal = (Calendar) calendar.clone();
			nextMonthCal.add(Calendar.MONTH, 1);
			return DateUtil.checkVacation(nextMonthCal);
		} else {
			Calendar monthCal = (Calendar) calendar.clone();
			int year = monthCal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so one is added to match the keys: 5 March 2024
			// becomes 20240305.
			int month = monthCal.get(Calendar.MONTH) + 1;
			int day = monthCal.get(Calendar.DAY_OF_MONTH);
			String str = formatDateKey(year, month, day);
			if (str == null || str.length() < 8) {
				return -1;
			} else if (dayTypeMap == null || dayTypeMap.size() == 0) {
				// Built only while the map is empty, just like the name map.
				buildDayTypeMap();
				if (dayTypeMap.containsKey(str)) {
					return dayTypeMap.get(str);
				} else {
					return -1;
				}
			} else {
				if (dayTypeMap.containsKey(str)) {
					return dayTypeMap.get(str);
				} else {
					return -1;
				}
			}

		}
	}

	public boolean isCacheStale() {
		File cacheFile = new File(cachePath);
		boolean isStale = true;
		if (cacheFile.exists()) {
			// Seven days in milliseconds is 604,800,000. An older file counts as stale, and so
			// does a missing one.
			if (System.currentTimeMillis() - cacheFile.lastModified() > 7 * 24 * 60 * 60 * 1000L) {
				isStale = true;
			} else {
				isStale = false;
				// A fresh file is read only while holidayCells is empty, so data already in memory
				// is not overwritten. A read that yields null leaves an empty list.
				if (holidayCells == null || holidayCells.size() == 0) {
					holidayCells = (ArrayList<CtripHolidayUtil.HolidayCell>) HolidayCache.read(cachePath);
					if (holidayCells == null) {
						holidayCells = new ArrayList<CtripHolidayUtil.HolidayCell>();
					}
				}
			}
		}
		return isStale;
	}

	private void fetchHolidayConfig() {
		isCacheStale();
		// The callback may run later. The parse builds a separate list and swaps it in only after
		// every element is parsed, so an exception leaves the current cells and cache unchanged.
		CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("Holiday", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
			@Override
			public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel model) {
				try {
					// Expected shape: a JSON object whose Holiday field is a string holding an
					// array of objects, each with Year and HolidayList.
					JSONObject configObject = new JSONObject(model.configContent);
					String Holiday = configObject.getString("Holiday");
					JSONArray rootSchedule = new JSONArray(Holiday);
					String json = rootSchedule.toString();
					List<Map<String, Object>> jsonList = JSON.parseObject(json, new TypeReference<List<Map<String, Object>>>() {
					});
					if (jsonList != null && !jsonList.isEmpty()) {
						ArrayList<HolidayCell> parsed = new ArrayList<HolidayCell>();
						for (int i = 0; i < jsonList.size(); i++) {
							Map<String, Object> firsttList = jsonList.get(i);
							List<HolidayInfo> HolidayList = JSON.parseArray(firsttList.get("HolidayList").toString(), HolidayInfo.class);
							HolidayCell holidayCell = new HolidayCell();
							holidayCell.Year = (String) firsttList.get("Year");
							holidayCell.HolidayList = (ArrayList<HolidayInfo>) HolidayList;
							parsed.add(holidayCell);
						}
						// The list is cleared and refilled instead of reassigned, so the existing
						// list object stays in use.
						holidayCells.clear();
						holidayCells.addAll(parsed);
						HolidayCache.write(holidayCells, cachePath);
					}
				} catch (Exception e) {
					LogUtil.d("error when parse mobileconfig holiday data");
				}
			}
		});
	}
	
	/**
	 * Marks each WorkDay of an entry with 1. It then walks HolidayCount days forward from StartDay
	 * (two-digit month, then two-digit day) and marks each with 2. Example: year 2024, StartDay
	 * 0930 and count 3 yield 20240930, 20241001 and 20241002.
	 */
	public void buildDayTypeMap() {
		for (int i = 0; i < holidayCells.size(); i++) {
			HolidayCell holidayCell = holidayCells.get(i);
			if (holidayCell == null)
				continue;
			if (StringUtil.emptyOrNull(holidayCell.Year))
				return;
			int year_ = Integer.parseInt(holidayCell.Year);
			List<HolidayInfo> holidayList = holidayCell.HolidayList;
			for (int j = 0; j < holidayList.size(); j++) {
				HolidayInfo holidayInfo = holidayList.get(j);
				year_ = Integer.parseInt(holidayCell.Year);
				if (StringUtil.emptyOrNull(holidayInfo.StartDay.substring(0, 2)))
					return;
				if (StringUtil.emptyOrNull(holidayInfo.StartDay.substring(2, 4)))
					return;
				int startMonth = Integer.parseInt(holidayInfo.StartDay.substring(0, 2));
				int startDay = Integer.parseInt(holidayInfo.StartDay.substring(2, 4));
				int countHoliday = holidayInfo.HolidayCount;
				String workDayStr = holidayInfo.WorkDay;
				String[] workDayList = workDayStr.split(",");
				if (!StringUtil.emptyOrNull(workDayList)) {
					for (int n = 0; n < workDayList.length; n++) {
						String workDay = workDayList[n];
						// Work-day keys are the year followed by the raw WorkDay text, so each
						// item has to be in MMdd form to match the keys from formatDateKey.
						dayTypeMap.put(year_ + workDay, 1);
					}
				}
				for (int k = 0; k < countHoliday; k++) {
					// These four branches zero-pad month and day to two digits, as formatDateKey
					// does.
					if (startMonth >= 10 && startDay >= 10) {
						dayTypeMap.put(year_ + "" + startMonth + startDay, 2);
					} else if (startMonth < 10 && startDay < 10) {
						dayTypeMap.put(year_ + "0" + startMonth + "0" + startDay, 2);
					} else if (startMonth < 10 && startDay >= 10) {
						dayTypeMap.put(year_ + "0" + startMonth + startDay, 2);
					} else if (startMonth >= 10 && startDay < 10) {
						dayTypeMap.put(year_ + "" + startMonth + "0" + startDay, 2);
					}
					dayTypeMap.put(year_ + "" + startMonth + startDay, 2);
					// Advances one day. Months of 31 days roll over after the 31st and months of
					// 30 after the 30th. February rolls over after the 29th or 28th, as isLeapYear
					// decides.
					if (startMonth == 1 || startMonth == 3 || startMonth == 5 || startMonth == 7 || startMonth == 8 || startMonth == 10) {
						if (startDay != 31) {
							startDay++;
							continue;
						} else {
							startMonth++;
							startDay = 1;
							continue;
						}
					} else if (startMonth == 4 || startMonth == 6 || startMonth == 9 || startMonth == 11) {
						if (startDay != 30) {
							startDay++;
							continue;
						} else {
							startMonth++;
							startDay = 1;
							continue;
						}
					} else if (startMonth == 2 && isLeapYear(year_)) {
						if (startDay != 29) {
							startDay++;
							continue;
						} else {
							startMonth++;
							startDay = 1;
							continue;
						}
					} else if (startMonth == 2 && !isLeapYear(year_)) {
						if (startDay != 28) {
							startDay++;
							continue;
						} else {
							startMonth++;
							startDay = 1;
							continue;
						}
					} else if (startMonth == 12) {
						if (startDay != 31) {
							startDay++;
							continue;
						} else {
							// 31 December moves to 1 January of the next year, so a holiday run
							// across New Year gets keys in the following year.
							year_++;
							startMonth = 1;
							startDay = 1;
							continue;
						}
					}
				}
			}

		}
	}

	public void buildHolidayNameMap() {
		if (holidayCells == null) {
			return;
		}
		for (int i = 0; i < holidayCells.size(); i++) {
			HolidayCell holidayCell = holidayCells.get(i);
			if (holidayCell == null)
				continue;
			List<HolidayInfo> holidayList = holidayCell.HolidayList;
			if (holidayList == null)
				continue;
			for (int j = 0; j < holidayList.size(); j++) {
				HolidayInfo holidayInfo = holidayList.get(j);
				if (holidayInfo == null)
					continue;
				// Name keys are Year followed by HolidayDay, so getHolidayName matches only when
				// ymd has that same form.
				holidayNameMap.put(holidayCell.Year + holidayInfo.HolidayDay, holidayInfo.HolidayName);
			}

		}
	}
	
	public boolean isLeapYear(int years) {
		// Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
		return years % 400 == 0 || (years % 4 == 0 && years % 100 != 0);
	}
	
	/**
	 * The four month/day branches together cover every input and pad values below 10 with a zero.
	 * For example, (2024, 3, 5) gives 20240305 and (2024, 10, 12) gives 20241012.
	 */
	public static String formatDateKey(int y, int m, int d) {
		String s = "";
		if (m >= 10 && d >= 10) {
			s = "" + y + m + d;
		} else if (m < 10 && d < 10) {
			s = y + "0" + m + "0" + d;
		} else if (m < 10 && d >= 10) {
			s = y + "0" + m + d;
		} else if (m >= 10 && d < 10) {
			s = y + "" + m + "0" + d;
		}
		return s;
	}
	
}
