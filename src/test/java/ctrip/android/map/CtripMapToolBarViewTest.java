/*
 * Exercises the toolbar owned by a Baidu map view under Robolectric. Each test gets a fresh
 * activity showing the map view, idles the main looper, and then drives the toolbar returned by
 * getMapToolBarView. Listeners add what they hear to the shared selected list, and the assertions
 * read it back in order. The tests cover how an item list is split between three visible slots and
 * a "more" dialog, item taps, the refresh and locate actions with the double-tap guard, and moving
 * and disabling the change and review buttons.
 */
package ctrip.android.map;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.map.CtripMapToolBarView.ToolBarItemParams;
import ctrip.android.map.CtripMapToolBarView.ToolBarItemType;
import ctrip.android.map.baidu.CBaiduMapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar of a Baidu map view: its action items, the "more" dialog and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class CtripMapToolBarViewTest {
    private CBaiduMapView mapView;
    private CtripMapToolBarView toolBar;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; it holds
     * item types, titles or action names in the order the listeners fire.
     */
    private final List<Object> selected = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new CBaiduMapView(activity);
        activity.setContentView(mapView);
        // Idling lets the view's posted setup run before the toolbar is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        toolBar = mapView.getMapToolBarView();
    }

    /**
     * Only a type and a title are set; a null title lets the toolbar choose its own label, as the
     * NAVIGATION and OTHER_MAP items show in the first test.
     */
    private static ToolBarItemParams item(ToolBarItemType type, String title) {
        ToolBarItemParams params = new ToolBarItemParams();
        params.mItemType = type;
        params.mTitle = title;
        return params;
    }

    private TextView text(int id) {
        return (TextView) toolBar.findViewById(id);
    }

    @Test
    public void itemsBeyondThreeGoToTheMoreDialogAndEachTapIsReported() {
        toolBar.setToolBarSelectListener(new CtripMapToolBarView.OnToolbarSelectListener() {
            public void toolBarItemSelect(ToolBarItemParams item) {
                selected.add(item.mItemType);
            }
        });
        // Of these five items, the first three fill toolBarItem1 to toolBarItem3 and the last two
        // go to the dialog's first two buttons, which leaves moreItem3 hidden; a given title
        // replaces the default label, as with the second item.
        toolBar.setToolBarDateList(Arrays.asList(item(ToolBarItemType.NAVIGATION, null),
                item(ToolBarItemType.INQUIRE_CARD, "站点卡"), item(ToolBarItemType.OTHER_MAP, null),
                item(ToolBarItemType.SEARCH_AREA, null), item(ToolBarItemType.CUSTOM_TYPE, "上报路况")));

        assertEquals("导航", text(R.id.toolBarItem1).getText().toString());
        assertEquals("站点卡", text(R.id.toolBarItem2).getText().toString());
        assertEquals("其他地图", text(R.id.toolBarItem3).getText().toString());
        text(R.id.toolBarItem2).performClick();
        assertEquals(Arrays.<Object>asList(ToolBarItemType.INQUIRE_CARD), selected);

        toolBar.findViewById(R.id.toolBarMore).performClick();
        // The dialog opened by the more button is taken as the latest dialog ShadowDialog has
        // seen.
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        Button item1 = (Button) more.findViewById(R.id.moreItem1);
        Button item2 = (Button) more.findViewById(R.id.moreItem2);
        assertEquals("搜索该区域", item1.getText().toString());
        assertEquals("上报路况", item2.getText().toString());
        assertEquals(View.GONE, more.findViewById(R.id.moreItem3).getVisibility());
        // A tap on a dialog button reports that item's type and also closes the dialog.
        item2.performClick();
        assertEquals(Arrays.<Object>asList(ToolBarItemType.INQUIRE_CARD, ToolBarItemType.CUSTOM_TYPE), selected);
        assertFalse(more.isShowing());

        // A one-item list hides the second slot and the more button, so setting a shorter list
        // clears slots left over from the earlier one.
        toolBar.setToolBarDateList(Arrays.asList(item(ToolBarItemType.NAVIGATION, null)));
        assertEquals(View.GONE, text(R.id.toolBarItem2).getVisibility());
        assertEquals(View.GONE, toolBar.findViewById(R.id.toolBarMore).getVisibility());
    }

    @Test
    public void anItemWithoutTypeIsReportedWhenTapped() {
        toolBar.setToolBarSelectListener(new CtripMapToolBarView.OnToolbarSelectListener() {
            public void toolBarItemSelect(ToolBarItemParams item) {
                selected.add(item.mTitle);
            }
        });
        // An item with a null type still reaches the listener, which here records its title.
        toolBar.setToolBarDateList(Arrays.asList(item(null, "上报路况")));
        text(R.id.toolBarItem1).performClick();
        assertEquals(Arrays.<Object>asList("上报路况"), selected);
    }

    @Test
    public void refreshAndLocateReachTheActionListener() throws Exception {
        toolBar.setActionItemClickListener(new CtripMapToolBarView.OnActionItemClickListener() {
            public void onActionItemClick(CtripMapToolBarView toolBarView, String type) {
                selected.add(type);
            }
        });
        // Both buttons are made visible before their clicks are sent.
        toolBar.setRefreshVisibility(true);
        toolBar.setLocationVisibility(true);
        toolBar.findViewById(R.id.refresh_container).performClick();
        // Runs whatever the refresh tap posted and moves the clock on one second before the locate
        // calls.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        toolBar.performMyLocation();
        // a second locate at once is taken for a double tap and dropped
        toolBar.performMyLocation();
        // Only one "location" entry appears, because the second, immediate call was dropped.
        assertEquals(Arrays.<Object>asList("refresh", "location"), selected);

        // Once the refresh button is removed, a click on its container reports nothing, so the
        // count stays at two.
        toolBar.removeRefreshButton();
        toolBar.findViewById(R.id.refresh_container).performClick();
        assertEquals(2, selected.size());
    }

    @Test
    public void changeAndReviewButtonsMoveFromTheTemporarySetAndCanBeDisabled() {
        View.OnClickListener change = new View.OnClickListener() {
            public void onClick(View v) {
                selected.add("change");
            }
        };
        mapView.enableChangeBtn(change);
        View changeTemp = toolBar.findViewById(R.id.change_des_container_temp);
        // With only the change button enabled, it sits in the temporary action container, which is
        // shown.
        assertEquals(View.VISIBLE, toolBar.findViewById(R.id.tool_action_container_temp).getVisibility());
        changeTemp.performClick();

        // Enabling review as well moves both buttons into the main container and hides the
        // temporary one.
        mapView.enableReviewBtn(new View.OnClickListener() {
            public void onClick(View v) {
                selected.add("review");
            }
        });
        assertEquals(View.GONE, toolBar.findViewById(R.id.tool_action_container_temp).getVisibility());
        assertEquals(View.VISIBLE, toolBar.findViewById(R.id.tool_action_container).getVisibility());
        toolBar.findViewById(R.id.change_des_container).performClick();
        toolBar.findViewById(R.id.last_des_container).performClick();
        // The change listener fires twice, once from the temporary container and once from the
        // main one, with review last.
        assertEquals(Arrays.<Object>asList("change", "change", "review"), selected);

        // Disabling makes both containers unclickable and gives the last-destination text the
        // colour checked below.
        mapView.disableChangeBtn();
        mapView.disableReviewBtn();
        assertFalse(toolBar.findViewById(R.id.change_des_container).isClickable());
        assertFalse(toolBar.findViewById(R.id.last_des_container).isClickable());
        assertEquals(0xFFCCCCCC, text(R.id.toolBarLastDes).getCurrentTextColor());
    }
}
