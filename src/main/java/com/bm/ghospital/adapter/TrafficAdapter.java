/*
 * Lists the steps of one transit route in an Android list: each row shows a step's instructions
 * next to an icon chosen from the step type. The route given to the constructor is the only data
 * source. getCount, getItem and getView each read its step list on every call, so the route must
 * be non-null and its step list should stay unchanged while the list is showing it.
 */
package com.bm.ghospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.bm.ghospital.R;

public class TrafficAdapter extends BaseAdapter {
	private ImageView iv_traffic_pic;
	private TextView tv_traffic_message;
	private Context mContext;
	private TransitRouteLine route = null;
	private String nodeTitle=null;

	public TrafficAdapter(Context context, TransitRouteLine route) {
		mContext = context;
		this.route = route;
	}

	@Override
	public int getCount() {
		return route.getAllStep().size();
	}

	@Override
	public Object getItem(int position) {
		return route.getAllStep().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so the two view
		// fields always refer to the row being built now.
		View view = View.inflate(mContext, R.layout.busline_item_in, null);
		iv_traffic_pic = (ImageView) view.findViewById(R.id.iv_traffic_pic);
		tv_traffic_message = (TextView) view
				.findViewById(R.id.tv_traffic_message);
		Object item = route.getAllStep().get(position);

		// For a TransitStep, the instructions become the row text and the step type picks the
		// icon; a type that matches none of the three names leaves the layout's default image.
		if (item instanceof TransitStep) {
			nodeTitle = ((TransitStep) item).getInstructions();
			TransitStep.TransitRouteStepType nodeType = ((TransitStep) item).getStepType();
			// Each check compares the enum's name as a string, so a renamed constant would quietly
			// get no icon.
			if ("BUSLINE".equals(nodeType.toString())) {
				iv_traffic_pic
						.setImageResource(R.drawable.icon_route_sectional_bus);
			}
			if ("SUBWAY".equals(nodeType.toString())) {
				iv_traffic_pic.setImageResource(R.drawable.poidetail_subway);
			}
			if ("WAKLING".equals(nodeType.toString())) {
				iv_traffic_pic.setImageResource(R.drawable.icon_route_sectional_walk);
			}
			System.out.println("nodeType=========="+nodeType.toString());
		}
		System.out.println("nodeTitle=========="+nodeTitle);
		tv_traffic_message.setText(nodeTitle);
		return view;
	}

}
