/*
 * Lists a task's stops as rows, each with a boarding or alighting icon, the station name followed
 * by a grey remark, and a guide icon. Rows are built and bound through the ViewHolderAdapter hooks
 * createViewHolder, bindViewHolder and getLayoutId. onItemClick forwards clicks on the guide icon,
 * with the row's position and item, to the listener set through setGuideListener, and ignores
 * clicks on other views.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.adapter.ViewHolderAdapter;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.util.HtmlTagHandler;

import java.util.List;

public class PlaceListAdapter extends ViewHolderAdapter {
    private OnGuideClickListener guideListener;

    public PlaceListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public void onItemClick(View view, Object data, int position, ViewHolder holder) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_guide:
                if(guideListener != null) {
                    guideListener.onGuideClick(position, (TaskDetailModel.TaskDetailItem) data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        PlaceHolder holder = new PlaceHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        holder.placeView = (TextView) view.findViewById(R.id.tv_place);
        holder.placeInfoView = (TextView) view.findViewById(R.id.tv_place_info);
        holder.dividerView = view.findViewById(R.id.vitual_line);
        holder.guideView = (ImageView) view.findViewById(R.id.iv_guide);
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Object data, int position) {
        TaskDetailModel.TaskDetailItem item = (TaskDetailModel.TaskDetailItem) data;
        PlaceHolder placeHolder = ((PlaceHolder) holder);
        if(item == null || holder == null) return;

        // An upDown value other than 0 or 1 leaves whatever icon the recycled view already shows.
        if(item.getUpDown() == 0) {
            //上车点
            placeHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_up));
        } else if(item.getUpDown() == 1) {
            //下车点
            placeHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_down));
        }

        // Compares this row's upDown with the previous row's, so a divider appears only on the
        // first row of each new group and never on row 0. For upDown values 0, 0, 1, only the
        // third row gets one.
        if(position - 1 >= 0 && ((TaskDetailModel.TaskDetailItem) getItems().get(position - 1)).getUpDown()
                != ((TaskDetailModel.TaskDetailItem) getItems().get(position)).getUpDown()){
            //上下车中间多显示一条分隔线
            placeHolder.dividerView.setVisibility(View.VISIBLE);
        }else {
            placeHolder.dividerView.setVisibility(View.GONE);
        }
        placeHolder.placeView.setText(item.getStationName());
        // Wraps the remark in a custom myfont tag that carries a grey colour and a 12dp size
        // already converted to pixels, and shows it in full-width brackets after the name.
        String fontStr = "<myfont color='#999999' size='" + DensityUtil.dp2px(context, 12.0F) + "'>（" + item.getRemark() + "）</myfont>";
        // Html does not style unknown tags itself, so the HtmlTagHandler registered for myfont is
        // what applies the colour and size. The result replaces the plain name set just above.
        Spanned tv_order_time_value= Html.fromHtml(item.getStationName() + fontStr,null,new HtmlTagHandler("myfont"));
        placeHolder.placeView.setText(tv_order_time_value);

        //虚线使用软件层绘制
        placeHolder.dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The guide icon, which is the view onItemClick checks for, is passed to bindTags together
        // with this row's data and position.
        bindTags(placeHolder.guideView, data, position, holder);
    }

    public void setGuideListener(OnGuideClickListener listener) {
        this.guideListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_place_list_item;
    }

    private static class PlaceHolder extends ViewHolder {
        ImageView iconView;
        TextView placeView;
        TextView placeInfoView;
        View dividerView;
        ImageView guideView;
    }

    public interface OnGuideClickListener {
        void onGuideClick(int position, TaskDetailModel.TaskDetailItem item);
    }
}
