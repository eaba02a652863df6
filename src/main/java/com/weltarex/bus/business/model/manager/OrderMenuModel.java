/*
 * Response wrapper whose payload is a list of OrderMenuModelSub rows, each pairing a menu name
 * with a total amount and a ticket count. Plain data only.
 */
package com.weltarex.bus.business.model.manager;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

public class OrderMenuModel extends BusinessResponse<List<OrderMenuModel.OrderMenuModelSub>> {

    public static class OrderMenuModelSub {
        /**
         * The field name starts with a capital letter, while its accessors use the usual
         * getMenuName and setMenuName names.
         */
        private String MenuName;    // 菜单名,
        private float totalPrice;   // 总金额,
        private int ticketCount;  // 总票数

        public String getMenuName() {
            return MenuName;
        }

        public void setMenuName(String menuName) {
            MenuName = menuName;
        }

        public float getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(float totalPrice) {
            this.totalPrice = totalPrice;
        }

        public int getTicketCount() {
            return ticketCount;
        }

        public void setTicketCount(int ticketCount) {
            this.ticketCount = ticketCount;
        }
    }
}
