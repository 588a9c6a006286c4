/*
 * Row holder that shows one measurement channel: its title, its pressure value and the unit chosen
 * in the app preferences. The constructor finds the three text views once, and bind fills them for
 * each channel. bind converts the stored value into the preferred unit; the mbar case leaves it
 * unscaled.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.model.view.Channel;

import java.util.Locale;

public class ChannelViewHolder extends RecyclerView.ViewHolder {

    private View item;

    private TextView channelTitle;
    private TextView channelUnit;
    private TextView channelValue;

    private Context context;

    public ChannelViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        item = itemView;

        channelTitle = (TextView) item.findViewById(R.id.channels_title);
        channelUnit = (TextView) item.findViewById(R.id.channels_unit);
        channelValue = (TextView) item.findViewById(R.id.channels_value_normal);
    }

    public View getItem() {
        return item;
    }

    public void bind (Channel channel) {


        String alias = channel.getModelItem().getAlias();
        // In landscape on a non-tablet screen, an alias of 11 or more characters is cut to its
        // first 8 plus an ellipsis, e.g. ABCDEFGHIJK becomes ABCDEFGH...; shorter aliases are kept
        // whole.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !context.getResources().getBoolean(R.bool.isTablet) && alias.length() >= 11) {
            alias = alias.substring(0, 8).concat("...");
        }
        // An empty alias falls back to "Kanal " plus the channel index.
        channelTitle.setText(alias.isEmpty() ? "Kanal " + String.valueOf(channel.getIndex()) : alias);

        // set measurement unit
        String unit = GartetixApp.getInstance().getPreferences().getString("pref_key_measurement_unit", null);

        if (unit != null) {
            // The preference holds the unit code as a string; a non-numeric value throws
            // NumberFormatException here.
            int measurementUnit = Integer.valueOf(unit);
            // Codes 1, 2 and 3 select mbar (factor 1), pascal (factor 100) and torr (factor
            // 0.75006); any other code sets neither text.
            switch (measurementUnit) {
                case 1:{
                    channelUnit.setText(R.string.mbar);
                    channelValue.setText(floatToExponentialString(channel.getValue(), 1));
                    break;
                }
                case 2:{
                    channelUnit.setText(R.string.pascal);
                    channelValue.setText(floatToExponentialString(channel.getValue(), 100));
                    break;
                }
                case 3: {
                    channelUnit.setText(R.string.torr);
                    channelValue.setText(floatToExponentialString(channel.getValue(), 0.75006f));
                    break;
                }
                default:
                    break;
            }
        } else {
            channelUnit.setText(R.string.mbar);
            channelValue.setText(floatToExponentialString(channel.getValue(), 1));
        }
    }

    /**
     * Values of zero or below show as ---; other values are scaled and printed in English-locale
     * scientific form, e.g. 0.0025 with factor 100 gives 2.50E-01.
     */
    private String floatToExponentialString(float val, float factor) {
        return val > 0 ? String.format(Locale.ENGLISH, "%.2E", (val * factor)) : "---";
    }
}
