/*
 * Shows a mixed list of category headers and channels in a RecyclerView. getItemViewType maps each
 * entry's class to a view type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it. Tapping a channel row opens SingleChannelActivity with that channel's
 * device name, address and index. Any other entry class throws IllegalArgumentException.
 */
package de.gartetix.vaccc.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.model.view.CategoryItem;
import de.gartetix.vaccc.core.model.view.Channel;
import de.gartetix.vaccc.core.model.view.ListEntry;
import de.gartetix.vaccc.view.activity.SingleChannelActivity;
import de.gartetix.vaccc.view.adapter.viewholder.CategoryViewHolder;
import de.gartetix.vaccc.view.adapter.viewholder.ChannelViewHolder;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private LayoutInflater inflater;
	private List<ListEntry> data;
	/**
	 * Kept for the channel holders and for starting the single channel activity.
	 */
	private Context mContext;

	public ChannelListAdapter(Context context, List<ListEntry> data)
	{
		this.data = data;
		inflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder;
		View itemLayoutView;

		switch (viewType)
		{
		// These types must match those returned by getItemViewType.
		case Constants.VIEW_TYPE.CATEGORY_ITEM:
			itemLayoutView = inflater.inflate(R.layout.layout_device_list_category, parent, false);
			holder = new CategoryViewHolder(itemLayoutView);
			break;
		case Constants.VIEW_TYPE.CHANNEL_ITEM:
			itemLayoutView = inflater.inflate(R.layout.layout_channel_list_item, parent, false);
			holder = new ChannelViewHolder(itemLayoutView, mContext);
			break;
		default:
			throw new IllegalArgumentException("Unsupported ViewType: " + viewType);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		CategoryViewHolder categoryViewHolder;
		ChannelViewHolder channelViewHolder;

		if (data.get(position) instanceof CategoryItem)
		{
			// The cast relies on CategoryItem entries always getting view type CATEGORY_ITEM.
			categoryViewHolder = (CategoryViewHolder) holder;
			CategoryItem categoryItem = (CategoryItem) data.get(position);
			categoryViewHolder.getTitle().setText(categoryItem.getTitle());

		}
		// The extra holder check skips the bind instead of failing the cast if a channel entry
		// ever meets another holder type.
		if (data.get(position) instanceof Channel && holder instanceof ChannelViewHolder)
		{
			channelViewHolder = (ChannelViewHolder) holder;
			final Channel channel = (Channel) data.get(position);
			// The listener is replaced on each bind, so a recycled row opens the channel it
			// currently shows.
			channelViewHolder.getItem().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(mContext, SingleChannelActivity.class);
					i.putExtra(Constants.EXTRA_DEVICE_NAME,channel.getModelItem().getOwner().getDeviceName());
					i.putExtra(Constants.EXTRA_DEVICE_ADDRESS,channel.getModelItem().getOwner().getMacAddress());
					i.putExtra(Constants.EXTRA_CHANNEL_INDEX,channel.getModelItem().getChannelIndex());
					mContext.startActivity(i);
				}
			});
			// The holder fills its own views from the channel.
			channelViewHolder.bind(channel);
		}
	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		if (data.get(position) instanceof CategoryItem)
		{
			return Constants.VIEW_TYPE.CATEGORY_ITEM;
		}

		if (data.get(position) instanceof Channel)
		{
			return Constants.VIEW_TYPE.CHANNEL_ITEM;
		}

		// Reached for any entry that is neither a category nor a channel, for example a plain
		// ListEntry.
		throw new IllegalArgumentException("Unsupported ViewType: data[" + position + "] Class:" + data.get(position).getClass().getSimpleName());
	}



}
