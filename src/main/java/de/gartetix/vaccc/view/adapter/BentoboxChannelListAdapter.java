/*
 * Fills a list view with one row per channel, showing its alias, an enabled or disabled status
 * colour, its sensor type and its slot. Rows reuse convertView when given one. Each row's button
 * opens SingleChannelActivity for that channel's device and channel index.
 */
package de.gartetix.vaccc.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.model.domain.ActiveSensor;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.domain.HotCathodeSensor;
import de.gartetix.vaccc.view.activity.SingleChannelActivity;

import java.util.List;

public class BentoboxChannelListAdapter extends BaseAdapter
{
	private List<ChannelItem> data;
	private Context context;

	public BentoboxChannelListAdapter(Context context, List<ChannelItem> data)
	{
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent means the root layout parameters of the row layout are
			// not applied.
			v = inflater.inflate(R.layout.layout_channel_info_list_item,null);
		}

		final ChannelItem item = data.get(position);
		// A null item leaves a recycled row showing its previous content.
		if (item != null)
		{
			ImageView statusIndicator = (ImageView) v.findViewById(R.id.channel_info_status_indicator);
			TextView alias = (TextView) v.findViewById(R.id.channel_info_alias);
			TextView type = (TextView) v.findViewById(R.id.channel_info_type);
			TextView module = (TextView) v.findViewById(R.id.channel_info_module);
			ImageButton showSingleChannel = (ImageButton) v.findViewById(R.id.channel_info_open_single_channel);

			// The listener is set again on every call, so a recycled row opens the channel it now
			// shows.
			showSingleChannel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(context, SingleChannelActivity.class);
					i.putExtra(Constants.EXTRA_DEVICE_NAME,item.getOwner().getDeviceName());
					i.putExtra(Constants.EXTRA_DEVICE_ADDRESS,item.getOwner().getMacAddress());
					i.putExtra(Constants.EXTRA_CHANNEL_INDEX,item.getChannelIndex());
					context.startActivity(i);
				}
			});

			// An empty alias falls back to the index, so channel 2 shows "Sensor 2".
			alias.setText((item.getAlias().isEmpty()) ? "Sensor " + item.getChannelIndex() : item.getAlias());
			statusIndicator.setColorFilter(item.isEnableStatus() ? (ContextCompat
																				   .getColor(context, R.color.channelStatusEnabled))
																				   : (ContextCompat
																						      .getColor(context, R.color.channelStatusDisabled)));

			// The hot cathode check runs last, so an item that is both types is labelled hot
			// cathode.
			String typ = context.getString(R.string.unknown);
			if(item instanceof ActiveSensor)
				typ = context.getString(R.string.sensor_type_active);
			if(item instanceof HotCathodeSensor)
				typ = context.getString(R.string.sensor_type_hotc);
			type.setText(typ);
			// Shows the card index, for example "Slot 3" for card index 3.
			module.setText("Slot " + String.valueOf(item.getCardIndex()));
		}
		return v;
	}



}
